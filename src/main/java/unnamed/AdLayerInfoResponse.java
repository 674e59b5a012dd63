/*
 * Carries the ad layer info result fields and sends the query with no request body, passing the
 * caller's reqId through to the proxy.
 */
package unnamed;

public  class AdLayerInfoResponse extends BaseMode {
    public int state;
    public String msg;
    public int start_index;
    public int stop_index;
    public int linktype;
    public int tipsnum;

    public static void queryAdLayerInfo(NetworkProxy.Listener listener, int reqId) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.GET_AD_LAYER_INFO, null, AdLayerInfoResponse.class, reqId, false);
    }
}
