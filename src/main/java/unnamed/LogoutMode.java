/*
 * Sends the logout request with end action 0; the response model has no fields of its own.
 */
package unnamed;

/**
 * 退出系统，注销登陆
 */
public class LogoutMode extends BaseMode {
	
	public static void logout(NetworkProxy.Listener listener) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.LOGOUT, null, LogoutMode.class, 0, false);
	}
	
}
