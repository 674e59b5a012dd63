/*
 * Fetches a user's stock list for a type; each UserStockItem is keyed by stock_code through
 * KeyedMode, and getStockName and getExchange return stock_name and shsz.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class UserStockListResponse extends BaseMode {
    public List<UserStockItem> records;

    public static class UserStockItem implements KeyedMode {
        public String stock_code;
        public String stock_name;
        public String shsz;
        public String nick_name;
        public int in_flow;
        public int position;
        public float buy_price;

        /**
         * The key is stock_code, so items with equal codes share a key, and the key is null while
         * the code is unset.
         */
        @Override
        public String getKey() {
            return stock_code;
        }

        public String getStockName() {
            return stock_name;
        }
        public String getExchange() {
            return shsz;
        }
    }

    public static class UserStockListRequest implements IMode {
        public int type;
    }

    /**
     * type goes both into the request body and into the fourth argument, where other senders here
     * pass a reqId.
     */
    public static void queryUserStockList(int type, NetworkProxy.Listener listener) {
        NetworkProxy networkProxy = new NetworkProxy(listener);
        UserStockListRequest req = new UserStockListRequest();
        req.type = type;
        networkProxy.dispatchRequestByClass(
                ApiAction.GET_USER_STOCK_LIST, req, UserStockListResponse.class, type, true);
    }
}
