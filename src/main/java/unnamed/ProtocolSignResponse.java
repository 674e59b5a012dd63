/*
 * Signs one protocol by id and reads back a result string; the id is a string, as in
 * ProtocolContentRequest.
 */
package unnamed;

import java.io.Serializable;

public class ProtocolSignResponse extends BaseMode {
    public String result;

    public static class ProtocolSignRequest implements Serializable {
        public String id;
    }

    public static void requestProtocolSign(ProtocolSignRequest req,
                                           NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.PROTOCOL_SIGN, req, ProtocolSignResponse.class, 0, true);
    }
}
