/*
 * Base for list adapters that keep the latest StockQuote per stock code; updateQuote replaces any
 * earlier quote for that code and redraws the list.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class QuoteAdapter<T extends KeyedMode> extends BaseListAdapter<T> {

    protected Map<String, StockQuote> quotes = new HashMap<String, StockQuote>();

    public QuoteAdapter(Context activity) {
        super(activity);
    }

    public void reset() {

    }

    public void updateQuote(StockQuote quote) {
        quotes.put(quote.stockcode, quote);
        this.notifyDataSetChanged();
    }
}
