/*
 * Marks one message as read by sending its id in a ReadMessageRequest; the response model carries
 * no fields.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

/**
 * 标记消息已读
 */
public class ReadMessageMode extends BaseMode {
	public static class ReadMessageRequest implements IMode {
		int msg_id;
	}
	
	public static void markRead(int msgId, NetworkProxy.Listener listener) {
		NetworkProxy proxy = new NetworkProxy(listener);
		ReadMessageRequest request = new ReadMessageRequest();
		request.msg_id = msgId;
		proxy.sendRequest(ApiAction.READ_MESSAGE, request, ReadMessageMode.class);
	}
}
