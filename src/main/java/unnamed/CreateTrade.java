/*
 * Creates a trade for product p_id at the given price; request sends it with sendRequest and reads
 * the reply's result string into CreateTrade.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class CreateTrade extends BaseMode {
    public static void request(CreateTradeRequest createTradeRequest, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.CREATE_TRADE, createTradeRequest, CreateTrade.class);
    }

    public String result;

    public static class CreateTradeRequest implements IMode {
        public long p_id;
        public float price;
    }
}
