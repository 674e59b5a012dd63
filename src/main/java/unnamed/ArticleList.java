/*
 * Requests a list of articles filtered by p_type and user_type; each call builds its own
 * NetworkProxy, and the reply is read into ArticleList, whose list holds an id and name per
 * ArticleItem.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class ArticleList extends BaseMode {
    public ArrayList<ArticleItem> list;

    public static class ArticleItem implements Serializable {
        public int id;
        public String name;
    }

    public static class ArticleListRequest implements Serializable {
        public String p_type;
        public int user_type;
    }

    public static void request(ArticleListRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.P_ARTICLE_LIST, request, ArticleList.class, 0, false);
    }
}
