/*
 * Asks for a redirect_url to set a pay password; unlike the forget and modify variants, no result
 * string is read.
 */
package unnamed;

public class SetPayPwdUrlResponse extends BaseMode {
    public String redirect_url;

    public static void querySetPayPwdUrl(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.SET_PAY_PWD_URL, null, SetPayPwdUrlResponse.class, 0, false);
    }
}
