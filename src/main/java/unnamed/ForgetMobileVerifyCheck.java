/*
 * Sends a caller-filled code and mobile number under CHECK_FORGET_MOBILE_VERIFY and models the
 * reply as one result string.
 */
package unnamed;

import java.io.Serializable;

public class ForgetMobileVerifyCheck extends BaseMode {

    public String result;

    public static class ForgetMobileCheckRequest implements Serializable {
        //验证码
        public String code;
        //手机号
        public String mobile;
    }

    /**
     * The caller builds and fills the request; this method only wraps it with a new proxy bound to
     * the listener.
     */
    public static void checkForgetMobileVerify(ForgetMobileCheckRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.CHECK_FORGET_MOBILE_VERIFY, request, ForgetMobileVerifyCheck.class, 0, false);
    }
}
