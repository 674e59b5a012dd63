package unnamed;

/**
 * 得到服务器时间
 */
public class TimeMode extends Response {
	/**
	 * UserMineFragment stores this in the time record used as the next from_time.
	 */
	public long time;

	public static void requestTime(NetworkProxy.Listener listener) {
		requestTime(listener, 0);
	}

	public static void requestTime(NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(RequestType.GET_TIME, null, TimeMode.class, endAction, true);
	}
}
