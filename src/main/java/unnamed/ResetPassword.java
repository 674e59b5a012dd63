/*
 * Sends a caller-filled mobile number and password under FORGET_RESET_PWD and models the reply as
 * one result string.
 */
package unnamed;

import java.io.Serializable;

public class ResetPassword extends BaseMode {

    public String result;

    public static class ResetPasswordRequest implements Serializable {

        //手机号
        public String mobile;
        //密码
        public String password;
    }



    /**
     * The request is passed through as given; no field is checked or filled here.
     */
    public static void resetPassword(ResetPasswordRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.FORGET_RESET_PWD, request, ResetPassword.class, 0, false);
    }
}
