/*
 * Fetches a user's profile by uid: bound mobile, picture, nickname, nickname status and uid, which
 * comes back as a string though it is sent as a long.
 */
package unnamed;

import java.io.Serializable;

public class UserInfoResponse extends BaseMode {
    public String bind_mobile;
    public String pic;
    public int nicknm_status;
    public String uid;
    public String nick_name;
    public static class UserInfoRequest implements Serializable {
        public long uid;

    }
    public static void requestUserInfo(UserInfoRequest req, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.USER_INFO, req, UserInfoResponse.class, 0, true);
    }
}
