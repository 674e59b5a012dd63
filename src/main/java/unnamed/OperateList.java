/*
 * Fetches operate records with sendRequest; it passes null in place of a request object, so
 * callers supply only a listener, and the reply fills records with OperateRecord entries carrying
 * stock code, name, timing and amount fields.
 */
package unnamed;

import com.renvevan.tpm.mode.IMode;

import java.util.List;

public class OperateList extends BaseMode {
    public List<OperateRecord> records;

    public static class OperateRecord implements IMode {
        public String p_type;
        public int sub_type;
        public long id;
        public String code;
        public String stock_name;
        public long start_time;
        public int day_flag;
        public int fund;
        public int stock_amount;
    }

    public static void request(NetworkProxy.Listener listener) {
        new NetworkProxy(listener).sendRequest(ApiAction.GET_OPERATE_LIST, null, OperateList.class);
    }
}
