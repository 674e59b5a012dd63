/*
 * Sends a caller-filled LoginRequest under LOGIN and models the reply as a numeric uid.
 */
package unnamed;

import java.io.Serializable;

public class Login extends BaseMode {

    public long uid;

    public static class LoginRequest implements Serializable {
        // 登录类型
        public int logInType;
        //登录ID
       public String logInID;
        //密码
        public String password;
        //终端账号是否是未注册的用户
        public int is_register = 0;
        /**
         * Stays null unless the caller sets it, while is_register defaults to 0 on each new
         * request.
         */
        public String version_client;
    }

    public static void login(LoginRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.LOGIN, request, Login.class, 0, false);
    }
}
