/*
 * A singleton that requests minute quotes for a stock code and caches each successful result by
 * stockcode. requestMinute looks up the cached quote. requestMinuteData picks the date to request
 * from the cached work-day info and, when today_work is 1, from whether the cached quote's server
 * time is before 9:20. MinuteCallback stores successful GET_MINUTE results back in the pool before
 * forwarding them to the caller's listener.
 */
package unnamed;

import com.renvevan.tpm.App;

import java.util.Hashtable;
import java.util.Map;

public class QuotePool {
    private Map<String, StockQuote> cache = new Hashtable<String, StockQuote>();

    /**
     * The holder class is loaded on the first getInstance call, so the pool is created lazily and
     * only once.
     */
    static class InstanceHolder {
        private final static QuotePool instance = new QuotePool();
    }

    public static QuotePool getInstance() {
        return InstanceHolder.instance;
    }

    private QuotePool() {

    }

    private synchronized void putCache(StockQuote minute) {
        cache.put(minute.stockcode, minute);
    }

    private void requestMinuteData(String stock_code,
                                         NetworkProxy.Listener listener, StockQuote minute_info) {
        WorkDayInfo work_day_info = App.getProductPrefs().getDataCachePrefs().getWorkDayInfo();
        // With no work-day info, the request uses a null date. When today_work is 1, it uses
        // pre_date only if the cached quote predates 9:20, and otherwise null. Any other
        // today_work value always uses pre_date.
        if (work_day_info == null) {
            Logger.debug("HQPool", "requestMinute GetMinuteInfo.doRequest stock_code = " + stock_code);
            StockQuote.doRequest(stock_code, null,
                    new MinuteCallback(listener));
        } else if (work_day_info.today_work == 1) {
            if (isBeforeOpen(minute_info)) {
                StockQuote.doRequest(stock_code, work_day_info.pre_date, new MinuteCallback(
                        listener));
            } else {
                StockQuote.doRequest(stock_code, null, new MinuteCallback(listener));
            }
        } else {
            StockQuote.doRequest(stock_code, work_day_info.pre_date, new MinuteCallback(
                    listener));
        }
    }

    /**
     * 缓存数据的服务器时间是否早于9:20
     */
    private static boolean isBeforeOpen(StockQuote minute_info) {
        boolean before_open = false;
        if (minute_info != null) {
            // Reads characters 11-12 as the hour and 14-15 as the minute, so servertime must be at
            // least 16 characters long. Unparsable digits count as 0.
            int hour = StringUtils.toIntSafe(minute_info.servertime
                    .substring(11, 13));
            int min = StringUtils.toIntSafe(minute_info.servertime.substring(14,
                    16));
            // 560 minutes is 9:20. For example, hour 09 and minute 15 give 555, so the quote
            // counts as before open.
            if ((hour * 60 + min >= 0) && (hour * 60 + min < 560)) {
                before_open = true;
            }
        }
        return before_open;
    }

    public synchronized void requestMinute(String stock_code,
                                           NetworkProxy.Listener listener) {
        Logger.debug("HQPool", "requestMinute stock_code = " + stock_code);
        StockQuote minute_info = cache.get(stock_code);
        // Both branches delegate the same way. A missing cache entry only adds a log line and
        // passes null, which isBeforeOpen treats as not before open.
        if (minute_info == null) {
            Logger.debug("HQPool", "requestMinute valueHolder = null stock_code = " + stock_code);
            requestMinuteData(stock_code, listener, minute_info);
        } else {
            requestMinuteData(stock_code, listener, minute_info);
        }
    }

    public void clear() {
        cache.clear();
    }

    static class MinuteCallback implements NetworkProxy.Listener {
        private NetworkProxy.Listener callback;

        private MinuteCallback(NetworkProxy.Listener callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(ApiAction action, BaseMode result, int status) {
            if (action == ApiAction.GET_MINUTE) {
                // Only a successful result is cached. Any GET_MINUTE result, including a failed or
                // null one, is still forwarded, while results for other actions are not forwarded
                // at all.
                if (result != null && result.error_code == ResultCode.SUCCESS.getCode()) {
                    StockQuote minute_info = (StockQuote) result;
                    QuotePool.getInstance().putCache(minute_info);
                }
                callback.onResult(action, result, status);
            }
        }
    }

}
