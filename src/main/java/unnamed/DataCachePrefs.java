/*
 * Caches three response objects as JSON in the "data_cache_prefs" preferences file through
 * PrefsHelper, under one process-wide instance. Each save serializes with putObject and commits at
 * once. Each getter parses back with getObject and returns null when nothing is stored or the
 * stored JSON no longer fits the class.
 */
package unnamed;

import android.content.Context;

public class DataCachePrefs extends PrefsHelper {
    private static DataCachePrefs instance;

    /**
     * Builds the single instance lazily; later calls ignore their context and keep the one from
     * the first call.
     */
    public static DataCachePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new DataCachePrefs(context);
        }
        return instance;
    }

    public void saveWorkDayInfo(WorkDayInfo workDayInfo) {
        this.putObject("work_day_info", workDayInfo);
        this.commit();
    }

    public void saveScrollBuyInfo(BuyScrollInfo buyScrollInfo) {
        this.putObject("scroll_buy_info", buyScrollInfo);
        this.commit();
    }

    public void saveScrollSellInfo(SellScrollInfo sellScrollInfo) {
        this.putObject("scroll_sell_info", sellScrollInfo);
        this.commit();
    }

    public BuyScrollInfo getScrollBuyInfo() {
        return this.getObject("scroll_buy_info", BuyScrollInfo.class);
    }

    public SellScrollInfo getScrollSellInfo() {
        return this.getObject("scroll_sell_info", SellScrollInfo.class);
    }

    public WorkDayInfo getWorkDayInfo() {
        return this.getObject("work_day_info", WorkDayInfo.class);
    }

    private DataCachePrefs(Context context) {
        super(context, "data_cache_prefs");
    }
}
