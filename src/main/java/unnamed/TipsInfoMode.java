/*
 * Describes the GET_NEW_TIPS_INFO response: a list of tip items, each with its display messages
 * (each carrying a thick value), a width, a height and a link. TipsRequest carries the sid and
 * type for the call. Both requestTipsInfo overloads wrap the caller's listener in a new
 * NetworkProxy and name TipsInfoMode as the class to parse into.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class TipsInfoMode extends BaseMode {
	public List<TipsItem> content;
	
	public static class TipsRequest implements IMode {
		public int sid;
		public int type;
	}
	
	public static class TipsMessage implements IMode {
		public int thick;
		public String msg;
	}
	
	public static class TipsItem implements IMode {
		public List<TipsMessage> show_msg;
		public int height;
		public int width;
		public String link;
	}
	
	/**
	 * This variant uses sendRequest with no endAction. The overload below dispatches with
	 * endAction and the flag true.
	 */
	public static void requestTipsInfo(TipsRequest req, NetworkProxy.Listener listener) {
		new NetworkProxy(listener).sendRequest(ApiAction.GET_NEW_TIPS_INFO, req, TipsInfoMode.class);
	}
	
	public static void requestTipsInfo(TipsRequest req, NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.GET_NEW_TIPS_INFO, req, TipsInfoMode.class, endAction, true);
	}
}
