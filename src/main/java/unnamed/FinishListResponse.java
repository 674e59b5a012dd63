/*
 * Pages through a finish list: the caller sets start_id and limit, sendRequest posts them, and the
 * reply fills records with FinishItem entries.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class FinishListResponse extends BaseMode {
    public List<FinishItem> records;

    public static class FinishListRequest implements IMode {
        public int start_id;
        public int limit;
    }

    public static class FinishItem implements IMode {
        public int id;
        public long start_time;
        public String stock_name;
        public int sub_type;
        public int dis_type;
        public float fund;
        public int state;
        public String state_name;

        /**
         * Maps dis_type to a label: 1 gives "80%", 2 gives "90%", and any other value, including 0
         * when the field is unset, gives an empty string.
         */
        public String getDiscountText() {
            if (dis_type == 1) {
                return "80%";
            } else if (dis_type == 2) {
                return "90%";
            }
            return "";
        }
    }

    public static void queryFinishList(FinishListRequest req,
                                       NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(
                ApiAction.GET_FINISH_LIST, req, FinishListResponse.class);
    }
}
