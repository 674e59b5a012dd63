/*
 * Reuses every field of AdLayerInfoResponse for a second ad layer query, sent through sendRequest
 * without a body.
 */
package unnamed;

public class AdLayerInfoWithoutUidResponse extends AdLayerInfoResponse {
    public static void queryAdLayerInfoWithoutUid(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(
                ApiAction.GET_AD_LAYER_INFO_WITHOUT_UID, null, AdLayerInfoWithoutUidResponse.class);
    }
}
