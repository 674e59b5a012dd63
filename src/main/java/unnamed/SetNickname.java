/*
 * Sends a caller-filled nickname under SET_NICKNAME and models the reply as one result string.
 */
package unnamed;

import java.io.Serializable;

public class SetNickname extends BaseMode {

    public String result;

    public static class SetNicknameRequest implements Serializable {

        //昵称
        public String nickname;

    }

    public static void requestSetNickname(SetNicknameRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.dispatchRequestByClass(ApiAction.SET_NICKNAME, request, SetNickname.class, 0, false);
    }
}
