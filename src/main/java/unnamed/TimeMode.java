/*
 * Requests the server time and receives it in the time field; the one-argument form uses end
 * action 0.
 */
package unnamed;

/**
 * 得到服务器时间
 */
public class TimeMode extends BaseMode {
	public long time;

	public static void requestTime(NetworkProxy.Listener listener) {
		requestTime(listener, 0);
	}

	public static void requestTime(NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.GET_TIME, null, TimeMode.class, endAction, true);
	}
}
