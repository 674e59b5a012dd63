/*
 * Names result reasons, and each constant holds one fixed integer code that getCode returns.
 */
package unnamed;

/**
 * 专用于错误原因说明
 * 
 * 
 */
public enum ResultCode {

	/**
	 * SUCCESS is zero, and only the two local errors below are negative.
	 */
	SUCCESS(0),
	NETWORK_ERROR(-1),
	SERVICE_ERROR(-2),
	SESSION_TIMEOUT(110006),
	AGREEMENT_UPDATE(30002),
	CHARGE_NOT_ENOUGH(30014),
	NICK_NAME_RESET(30019),
	POT_NOT_OPEN(30305),
	NO_INVESTOR_COOPERATION(30045),
	AUTHORIZATION_ERROR(30051),
	STOP_RISK_STOCK(40021),
	RISE_FALL_TOO_LARGE(40022),
	RISE_FALL_STOP(40024),
	NOT_TRADE_DAY(31300),
	TRADE_TOO_EARLY(31301),
	TRADE_TOO_LATE(31302),
	TRADE_OTHER_ERROR(31303),
	TRADE_MID_REST(31315),
	AUTO_SELL_OUT(31316),
	BUY_ORDER_FAIL(60003),
	PWD_FAIL_OVER_TIME(79002);
	

	/**
	 * Constants are not ordered by code, and the enum has no lookup from int to constant.
	 */
	private int mCode;

	private ResultCode(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}
}
