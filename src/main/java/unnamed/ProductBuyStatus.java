/*
 * Queries a product's buy status, keyed by p_id, and reads back the product id and an integer
 * state. request routes the reply through ProductBuyStatusParser with tag 0 and flag false rather
 * than naming a reply class.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.Iterator;

import org.json.JSONObject;

public class ProductBuyStatus extends BaseMode {
    public String p_id;
    public int state;

    public static class ProductBuyStatusRequest implements IMode {
        public long p_id;
    }

    public static void request(ProductBuyStatusRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequest(ApiAction.PRODUCT_BUY_STATUS, request, new ProductBuyStatusParser(), 0, false);
    }

    public static class ProductBuyStatusParser extends BaseModeParser {
        @Override
        protected BaseMode parseObject(JSONObject jsonObject) {
            return parseStatus(jsonObject);
        }

        /**
         * Skips error_code and error_msg and handles only the first other key the iterator yields,
         * returning at once. p_id is taken from that key as a string even when no object sits
         * under it, leaving state 0; with no such key, p_id stays null and state 0.
         */
        protected ProductBuyStatus parseStatus(JSONObject jsonObject) {
            ProductBuyStatus productBuyStatus = new ProductBuyStatus();
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!key.equals("error_code")) {
                    if (key.equals("error_msg")) {
                        continue;
                    }
                    // The first non-error key is the product id.
                    JSONObject jo = getJsonObject(jsonObject, key);
                    productBuyStatus.p_id = key;
                    if (jo != null) {
                        productBuyStatus.state = getInt(jo, "state");
                    }
                    return productBuyStatus;
                }
            }
            return productBuyStatus;
        }
    }
}
