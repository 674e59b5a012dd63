/*
 * Holds one stock's minute quote as parsed from a GET_MINUTE response, and builds and sends that
 * request. doRequest fills a MinuteRequest with the action value, the stock code as name, the
 * fixed type SDBF and the optional date. It then hands the request to a new NetworkProxy, which
 * reports to the caller's listener with StockQuote as the result class.
 */
package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * Minute quote of one stock (GET_MINUTE). Each record is [price, volume].
 */
public class StockQuote extends BaseMode {
    public String stockcode;
    public String servertime;
    public float New;
    public float Yclose;
    public float High;
    public float Low;
    public List<float[]> records;

    public static class MinuteRequest implements Serializable {
        public String opt;
        public String name;
        public String type;
        public String date;
    }

    /**
     * date is null for the current day, else the trading day to fetch (WorkDayInfo.pre_date).
     */
    public static void doRequest(String stockcode, String date, NetworkProxy.Listener listener) {
        NetworkProxy proxy = new NetworkProxy(listener);
        MinuteRequest request = new MinuteRequest();
        request.opt = ApiAction.GET_MINUTE.getValue();
        request.name = stockcode;
        request.type = "SDBF";
        request.date = date;
        proxy.executeRequest(ApiAction.GET_MINUTE, request, StockQuote.class, 0, true);
    }
}
