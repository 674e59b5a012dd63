/*
 * Asks for a redirect_url for changing the pay password, with no request body, and reads a result
 * string with it.
 */
package unnamed;

public class ModifyPayPwdUrlResponse extends BaseMode {
    public String result;
    public String redirect_url;

    public static void queryModifyPayPwdUrl(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.MODIFY_PAY_PWD_URL, null, ModifyPayPwdUrlResponse.class, 0, false);
    }
}
