/*
 * Queries an order's state for product p_id and a type code; request uses sendRequest, and the
 * reply's only own field is the integer state.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class OrderStatus extends BaseMode {
    public static class OrderStatusRequest implements IMode {
        public long p_id;
        public int type;
    }

    public static void request(OrderStatusRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.ORDER_STATUS, request, OrderStatus.class);
    }

    public int state;
}
