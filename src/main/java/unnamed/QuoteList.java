/*
 * Fetches quote items with a stock code and New and YClose values under GET_HQ_LIST. The request
 * is filled with the action value, the given code and fixed type and exchange strings.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteList extends BaseMode {

    public ArrayList<QuoteItem> records;
    /**
     * Static and mutable, so one value is shared by every caller rather than held per response
     * object.
     */
    public static int mCurrentTimeType = 0;

    public static class QuoteItem implements Serializable {
        public  float New;
        public String stockcode;
        public  float YClose;

    }

    public static class QuoteListRequest implements Serializable {
        public String opt;
        public String name;
        public String type;
        public String excode;
    }

    public static void requestQuoteList(String stockcode , NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        QuoteListRequest request = new QuoteListRequest();
        request.opt = ApiAction.GET_HQ_LIST.getValue();
        request.name = stockcode;
        request.type = "SDBF";
        request.excode = "SZ";
        proxy.executeRequest(ApiAction.GET_HQ_LIST, request, QuoteList.class, 0, true);
    }
}
