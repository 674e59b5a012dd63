/*
 * Runs a pre-order check for one stock code: request wraps the code in a PreOrderCheckRequest
 * itself, sends it with sendRequest, and the reply carries a result string.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class PreOrderCheck extends BaseMode {
    public static void request(String code, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        PreOrderCheckRequest request = new PreOrderCheckRequest();
        request.stock_code = code;
        proxy.sendRequest(ApiAction.PRE_ORDER_CHECK, request, PreOrderCheck.class);
    }

    public String result;

    public static class PreOrderCheckRequest implements IMode {
        public String stock_code;
    }
}
