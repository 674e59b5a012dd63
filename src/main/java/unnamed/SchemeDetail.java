/*
 * Fetches scheme details for a stock, keyed by p_type and stock_code, and turns the reply into a
 * list of SchemeDetailItem entries. request uses SchemeDetailParser, which reads each top-level
 * value of the reply as one item rather than mapping fields by class.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SchemeDetail extends BaseMode {
    public List<SchemeDetailItem> details;

    public static class SchemeDetailRequest implements Serializable {
        public String p_type;
        public String stock_code;
    }

    public static class SchemeDetailItem implements Serializable {
        public int fund;
        public int scheme_num;
        public float fee;
        public float trade_fee;
        public float feeshow;
        public float invert_fee;
        public int fee_append;
    }

    public static void request(NetworkProxy.Listener listener, SchemeDetailRequest request) {
        new NetworkProxy(listener).dispatchRequest(ApiAction.SCHEME_DETAIL, request, new SchemeDetailParser(), 0, false);
    }

    public static class SchemeDetailParser extends BaseModeParser {
        @Override
        protected BaseMode parseObject(JSONObject jsonObject) {
            return parseDetails(jsonObject);
        }

        /**
         * Unlike the status parsers, this walks every top-level key without skipping error_code or
         * error_msg; a key yields an item only when getJsonObject returns an object for it, items
         * follow the iterator's key order, and since the list starts empty a reply with no such
         * keys gives an empty list, not null.
         */
        protected SchemeDetail parseDetails(JSONObject jsonObject) {
            SchemeDetail detail = new SchemeDetail();
            detail.details = new ArrayList<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                SchemeDetailItem schemeDetailItem = new SchemeDetailItem();
                JSONObject jo = getJsonObject(jsonObject, it.next());
                if (jo != null) {
                    schemeDetailItem.fund = getInt(jo, "fund");
                    schemeDetailItem.scheme_num = getInt(jo, "scheme_num");
                    // The four fee values are read as doubles and narrowed to float, keeping about
                    // seven significant digits.
                    schemeDetailItem.fee = (float) getDouble(jo, "fee");
                    schemeDetailItem.trade_fee = (float) getDouble(jo, "trade_fee");
                    schemeDetailItem.feeshow = (float) getDouble(jo, "feeshow");
                    schemeDetailItem.invert_fee = (float) getDouble(jo, "invert_fee");
                    schemeDetailItem.fee_append = getInt(jo, "fee_append");
                    detail.details.add(schemeDetailItem);
                }
            }
            return detail;
        }
    }
}
