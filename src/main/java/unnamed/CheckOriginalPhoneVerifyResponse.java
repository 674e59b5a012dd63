/*
 * Checks a verification code for the original number; unlike the new-number check, the request
 * carries only the code and no mobile, and the reply is a result string.
 */
package unnamed;

import java.io.Serializable;

public class CheckOriginalPhoneVerifyResponse  extends BaseMode {
    public String result;
    public static class CheckOriginalPhoneVerifyRequest implements Serializable {
        public String mobile_code;
    }
    public static void checkOriginalPhoneVerify(CheckOriginalPhoneVerifyRequest req,
                                                NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.CHECK_ORIGINAL_PHONE_VERIFY, req, CheckOriginalPhoneVerifyResponse.class, 0, false);
    }
}
