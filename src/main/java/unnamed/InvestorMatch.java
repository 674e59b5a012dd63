/*
 * Confirms a buy order and matches it to an investor: request sends the BuyOrderRequest fields
 * with sendRequest, and the reply yields a result string, the product p_id and an InvestorInfo.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

public class InvestorMatch extends BaseMode {
    public String result;
    public InvestorInfo investor;
    public long p_id;

    public static class BuyOrderRequest implements IMode {
        public String stock_code;
        public String stock_name;
        public int scheme_num;
        public int sub_type;
        public float price;
        public int stock_fund;
        public int coupon;
        public float fee;
        public float earnest;
        public int buy_way;
    }

    public static void request(BuyOrderRequest request, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        proxy.sendRequest(ApiAction.MATCH_CONFIRM_INVESTOR, request, InvestorMatch.class);
    }

    /**
     * Carries the matched investor's uid plus the hu_account and shen_account strings as the reply
     * gives them.
     */
    public static class InvestorInfo implements IMode {
        public String investor_uid;
        public String hu_account;
        public String shen_account;
    }
}
