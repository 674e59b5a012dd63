/*
 * Lists StockInfo search results, showing each name with its code formatted together with its
 * market. The last row swaps the in-row divider for a bottom divider. A tap on a row holding a
 * stock is forwarded with its position to the inherited listener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class StockSearchAdapter extends BaseListAdapter<StockInfo>{

    class ViewHolder{
        private TextView stockName;
        private TextView stockCode;
        private View divider;
        private View bottomDivider;

        private ViewHolder() {}
    }

    public StockSearchAdapter(Context activity) {
        super(activity);
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            // The holder caches both dividers so their visibility can be flipped according to the
            // position.
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_stoch_search, parent, false);
            holder = new ViewHolder();
            holder.stockName = (TextView)convertView.findViewById(R.id.tv_stock_name);
            holder.stockCode = (TextView)convertView.findViewById(R.id.tv_stock_code);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // The last position (size - 1) shows only bottomDivider, and every other row shows only
        // divider. Both are set on each bind because a recycled view may come from another
        // position.
        if(position == getItems().size() - 1){
            holder.divider.setVisibility(View.GONE);
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }else{
            holder.divider.setVisibility(View.VISIBLE);
            holder.bottomDivider.setVisibility(View.GONE);
        }

        // A null entry only removes the click listener.
        StockInfo stockInfo = (StockInfo)getItem(position);
        if(stockInfo != null){
            holder.stockName.setText(stockInfo.getStockName());
            holder.stockCode.setText(AppUtil.formatStockCode(stockInfo.getStockCode(), stockInfo.getMarket()));
            // position is final, so the listener reports the position this row was bound for;
            // while listener is null, the tap does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onItemClick(position);
                    }
                }
            });
        }else{
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
