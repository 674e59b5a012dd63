/*
 * Reuses every AdInfo field but fetches them under GET_ADINFO_WITHOUT_UID, again with no request
 * object.
 */
package unnamed;

public class AdInfoWithoutUid extends AdInfo{

    public static void requestAdInfoWithoutUid( NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.GET_ADINFO_WITHOUT_UID, null, AdInfoWithoutUid.class);
    }
}
