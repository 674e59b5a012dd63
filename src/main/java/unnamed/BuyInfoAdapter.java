/*
 * Renders each buy scroll item as a list row with a styled name, a styled description and an
 * optional time, and opens a stock screen when a row that has a stock code is tapped.
 * createItemView splits the item's show_msg list at title_num. Entries before that index build the
 * name text and the rest build the description; each non-blank piece goes through appendMessage,
 * which adds its own color and bold spans. formatTime chooses between a time-of-day label and a
 * month-day-time label, and openStockDetail looks the stock up in the app's trade store before
 * starting the activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;

public class BuyInfoAdapter extends BaseListAdapter<BuyScrollInfo.BuyScrollItem> {

    /**
     * Caches the three text views of an inflated row so that recycled rows skip findViewById; it
     * is stored as the row's tag.
     */
    class ViewHolder {
        private TextView timeText;
        private TextView nameText;
        private TextView descText;

        private ViewHolder() {}
    }

    public BuyInfoAdapter(Context activity) {
        super(activity);
    }

    /**
     * Compares the date strings of now and of time. A different date gets a month-day-time label.
     * A matching date, or a null date string, gets the time of day wrapped in the
     * fragment_home_buy_info_time resource string.
     */
    private String formatTime(long time) {
        String today = DateUtil.formatDate(System.currentTimeMillis());
        String date = DateUtil.formatDate(time);
        String timeValue;
        if ((date != null) && !date.equals(today)) {
            timeValue = DateUtil.formatMonthDayTime(time);
        } else {
            timeValue = activity.getString(R.string
                    .fragment_home_buy_info_time, DateUtil.formatTime(time));
        }
        return timeValue;
    }

    /**
     * Spans cover only the characters just appended, from start (the builder length before the
     * append) to the new end. For example, with 5 characters already present and msg "abc", the
     * spans run from 5 to 8. A parsed color of 0 adds no color span, and bold applies only when
     * thick is exactly 1.
     */
    private void appendMessage(SpannableStringBuilder sb, BuyScrollInfo.BuyMsgStyle style) {
        int start = sb.length();
        sb.append(style.msg);

        int color = ColorUtils.parseColor(style.color);
        if (color != 0) {
            sb.setSpan(new ForegroundColorSpan(color), start, sb.length(), Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (style.thick == 1) {
            sb.setSpan(new StyleSpan(Typeface.BOLD), start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Passes whatever findStock returns for the code as the STOCK extra, together with TYPE 1.
     */
    private void openStockDetail(String stockCode) {
        StockInfo stock = App.getTradeStore().findStock(stockCode);
        Intent intent = new Intent(activity, StockCooperationActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.STOCK", stock);
        intent.putExtra("com.renvevan.tpm.extra.TYPE", 1);
        activity.startActivity(intent);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and tags a new row only when there is no view to recycle; otherwise the holder
        // stored earlier with setTag is reused.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_scroll_buy_info, parent, false);
            holder = new ViewHolder();
            holder.descText = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BuyScrollInfo.BuyScrollItem item = getItems().get(position);
        // A null item or an empty message list goes to the else branch, which clears the texts and
        // the listener so a recycled row shows nothing from its previous item.
        if ((item != null) && !AppUtil.isEmpty(item.show_msg)) {
            SpannableStringBuilder sbName = new SpannableStringBuilder();
            // The loop runs to title_num but also checks the list size. For example, title_num 3
            // with only 2 messages puts both messages in the name and leaves the description
            // empty. Blank messages are skipped.
            for (int i = 0; i < item.title_num; i++) {
                if (i < item.show_msg.size()) {
                    BuyScrollInfo.BuyMsgStyle style = item.show_msg.get(i);
                    if (!StringUtils.isBlank(style.msg)) {
                        appendMessage(sbName, style);
                    }
                }
            }
            holder.nameText.setText(sbName);

            SpannableStringBuilder sbDesc = new SpannableStringBuilder();
            // The description starts at index title_num. If title_num is at or past the list size,
            // this loop does not run and the description stays empty.
            for (int i = item.title_num; i < item.show_msg.size(); i++) {
                BuyScrollInfo.BuyMsgStyle style = item.show_msg.get(i);
                if (!StringUtils.isBlank(style.msg)) {
                    appendMessage(sbDesc, style);
                }
            }
            holder.descText.setText(sbDesc);

            // Only a positive start_time is shown; zero or a negative value hides the time view.
            if (item.start_time > 0) {
                holder.timeText.setText(formatTime(item.start_time));
                holder.timeText.setVisibility(View.VISIBLE);
            } else {
                holder.timeText.setVisibility(View.GONE);
            }
            // The listener is set on every bind, to a new one or to null, because a recycled row
            // would otherwise keep the previous item's listener.
            if (!StringUtils.isBlank(item.stock_code)) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStockDetail(item.stock_code);
                    }
                });
            }else {
                convertView.setOnClickListener(null);
            }
        }else{
            holder.nameText.setText(null);
            holder.descText.setText(null);
            holder.timeText.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }
        return convertView;
    }
}
