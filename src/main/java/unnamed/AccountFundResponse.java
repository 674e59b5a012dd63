/*
 * Holds the account fund query result as two double figures and starts that query with no request
 * body.
 */
package unnamed;

public class AccountFundResponse  extends BaseMode {
    public double seven_days;
    public double ten_thousand;

    public static void queryAccountFund(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(
                ApiAction.ACCOUNT_FUND_QUERY, null, AccountFundResponse.class, 0, true);
    }
}
