/*
 * Sends a caller-filled mobile number and UUID under GET_FORGET_MOBILE_VERIFY and models the reply
 * as a single result string.
 */
package unnamed;

import java.io.Serializable;

public class ForgetMobileVerifyCode extends BaseMode {

    public String result;

public static class ForgetMobileVerifyRequest implements Serializable {
        //手机号
        public String mobile;
        //UUID
        public String UUID;
    }

    /**
     * A new NetworkProxy is created on each call from the given listener, and the request goes out
     * as passed in.
     */
    public static void requestForgetMobileVerify(ForgetMobileVerifyRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.GET_FORGET_MOBILE_VERIFY, request, ForgetMobileVerifyCode.class, 0, false);
    }
}
