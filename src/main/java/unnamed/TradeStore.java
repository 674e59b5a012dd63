/*
 * A single shared store wraps one StockDbHelper. The first getInstance call builds it and opens
 * the database for reading, and later calls return the same object regardless of the context
 * passed. Its search, lookup and save methods pass straight through to the helper.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public class TradeStore {

    private static TradeStore instance;

    public static TradeStore getInstance(Context context) {
        if (instance == null) {
            instance = new TradeStore(context);
            instance.openDatabase();
        }
        return instance;
    }

    private StockDbHelper store;

    private TradeStore(Context context) {
        this.store = new StockDbHelper(context);
    }

    private void openDatabase() {
        store.getReadableDatabase();
    }

    public List<StockInfo> findStocks(String keyword) {
        return store.findStocks(keyword);
    }

    public void save(final StockRecord r) {
        store.save(r);
    }

    public StockInfo findStock(String code) {
        return store.findStock(code);
    }
}
