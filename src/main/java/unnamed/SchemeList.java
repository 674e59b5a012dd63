/*
 * Requests the scheme list for a p_type and holds the schemes with a save_time stamp; request
 * names SchemeList as the reply class.
 */
package unnamed;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SchemeList extends BaseMode {
    public List<Scheme> schemes;
    public String save_time;

    public static class SchemeRequest implements Serializable {
        public String p_type;
    }

    public static class Scheme implements Serializable {
        public int scheme_num;
        public float earnest;
        public float fee_append;
        public float dis_type;
        public float trade_fee;
        public float zs;
        public int sub_type;
    }

    public SchemeList() {
        // Stamps save_time with the local time at construction, formatted as eight date digits, a
        // dash, and four 24-hour time digits, down to the minute.
        this.save_time = new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date());
    }

    public static void request(SchemeRequest request, NetworkProxy.Listener listener) {
        new NetworkProxy(listener).dispatchRequestByClass(ApiAction.SCHEME, request, SchemeList.class, 0, false);
    }
}
