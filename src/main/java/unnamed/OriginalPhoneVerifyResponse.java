/*
 * Requests verification for the original phone with no request body, so no number is sent from
 * here; the reply is a result string.
 */
package unnamed;

public class OriginalPhoneVerifyResponse  extends BaseMode {
    public String result;
    public static void queryOriginalPhoneVerify(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.GET_ORIGINAL_PHONE_VERIFY, null, OriginalPhoneVerifyResponse.class, 0, false);
    }
}
