/*
 * Lists finished items with fund, settlement label, state name, stock, discount text and start
 * time. createItemView caches six TextViews in a HistoryHolder and rebinds them for each position.
 * The start time is shortened through formatShortDate, and three fields are colored by state.
 * formatShortDate takes the current year from the Calendar captured when the adapter is
 * constructed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.R;

import java.util.Calendar;

public class HistoryAdapter extends BaseListAdapter<FinishListResponse.FinishItem> {

    private Calendar calendar = Calendar.getInstance();

    public HistoryAdapter(Context context) {
        super(context);
    }

    /**
     * When the formatted time is longer than six characters and its first four characters parse to
     * the calendar's year, the first five characters are dropped. That removes the year and the
     * character after it. Shorter strings, and times from other years, are returned whole.
     */
    private String formatShortDate(long date) {
        String formattedDate = DateUtil.formatDateTime(date);
        if (formattedDate.length() > 6) {
            if (calendar.get(Calendar.YEAR) == StringUtils.toIntSafe(formattedDate.substring(0, 4)))
                return formattedDate.substring(5);
        }

        return formattedDate;
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_history_record, parent, false);
            holder = new HistoryHolder();
            convertView.setTag(holder);
            holder.tradeFundView = (TextView) convertView.findViewById(R.id.tv_trade_fund);
            holder.holdTimeView = (TextView) convertView.findViewById(R.id.tv_hold_time);
            holder.cooperationStatusView = (TextView) convertView.findViewById(R.id.tv_cooperation_status);
            holder.tradeStockView = (TextView) convertView.findViewById(R.id.tv_trade_stock);
            holder.gainOrLossView = (TextView) convertView.findViewById(R.id.tv_gain_or_loss);
            holder.cooperationTimeView = (TextView) convertView.findViewById(R.id.tv_cooperation_time);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }

        FinishListResponse.FinishItem item = getItems().get(position);
        if (item != null) {
            // fund is narrowed to int before formatting, dropping any fractional part.
            holder.tradeFundView.setText(UiHelper.formatTradeFund((int) item.fund));
            holder.holdTimeView.setText(AppUtil.settlementLabel(item.sub_type));
            holder.cooperationStatusView.setText(item.state_name);
            holder.tradeStockView.setText(item.stock_name);
            holder.gainOrLossView.setText(item.getDiscountText());
            holder.cooperationTimeView.setText(formatShortDate(item.start_time));

            // State 1 uses titleColor for the fund, settlement label and status; every other state
            // uses textColor. The color is set on every bind so recycled rows do not keep an old
            // state's color.
            int color = ColorUtils.textColor;
            if (item.state == 1) {
                color = ColorUtils.titleColor;
            }
            holder.tradeFundView.setTextColor(color);
            holder.holdTimeView.setTextColor(color);
            holder.cooperationStatusView.setTextColor(color);
        }
        return convertView;
    }

    class HistoryHolder {

        private TextView tradeFundView;
        private TextView holdTimeView;
        private TextView cooperationStatusView;
        private TextView tradeStockView;
        private TextView gainOrLossView;
        private TextView cooperationTimeView;

        private HistoryHolder() {}
    }
}
