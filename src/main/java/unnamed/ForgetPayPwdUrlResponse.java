/*
 * Asks for a redirect_url for the forgotten pay password flow, sending no request body and reading
 * a result string alongside it.
 */
package unnamed;

public class ForgetPayPwdUrlResponse extends BaseMode {
    public String result;
    public String redirect_url;

    public static void queryForgetPayPwdUrl(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.FORGET_PAY_PWD_URL, null, ForgetPayPwdUrlResponse.class, 0, false);
    }
}
