/*
 * Holds the quote-panel fields of one stock and builds the GET_HANDICAP request for it. request
 * puts the action's own value in opt, the code in name and a fixed string in type, then hands the
 * request to a NetworkProxy that delivers the mapped result to the listener.
 */
package unnamed;

import java.io.Serializable;

/**
 * Quote panel of one stock (GET_HANDICAP).
 */
public class HandicapResult extends BaseMode {
    public float New;
    public float YClose;
    public float Open;
    public float High;
    public float Low;
    public int volume;
    public float amount;
    public String servertime;
    public String markettime;

    public static class HandicapRequest implements Serializable {
        public String opt;
        public String name;
        public String type;
    }

    public static void request(String stockcode, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        HandicapRequest request = new HandicapRequest();
        request.opt = ApiAction.GET_HANDICAP.getValue();
        request.name = stockcode;
        request.type = "SDBF";
        proxy.executeRequest(ApiAction.GET_HANDICAP, request, HandicapResult.class, 0, true);
    }

    /**
     * The Shanghai index of this code ("000001" = 上证指数), not the Shenzhen stock of the same code.
     */
    public static void requestHandicap(String indexcode, NetworkProxy.Listener listener) {
        // Example: "000001" is requested as "SH000001".
        request("SH" + indexcode, listener);
    }
}
