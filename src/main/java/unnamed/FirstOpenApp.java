/*
 * Carries a single result string and fetches it under FIRST_OPEN_APP, sending no request object.
 */
package unnamed;

public class FirstOpenApp extends BaseMode {

    public String result;

    public static void requestFirstOpenApp( NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.sendRequest(ApiAction.FIRST_OPEN_APP, null, FirstOpenApp.class);
    }
}
