/*
 * Confirms a protocol freeze for product p_id and a stock, with fee and earnest amounts each tied
 * to an account type; the reply gives a result string.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class ProtocolFreeze extends BaseMode {
    public String result;

    public static class ProtocolFreezeRequest implements IMode {
        public long p_id;
        public String stock_code;
        public String stock_name;
        public int fee_account_type;
        public float fee;
        public int earnest_account_type;
        public float earnest;

        /**
         * Both account types default to 9 unless the caller overrides them.
         */
        public ProtocolFreezeRequest() {
            this.fee_account_type = 9;
            this.earnest_account_type = 9;
        }
    }

    public static void request(ProtocolFreezeRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.CONFIRM_PROTOCOL_FREEZE, request, ProtocolFreeze.class);
    }
}
