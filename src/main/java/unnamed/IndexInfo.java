/*
 * Models five string fields, from a nickname and stock name to a title, description and url,
 * fetched under GET_INDEX_INFO with no request object.
 */
package unnamed;

public class IndexInfo extends BaseMode {

    public String nick_name;//昵称
    public String stock_name;//股票名称
    public String title;
    public String desc;
    public String url;

    public static void requestIndexInfo(NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);

        proxy.sendRequest(ApiAction.GET_INDEX_INFO, null, IndexInfo.class);
    }
}
