/*
 * Registers an account from the mobile, password, aid and code in RegisterRequest and reads back a
 * uid string and a result string.
 */
package unnamed;

import java.io.Serializable;

public class RegisterResponse extends BaseMode {
    public String uid;
    public String result;
    public static class RegisterRequest implements Serializable {
        public String mobile;
        public String password;
        public String aid;
        public String code;
    }
    /**
     * Takes the listener first, unlike most senders here, which take the request first.
     */
    public static void register(NetworkProxy.Listener listener, RegisterRequest req) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.REGISTER, req, RegisterResponse.class, 0, false);
    }
}
