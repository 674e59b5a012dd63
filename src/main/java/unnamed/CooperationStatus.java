/*
 * Requests a product's cooperation status, keyed by p_type and p_id, and reads back one integer
 * state. request uses CooperationStatusParser rather than a reply class and hands the caller's
 * requestTag to dispatchRequest.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.Iterator;

import org.json.JSONObject;

public class CooperationStatus extends BaseMode {
    public static void request(CooperationRequest cooperationRequest, NetworkProxy.Listener listener, int requestTag) {
        new NetworkProxy(listener).dispatchRequest(ApiAction.COOPERATION_STATUS, cooperationRequest, new CooperationStatusParser(), requestTag, false);
    }

    public int state;

    public static class CooperationRequest implements IMode {
        public String p_type;
        public long p_id;
    }

    public static class CooperationStatusParser extends BaseModeParser {
        @Override
        protected BaseMode parseObject(JSONObject jsonObject) {
            return parseStatus(jsonObject);
        }

        /**
         * Walks the top-level keys, passing over error_code and error_msg; from the first other
         * key the iterator yields it reads state and returns at once, ignoring any later keys.
         * With no such key, or no object under it, state stays 0.
         */
        protected CooperationStatus parseStatus(JSONObject jsonObject) {
            CooperationStatus status = new CooperationStatus();
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!key.equals("error_code")) {
                    if (key.equals("error_msg")) {
                        continue;
                    }
                    JSONObject jo = getJsonObject(jsonObject, key);
                    if (jo != null) {
                        status.state = getInt(jo, "state");
                    }
                    return status;
                }
            }
            return status;
        }
    }
}
