/*
 * Requests settlement orders, passing start_id and limit with sendRequest; the reply fills records
 * with SettlementOrder entries giving stock, fund, profit, state and settle_time.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.io.Serializable;
import java.util.ArrayList;

public class SettlementOrders extends BaseMode {
    public ArrayList<SettlementOrder> records;

    public static class SettlementOrdersRequest implements IMode {
        public long start_id;
        public long limit;
    }

    public static class SettlementOrder implements Serializable {
        public long id;
        public String p_type;
        public int sub_type;
        public String stock_name;
        public int stock_amount;
        public float fund;
        /**
         * profit and user_profit are separate floats; nothing here derives one from the other.
         */
        public float profit;
        public float user_profit;
        public int state;
        public long settle_time;
    }

    public static void request(SettlementOrdersRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.PRODUCT_SETTLEMENT_ORDERS, request, SettlementOrders.class);
    }
}
