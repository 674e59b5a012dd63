/*
 * Fetches deal records for product p_id and a type string; the caller's requestId goes to
 * dispatchRequestByClass, and the reply fills records with DealRecord entries.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class DealList extends BaseMode {
    public List<DealRecord> records;

    public static class DealListRequest implements IMode {
        public long p_id;
        public String type;
    }

    public static class DealRecord implements IMode {
        public long deal_time;
        public String sell_buy_name;
        public int deal_amount;
        public float deal_price;
        /**
         * deal_fund is its own field; nothing here derives it from deal_amount and deal_price.
         */
        public float deal_fund;
    }

    public static void request(DealListRequest request, NetworkProxy.Listener listener, int requestId) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.PRODUCT_DEAL_LIST, request, DealList.class, requestId, false);
    }
}
