/*
 * Sends a password change built by the caller and reads back a result string; the caller fills
 * ChangePwdRequest before calling changePwd.
 */
package unnamed;

import java.io.Serializable;

public class ChangePwdResponse extends BaseMode {
    public String result;

    public static class ChangePwdRequest implements Serializable {
        public long uid;
        public String passwordOld;
        public String passwordNew;
        public int type;
    }

    /**
     * req is passed to the proxy as is; no field is checked here.
     */
    public static void changePwd(ChangePwdRequest req, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.CHANGE_PWD, req, ChangePwdResponse.class, 0, false);
    }
}
