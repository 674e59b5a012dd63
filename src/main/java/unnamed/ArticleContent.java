/*
 * Requests article content: request hands the id and p_id to a new NetworkProxy for the listener,
 * naming ArticleContent as the reply class.
 */
package unnamed;

import java.io.Serializable;

public class ArticleContent extends BaseMode {
    public String content;

    public static class ArticleContentRequest implements Serializable {
        public int id;
        public long p_id;
    }

    public static void request(ArticleContentRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.P_ARTICLE_CONTENT, request, ArticleContent.class, 0, false);
    }
}
