/*
 * Sends a public sell order request for product p_id and type p_type through
 * dispatchRequestByClass with tag 0 and flag false, reading back a result string.
 */
package unnamed;

import java.io.Serializable;

public class PublicSellOrder extends BaseMode {
    public String result;

    public static class PublicSellOrderRequest implements Serializable {
        public long p_id;
        public String p_type;
    }

    public static void request(PublicSellOrderRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.PUBLIC_SELL_ORDER, request, PublicSellOrder.class, 0, false);
    }
}
