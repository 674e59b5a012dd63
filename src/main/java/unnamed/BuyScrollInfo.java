/*
 * Models a list of scrolling buy records, each with a start time, stock code, message count and
 * styled message pieces. The list is fetched under SCROLL_BUY_INFO with no request object.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class BuyScrollInfo extends BaseMode {

    public List<BuyScrollItem> record;

    public static class BuyScrollItem implements IMode {
        // 开始时间
        public long start_time;
        // 股票代码
        public String stock_code;
        // 哪几个消息
        public int title_num;
        // 消息内容
        public List<BuyMsgStyle> show_msg;

    }

    /**
     * One styled fragment of a message: a color string, the text and an integer weight for the
     * font.
     */
    public static class BuyMsgStyle implements IMode {

        // 颜色
        public String color;
        // 消息内容
        public String msg;
        //字体粗细
        public int thick;

    }

    public static void requestBuyInfo(NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.SCROLL_BUY_INFO, null, BuyScrollInfo.class);
    }
}
