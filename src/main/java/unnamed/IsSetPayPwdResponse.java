/*
 * Asks whether a pay password is set; the answer arrives as the string is_set_paypass.
 */
package unnamed;

public class IsSetPayPwdResponse extends BaseMode {
    public String is_set_paypass;

    /**
     * Overload that sends the same query with reqId 0.
     */
    public static void queryIsSetPayPwd(NetworkProxy.Listener listener) {
        queryIsSetPayPwd(listener, 0);
    }

    public static void queryIsSetPayPwd(NetworkProxy.Listener listener, int reqId) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.IS_SET_PAY_PWD, null, IsSetPayPwdResponse.class, reqId, true);
    }
}
