/*
 * Fetches the details of one order, keyed by p_type and p_id, naming OrderDetails as the reply
 * class for dispatchRequestByClass with tag 0 and flag false.
 */
package unnamed;

import java.io.Serializable;

public class OrderDetails extends BaseMode {
    public int amount;
    public float buy_fund;
    public int clear_type;
    public String clear_type_explain;
    public String clear_type_name;
    public float fee_total;
    public float fund;
    public int id;
    public String investor_uid;
    /**
     * order_time, report_time, sell_create_time and sell_report_time are longs kept as received;
     * no conversion happens in this class.
     */
    public long order_time;
    public String pno;
    public long report_time;
    public long sell_create_time;
    public float sell_fund;
    public long sell_report_time;
    public int state;
    public String stock_name;
    public int sub_type;
    public String dis_type_name;

    public static class OrderDetailsRequest implements Serializable {
        public String p_type;
        public long p_id;
    }

    public static void request(OrderDetailsRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.PRODUCT_ORDER_DETAILS, request, OrderDetails.class, 0, false);
    }
}
