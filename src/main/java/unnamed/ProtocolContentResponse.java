/*
 * Fetches the text of one protocol: the caller puts its id in ProtocolContentRequest and the reply
 * fills content.
 */
package unnamed;

import java.io.Serializable;

public class ProtocolContentResponse  extends BaseMode {
    public String content;
    /**
     * The id is a string, the same type as IdNamePair.id, so an id from the unsigned protocol list
     * fits without conversion.
     */
    public static class ProtocolContentRequest implements Serializable {
        public String id;
    }
    public static void requestProtocolContent(ProtocolContentRequest req,
                                              NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.PROTOCOL_CONTENT, req, ProtocolContentResponse. class, 0, false);
    }
}
