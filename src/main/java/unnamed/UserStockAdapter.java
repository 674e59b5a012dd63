/*
 * Shows the user's watch-list stocks as list rows, each drawn by a CUserStockRefreshView fed with
 * the item and its quote from the inherited quotes map, looked up by the item's key. The view type
 * given at construction and the in and out animations are set once per inflated row. Each bound
 * view is kept in a set so reset can stop all its charts.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CUserStockRefreshView;

import java.util.HashSet;
import java.util.Set;

/**
 * 自选股的adapter
 */
public class UserStockAdapter extends QuoteAdapter<UserStockListResponse.UserStockItem> {
    /** 传给 CUserStockRefreshView 的类型 **/
    private int viewType;

    private Set<CUserStockRefreshView> refreshViews = new HashSet<>();

    public UserStockAdapter(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        UserStockHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_user_stock, parent, false);
            holder = new UserStockHolder();
            convertView.setTag(holder);
            holder.stockView = (CUserStockRefreshView) convertView.findViewById(R.id.view_user_stock);
            // Set only on inflation, so reused rows keep it; the value is fixed at construction.
            holder.stockView.setType(viewType);
            // 动画
            holder.stockView.setAnimIn(R.anim.anim_user_stock_in);
            holder.stockView.setAnimOut(R.anim.anim_user_stock_out);
        } else {
            holder = (UserStockHolder) convertView.getTag();
        }

        UserStockListResponse.UserStockItem item = getItems().get(position);
        if (item != null) {
            // The item records its current list position before being handed to the view.
            item.position = position;
            // The quote may be null when none is held for this key; setData receives it as is.
            StockQuote hqItem = quotes.get(item.getKey());
            holder.stockView.setData(item, hqItem);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        } else {
            convertView.setOnClickListener(null);
        }
        refreshViews.add(holder.stockView);
        return convertView;
    }

    @Override
    public void reset() {
        // Stops the charts in every view bound since the last reset, then forgets those views.
        for (CUserStockRefreshView chart : refreshViews) {
            chart.stopAllCharts();
        }
        refreshViews.clear();
    }

    /**
     * 自选股Holder
     */
    class UserStockHolder {
        private CUserStockRefreshView stockView;

        private UserStockHolder() {}
    }
}
