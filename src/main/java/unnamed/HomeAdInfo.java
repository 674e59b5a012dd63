/*
 * Fetches home ad entries under SCROLL_HOME_AD_INFO, sending a request that holds only an integer
 * type. The reply is a list of items, each with a title, link, picture, redirect flag and
 * certification flag.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.ArrayList;

public class HomeAdInfo extends BaseMode {

    public ArrayList<HomeAdItem> records;

    public static class HomeAdItem implements IMode {
        // 标题
        public String title;
        // 链接
        public String link;
        // 图片链接
        public String pic;
        // 跳转方式
        public int redirect_flag;
        // 是否需要认证
        public int iscert;
    }

    public static class HomeAdRequest implements IMode {
        public int type;
    }

    public static void requestHomeAd(HomeAdRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.sendRequest(ApiAction.SCROLL_HOME_AD_INFO, request, HomeAdInfo.class);
    }
}
