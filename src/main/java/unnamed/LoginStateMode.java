/*
 * Response model for the login-state check; its only field, result, carries the server's answer,
 * and the static helpers send the request.
 */
package unnamed;

/**
 * 检查登录状态
 */
public class LoginStateMode extends BaseMode {
	public String result;
	
	public static void checkLoginState(NetworkProxy.Listener listener) {
		checkLoginState(listener, 0);
	}
	
	public static void checkLoginState(NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.CHECK_LOGIN_STATE, null, LoginStateMode.class, endAction, false);
	}
}
