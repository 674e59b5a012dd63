/*
 * Models a list of bars with date, time, Open, New, High, Low and Volume, and builds the request
 * that fetches them under GET_K. The 15k, 30k and 5k subclasses reuse this bar list and
 * KlineRequest with their own actions and leave day_count unset.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

public class KlineInfo extends BaseMode {

    public ArrayList<KlineBar> records;

    public static class KlineBar implements Serializable {
        public String date;
        public float Open;
        public float New;
        public float High;
        public float Low;
        public long Volume;
        public String time;

    }

    public static class KlineRequest implements Serializable {
        public String opt;
        public String name;
        public String type;
        public String day_count;
    }

    public static void requestKline(String stockcode , NetworkProxy.Listener listener, int type) {
        NetworkProxy proxy = new NetworkProxy(listener);
        KlineRequest request = new KlineRequest();
        request.opt = ApiAction.GET_K.getValue();
        request.name = stockcode;
        // For example, type 2 sends day_count "119" and type 1 sends "1", while any other type
        // leaves day_count null. The type also goes on to executeRequest.
        if (type == 1){
            request.day_count = "1";
        }else if(type == 2){
            request.day_count = "119";
        }
        request.type = "SDBF";
        proxy.executeRequest(ApiAction.GET_K, request, KlineInfo.class, type, true);
    }
}
