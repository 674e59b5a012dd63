/*
 * Requests verification for the mobile number in NewPhoneVerifyRequest, passing req unchanged, and
 * reads back a single result string.
 */
package unnamed;

import java.io.Serializable;

public class NewPhoneVerifyResponse extends BaseMode {
    public String result;
    public static class NewPhoneVerifyRequest implements Serializable {
        public String mobile;
    }
    public static void requestNewPhoneVerify(NewPhoneVerifyRequest req,
                                             NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.GET_NEW_PHONE_VERIFY, req, NewPhoneVerifyResponse.class, 0, false);
    }
}
