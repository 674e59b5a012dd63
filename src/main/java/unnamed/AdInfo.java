/*
 * Holds the ad slot fields and fetches them under GET_ADINFO, sending no request object and
 * passing AdInfo.class to the proxy.
 */
package unnamed;

public class AdInfo extends BaseMode {

    // 是否开启广告位
    public int state;
    // 标题
    public String title;
    // 广告图片id
    public String ad_id;
    // 跳转地址
    public String ad_connect;
    // 跳转类型
    public int linktype;
    // 跳转方式
    public int redirect_flag;

    public static void requestAdInfo( NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.GET_ADINFO, null, AdInfo.class);
    }
}
