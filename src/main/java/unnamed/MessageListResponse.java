/*
 * Requests a page of messages and receives them in res_data, each with an id, creation time, read
 * status and title.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListResponse extends BaseMode {
    public ArrayList<MessageItem> res_data;
    public static class MessageItem implements Serializable {
        public long msg_id;
        public long create_time;
        public int read_status;
        public String message_title;
    }
    /**
     * Defaults send start 0 and limit 50, and -1 for msg_type, read_status, from_time and to_time;
     * callers overwrite only the fields they need.
     */
    public static class MessageListRequest implements Serializable {
        public long start = 0;
        public long limit = 50;
        public int msg_type = -1;
        public long read_status = -1;
        public long from_time = -1;
        public long to_time = -1;
    }

    public static void queryMessageList(MessageListRequest req,
                                   NetworkProxy.Listener listener, int reqId) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.MSG_LIST, req, MessageListResponse.class, reqId, true);
    }
}
