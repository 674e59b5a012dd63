/*
 * Requests a registration verification image for a mobile number; the response class declares no
 * fields of its own beyond BaseMode.
 */
package unnamed;

import java.io.Serializable;

public class RegisterVerifyImageResponse extends BaseMode {
    public static class RegisterVerifyImageRequest implements Serializable {
        public String mobile;
    }
    public static void requestRegisterVerifyImage(NetworkProxy.Listener listener,
                                                  RegisterVerifyImageRequest req) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.GET_REGISTER_VERIFY_IMG, req, RegisterVerifyImageResponse.class, 0, false);
    }
}
