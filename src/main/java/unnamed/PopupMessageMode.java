/*
 * Fetches popup messages through sendRequest. The response arrives as a list of items, each
 * holding an id, its text and a p_id and p_type pair.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class PopupMessageMode extends BaseMode {
	public List<PopupMessageItem> res_data;
	
	public static void requestPopupMessage(NetworkProxy.Listener listener) {
		new NetworkProxy(listener).sendRequest(ApiAction.GET_POPUP_MESSAGE, null, PopupMessageMode.class);
	}
	
	public static class PopupMessageItem implements IMode {
		public int id;
		public String message;
		public long p_id;
		public String p_type;
	}
}
