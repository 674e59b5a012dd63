/*
 * Sends a caller-filled code and UUID under CHECK_LOGIN_VERIFY_IMG; the reply class declares no
 * fields beyond those of BaseMode.
 */
package unnamed;

import java.io.Serializable;

public class LoginVerifyImgCheck extends BaseMode {

    public static class LoginVerifyImgCheckRequest implements Serializable {
        //验证码
        public String code;
        //UUID
        public String UUID;
    }

    public static void checkLoginVerifyImg(LoginVerifyImgCheckRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.CHECK_LOGIN_VERIFY_IMG, request, LoginVerifyImgCheck.class, 0, false);
    }
}
