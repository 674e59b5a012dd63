/*
 * Sends a request whose only field, user_type, is always set to 1, under MSG_PREPARE. The reply
 * class adds no fields to BaseMode.
 */
package unnamed;

import java.io.Serializable;

public class MsgPrepare extends BaseMode {

    public static class MsgPrepareRequest implements Serializable {

        //用户身份
        public int user_type;
    }

    public static void requestMsgPrepare( NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        MsgPrepareRequest request = new MsgPrepareRequest();
        request.user_type = 1;
        proxy.dispatchRequestByClass(ApiAction.MSG_PREPARE, request, MsgPrepare.class, 0, false);
    }
}
