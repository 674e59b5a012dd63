/*
 * Reuses the KlineInfo bar list and fetches it under GET_5K, filling a KlineRequest with the
 * action value, stock code and fixed type.
 */
package unnamed;

public class Kline5kInfo extends KlineInfo {

    public static void requestKline5k(String stockcode, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        KlineRequest request = new KlineRequest();
        request.opt = ApiAction.GET_5K.getValue();
        request.name = stockcode;
        request.type = "SDBF";
        proxy.executeRequest(ApiAction.GET_5K, request, Kline5kInfo.class, 0, true);
    }
}
