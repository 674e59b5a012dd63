/*
 * Sends a risk confirmation carrying a msg_id string; the response class declares no fields of its
 * own beyond BaseMode.
 */
package unnamed;

import java.io.Serializable;

public class RiskConfirmResponse extends BaseMode {
    public static void requestRiskConfirm(RiskConfirmRequest req,
                                          NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.CONFIRM_RISK, req, RiskConfirmResponse.class, 0, false);
    }

    public final static class RiskConfirmRequest implements Serializable {
        public String msg_id;
    }
}
