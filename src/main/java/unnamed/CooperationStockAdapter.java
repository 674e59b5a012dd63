/*
 * Shows cooperation stocks as list rows with name, formatted code, a small minute chart, and
 * price, change and change ratio taken from quote data in the inherited quotes map keyed by stock
 * code. Rows use the view-holder pattern: views are looked up once when a row is inflated and
 * reused through the tag. Every bound chart is started pulsing and remembered in a set so reset
 * can stop them all and forget them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.chart.MinuteChartSmall;

import java.util.HashSet;
import java.util.Set;

/**
 * 合作股票的adapter
 */
public class CooperationStockAdapter extends QuoteAdapter<StockInfo> {
    /**
     * A set, so a chart rebound through a recycled row is kept only once.
     */
    private Set<MinuteChartSmall> smallCharts = new HashSet<>();

    public CooperationStockAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(final int position, View convertView, ViewGroup parent) {
        CooperationStockHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_cooperation_stock, parent, false);
            holder = new CooperationStockHolder();
            convertView.setTag(holder);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_stock_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_stock_code);
            holder.minuteChart = (MinuteChartSmall) convertView.findViewById(R.id.minute_chart_small);
            convertView.findViewById(R.id.view_hq).setVisibility(View.VISIBLE);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.diffText = (TextView) convertView.findViewById(R.id.tv_diff);
            holder.diffRatioText = (TextView) convertView.findViewById(R.id.tv_diff_ratio);
            // 新的字体
            Typeface typeface = UiHelper.getTypeface();
            // The typeface is applied only when a row is first inflated; recycled rows keep it,
            // and a null typeface leaves the layout's default.
            if (typeface != null) {
                holder.priceText.setTypeface(typeface);
                holder.diffText.setTypeface(typeface);
                holder.diffRatioText.setTypeface(typeface);
            }

        } else {
            holder = (CooperationStockHolder) convertView.getTag();
        }

        // Relies on items being non-null here, which holds because getCount returns zero for a
        // null list.
        StockInfo item = getItems().get(position);
        if (item != null) {
            holder.nameText.setText(item.getStockName());
            holder.codeText.setText(AppUtil.formatStockCode(item.getStockCode(), item.getMarket()));
            StockQuote hqItem = quotes.get(item.getStockCode());
            if (hqItem != null) {
                holder.minuteChart.setMinuteInfo(hqItem);
                // 如果停牌,价格部分显示默认值
                if (hqItem.New > 0 && hqItem.Yclose > 0) {
                    holder.priceText.setText(MoneyFormatter.formatMoney(hqItem.New));
                    // For example, New 10.5 and Yclose 10 give diff 0.5 and ratio 0.05, shown with
                    // the gain background; a diff of exactly zero also counts as a gain. Both
                    // prices must be positive, so the ratio never divides by zero.
                    float diff = hqItem.New - hqItem.Yclose;
                    if (diff >= 0) {
                        holder.priceText.setBackgroundResource(R.drawable.btn_stock_gain_bg);
                    } else {
                        holder.priceText.setBackgroundResource(R.drawable.btn_stock_loss_bg);
                    }
                    holder.diffText.setText(MoneyFormatter.formatSigned(diff));
                    holder.diffRatioText.setText(MoneyFormatter.formatSignedPercent(diff / hqItem.Yclose));
                } else {
                    holder.priceText.setText(R.string.default_value);
                    holder.priceText.setBackgroundResource(R.drawable.btn_stock_stop_bg);
                    holder.diffText.setText(R.string.default_value);
                    holder.diffRatioText.setText(R.string.default_value);
                }
            } else {
                // 没有行情数据显示默认
                holder.minuteChart.clearData();
                holder.priceText.setText(R.string.default_value);
                holder.priceText.setBackgroundResource(R.drawable.btn_stock_stop_bg);
                holder.diffText.setText(R.string.default_value);
                holder.diffRatioText.setText(R.string.default_value);
            }

            // The listener is set again on every bind because a recycled row may now show another
            // position; the captured position is the one bound here.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        } else {
            // Clears any listener left from the row's previous use.
            convertView.setOnClickListener(null);
        }
        // Runs for every bound row, even when the item is null.
        holder.minuteChart.startPulse();
        smallCharts.add(holder.minuteChart);
        return convertView;
    }

    @Override
    public void reset() {
        // Stops every chart bound since the last reset, then empties the set.
        for (MinuteChartSmall chart : smallCharts) {
            chart.stopPulse();
        }
        smallCharts.clear();
    }

    class CooperationStockHolder {
        private TextView nameText;
        private TextView codeText;
        private MinuteChartSmall minuteChart;
        private TextView priceText;
        private TextView diffText;
        private TextView diffRatioText;

        private CooperationStockHolder() {}
    }
}
