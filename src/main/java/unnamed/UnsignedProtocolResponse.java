/*
 * Lists protocols not yet signed for a user_type and prd_type pair; each entry in res_data is an
 * id and name inherited from IdNamePair.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class UnsignedProtocolResponse extends BaseMode {
    public ArrayList<UnsignedProtocolItem> res_data;

    /**
     * Adds nothing to IdNamePair and serves as its own type for the list element.
     */
    public static class UnsignedProtocolItem extends IdNamePair {

    }

    public static class UnsignedProtocolRequest implements Serializable {
        public int user_type;
        public int prd_type;
    }

    /**
     * Overload that sends the same query with reqId 0.
     */
    public static void queryUnsignedProtocols(UnsignedProtocolRequest req,
                                              NetworkProxy.Listener listener) {
        queryUnsignedProtocols(req, listener, 0);
    }

    public static void queryUnsignedProtocols(UnsignedProtocolRequest req,
                                              NetworkProxy.Listener listener, int reqId) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.PROTOCOL_UNSIGNED, req, UnsignedProtocolResponse.class, reqId, false);
    }
}
