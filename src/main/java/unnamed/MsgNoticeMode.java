/*
 * Request and response types for the new-message check. A caller fills a MsgNoticeRequest with one
 * type key and a start time, then sends it. The response maps type keys to values, where a value
 * above 0 means that type should be flagged.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

/**
 * 消息提醒 检查个人消息，公告消息，系统消息 是否有新消息
 */
public class MsgNoticeMode extends BaseMode {
	/**
	 * These keys are used both as the request type and as keys into records, as the user page does
	 * with MSG.
	 */
	public static String MSG = "msg"; // 个人消息
	public static String ANNO_MSG = "anno_msg"; // 公告消息
	public static String NOTICE_MSG = "notice_msg"; // 用户资讯
	public static String SYSTEM_MSG = "system_msg"; // 系统消息
	public Map<String, Integer> records; // key, 0表示无需提醒，大于0表示需要提醒

	public static class MsgNoticeRequest implements Serializable {
		public String type; // 类型，支持个人消息：msg；公告消息：anno_msg；用户资讯：notice_msg；系统消息：system_msg
		public long from_time; // 上次查询消息的时间
	}

	public static void requestMsgNotice(MsgNoticeRequest req, NetworkProxy.Listener listener) {
		requestMsgNotice(req, listener, 0);
	}

	/**
	 * Sends req as the request body, with MsgNoticeMode as the class the response is read into.
	 */
	public static void requestMsgNotice(MsgNoticeRequest req, NetworkProxy.Listener listener, int endAction) {
		new NetworkProxy(listener).dispatchRequestByClass(ApiAction.MSG_NEED_NOTICE, req, MsgNoticeMode.class,
				endAction, true);
	}
}
