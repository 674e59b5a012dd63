package unnamed;

import com.renvevan.tpm.App;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recently viewed stocks, newest first. The list may hold fewer entries than were added when a
 * code cannot be resolved.
 */
public class StockHistory implements Serializable {
    private List<StockInfo> stockList;

    public StockHistory() {
        stockList = new ArrayList<>();
    }

    private StockInfo fetchStock(String code) {
        return App.getTradeStore().findStock(code);
    }

    /**
     * Position of the entry whose stock code equals code, or -1 when code is null or not in the
     * list.
     */
    private int indexOfStock(String code) {
        if (code == null) return -1;
        for (int i = 0; i < stockList.size(); i++) {
            if (code.equals(stockList.get(i).getStockCode())) {
                return i;
            }
        }
        return -1;
    }

    public List<StockInfo> getStockList() {
        return stockList;
    }

    // Moves the stock to the front, keeping at most 20 entries
    public void addRecent(String code) {
        StockInfo item;
        int index = indexOfStock(code);
        if (index != -1) {
            item = stockList.remove(index);
        } else {
            item = fetchStock(code);
        }
        // A code that is neither listed nor found by the stock manager leaves the order unchanged.
        if (item != null) {
            stockList.add(0, item);
        }
        // Each call adds at most one entry, so dropping the last one keeps the cap.
        if (stockList.size() > 20) {
            stockList.remove(stockList.size() - 1);
        }
    }

    public int getStockCount() {
        return stockList.size();
    }

    public void clear() {
        stockList.clear();
    }
}
