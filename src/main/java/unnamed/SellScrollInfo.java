/*
 * Models scrolling sell records that, unlike the buy records, carry only styled message fragments.
 * They are fetched under SCROLL_SELL_INFO with no request object.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class SellScrollInfo extends BaseMode {

    public List<SellScrollItem> record;

    /**
     * Each item is just a list of color, text and weight pieces, with no time or stock code.
     */
    public static class SellScrollItem implements IMode {
        // 消息内容
        public List<SellMsgStyle> show_msg;

    }

    public static class SellMsgStyle implements IMode {
        // 颜色
        public String color;
        // 消息内容
        public String msg;
        //字体粗细
        public int thick;
    }


    public static void requestSellInfo(NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.SCROLL_SELL_INFO, null, SellScrollInfo.class);
    }
}
