/*
 * Fetches home ad entries whose titles are split into styled fragments, under
 * SCROLL_HOME_AD_INFO_WITH_CSS with no request object.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class HomeAdWithCss extends BaseMode {

    public List<AdItemCss> records;

    /**
     * Like HomeAdItem but without a picture; next to the plain title, show_title carries the title
     * as a list of AdTitleStyle pieces.
     */
    public static class AdItemCss implements IMode {
        // 标题
        public String title;
        // 链接
        public String link;
        // 跳转方式
        public int redirect_flag;
        // 是否需要认证
        public int iscert;
        // 标题
        public List<AdTitleStyle> show_title;
    }

    public static class AdTitleStyle implements IMode {
        // 颜色
        public String color;
        // 消息内容
        public String msg;
        //字体粗细
        public int thick;
    }

    public static void requestHomeAdWithCss(NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.sendRequest(ApiAction.SCROLL_HOME_AD_INFO_WITH_CSS, null, HomeAdWithCss.class);
    }
}
