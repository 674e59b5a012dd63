/*
 * Checks a verification code against a new mobile number, sending both in one request and reading
 * back a result string.
 */
package unnamed;

import java.io.Serializable;

public class CheckNewPhoneVerifyResponse  extends BaseMode {
    public String result;
    public static class CheckNewPhoneVerifyRequest implements Serializable {
        public String mobile;
        public String mobile_code;
    }
    /**
     * Fields of req are not checked here, so empty or null values reach the proxy unchanged.
     */
    public static void checkNewPhoneVerify(CheckNewPhoneVerifyRequest req,
                                                NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.CHECK_NEW_PHONE_VERIFY, req, CheckNewPhoneVerifyResponse.class, 0, false);
    }
}
