/*
 * Shows a ranking list in which each row has a position number, a trend icon, a nickname, a buy
 * count and a next limit-up percentage. createItemView caches five views in a RankHolder and
 * rebinds them for each position from the item's fields and resource format strings.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;

public class RankAdapter extends BaseListAdapter<RankListResponse.RankItem> {

    public RankAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        RankHolder holder = null;
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_rank, parent, false);
            holder = new RankHolder();
            convertView.setTag(holder);

            holder.noView = (TextView) convertView.findViewById(R.id.tv_no);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.iv_rank);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.buyTimesView = (TextView) convertView.findViewById(R.id.tv_buy_times);
            holder.nextLimitUpView = (TextView) convertView.findViewById(R.id.tv_next_limit_up);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        RankListResponse.RankItem item = getItems().get(position);
        if (item != null) {
            holder.noView.setText(Integer.toString(item.no));

            // rank "down" maps to item_top2, "up" maps to item_top1, and any other value, null
            // included, maps to item_top3. equals is called on the literal, so a null rank does
            // not throw.
            if ("down".equals(item.rank)) {
                holder.rankIcon.setImageResource(R.drawable.item_top2);
            } else if ("up".equals(item.rank)) {
                holder.rankIcon.setImageResource(R.drawable.item_top1);
            } else {
                holder.rankIcon.setImageResource(R.drawable.item_top3);
            }
            holder.nicknameView.setText(item.nick_name);
            // 设置次数
            String timesS = UiHelper.getFormattedString(R.string.fragment_stock_dialog_buy_times_value, new Object[] {
                item.buy_times });
            holder.buyTimesView.setText(timesS);
            // 设置涨幅 橙色
            String limitupS = UiHelper.getFormattedString(R.string.fragment_stock_dialog_next_limit_up_value,
                    new Object[] { MoneyFormatter.formatPercent(item.next_limit_up) });
            // The percent from MoneyFormatter.formatPercent is put into a format string. colorSpan
            // then paints from character index 3 to the end in orangeColor, leaving the first
            // three characters in the view's color. For example, in a 10-character string
            // characters 3 through 9 are orange.
            holder.nextLimitUpView.setText(ColorUtils.colorSpan(limitupS, 3, limitupS.length(),
                    ColorUtils.orangeColor));
        }

        return convertView;
    }

    class RankHolder {

        private TextView noView;
        private ImageView rankIcon;
        private TextView nicknameView;
        private TextView buyTimesView;
        private TextView nextLimitUpView;

        private RankHolder() {}
    }

}
