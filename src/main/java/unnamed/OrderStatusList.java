/*
 * Reply and request types for PRODUCT_PROFIT. The request carries a single id string, and the
 * reply carries a list of status records, one per order. request sends it through a NetworkProxy,
 * which passes the result to the listener.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

/**
 * Live state, price and profit of the operating orders (PRODUCT_PROFIT).
 */
public class OrderStatusList extends BaseMode {
    public List<OrderStatus> records;

    public static class OrderStatusRequest implements IMode {
        // comma-joined order ids
        public String p_id_arr;
    }

    public static class OrderStatus implements IMode {
        public String id;
        public int state;
        public String state_name;
        public float cur_price;
        public float y_close;
        public float profit;
        public float profit_rate;
        public float buy_deal_price_avg;
        public float sell_deal_price_avg;
        public int clear_type;
    }

    /**
     * A new NetworkProxy is made on every call.
     */
    public static void request(OrderStatusRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.PRODUCT_PROFIT, request, OrderStatusList.class);
    }
}
