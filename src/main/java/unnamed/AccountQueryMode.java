/*
 * Holds the fields of the account query response and sends that request; the filled instance comes
 * back through the listener passed in.
 */
package unnamed;

/**
 * 账户查询 查询会员当前账户、冻结资金以及累计收益
 */
public class AccountQueryMode extends BaseMode {
	public double total; // 账户总资产

	public double available; // 账户余额 表示可用资金
	public double freeze; // 冻结资金

	public double bonus_yesterday; // 昨收益
	public double bonus_month; // 当前月累积收益
	public double bonus_total; // 总收益

	/**
	 * Shorthand for the two-argument form with end action 0.
	 */
	public static void query(NetworkProxy.Listener listener) {
		query(listener, 0);
	}

	public static void query(NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.ACCOUNT_QUERY, null, AccountQueryMode.class,
				endAction, true);
	}
}
