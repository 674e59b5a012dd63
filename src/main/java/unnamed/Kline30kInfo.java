/*
 * Reuses the KlineInfo bar list and fetches it under GET_30K, filling a KlineRequest with the
 * action value, stock code and fixed type.
 */
package unnamed;

public class Kline30kInfo extends KlineInfo{

    public static void requestKline30k(String stockcode, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        KlineRequest request = new KlineRequest();
        request.opt = ApiAction.GET_30K.getValue();
        request.name = stockcode;
        request.type = "SDBF";
        proxy.executeRequest(ApiAction.GET_30K, request, Kline30kInfo.class, 0, true);
    }
}
