/*
 * Lists settlement orders as rows grouped under day headers, and opens a trade detail screen when
 * a row is tapped. createItemView builds or recycles a row through a DistributionHolder and
 * compares the order with the previous one to decide whether it starts a new day. It then styles
 * the row by the order's state and the sign of user_profit, and wires the row to openDetail. The
 * day check in isSameDay and the header text in formatDate both compare DateUtil.formatDate
 * strings rather than raw timestamps. Both format strings are read from resources once, when the
 * adapter is built.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.trade.TradeDetailActivity;

/**
 * 结算记录adapter
 */
public class DistributionAdapter extends BaseListAdapter<SettlementOrders.SettlementOrder> {
    /**
     * 本日订单日期格式
     */
    private String todayFormat = UiHelper.getResString(
            R.string.fragment_distribution_time_format_today);
    /**
     * 非本日订单日期格式
     */
    private String otherDayFormat = UiHelper.getResString(
            R.string.fragment_distribution_time_format_not_today);
    /**
     * 是否展示底部提示文字
     */
    private boolean showBottomTips = true;

    public DistributionAdapter(Context context) {
        super(context);
    }

    /**
     * 格式化日期
     *
     * @param date 日期数据
     * @return 格式化后的日期
     */
    private String formatDate(long date) {
        // For today the fixed todayFormat text is returned unchanged. Any other day uses
        // otherDayFormat as the pattern handed to DateUtil.formatTime.
        if (DateUtil.formatDate(date).equals(DateUtil.formatDate(System.currentTimeMillis())))
            return todayFormat;
        else
            return DateUtil.formatTime(date, otherDayFormat);
    }

    /**
     * 跳转至结算详情界面
     *
     * @param item 当前订单
     */
    private void openDetail(SettlementOrders.SettlementOrder item) {
        // Opens TradeDetailActivity for this order, passing its id and p_type as extras under the
        // ID and TYPE keys.
        Intent intent = new Intent(activity, TradeDetailActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.ID", item.id);
        intent.putExtra("com.renvevan.tpm.extra.TYPE", item.p_type);
        activity.startActivity(intent);
    }

    /**
     * 是否为同一天
     *
     * @param date1 日期1
     * @param date2 日期2
     * @return true是同一天，否则false
     */
    private boolean isSameDay(long date1, long date2) {
        // Two timestamps count as one day when DateUtil.formatDate prints them to equal strings.
        // This is the same rule formatDate uses, so hidden headers and the today label agree.
        return DateUtil.formatDate(date1).equals(DateUtil.formatDate(date2));
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        DistributionHolder holder = null;
        // The layout is inflated and every view looked up only once per row view; the holder kept
        // in the tag lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_distrubution, parent, false);
            holder = new DistributionHolder();
            convertView.setTag(holder);

            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.distributionView = convertView.findViewById(R.id.view_distribution);
            holder.subTypeIcon = (ImageView) convertView.findViewById(R.id.iv_stock_sub_type);
            holder.stockNameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
            holder.stockAmountView = (TextView) convertView.findViewById(R.id.tv_stock_amount);
            holder.tradeFinishView = (TextView) convertView.findViewById(R.id.tv_trade_finish);
            holder.tradeFundView = (TextView) convertView.findViewById(R.id.tv_trade_fund);
            holder.profitOrLossView = (TextView) convertView.findViewById(R.id.tv_profit_or_loss);
            holder.distributionOrPaymentView = (TextView) convertView
                    .findViewById(R.id.tv_distribution_or_payment);
            holder.distributionOrPaymentStrView = (TextView) convertView
                    .findViewById(R.id.tv_distribution_or_payment_str);
            holder.bottomTipsView = convertView.findViewById(R.id.view_bottom_tips);
        } else {
            holder = (DistributionHolder) convertView.getTag();
        }

        final SettlementOrders.SettlementOrder item = getItems().get(position);
        if (item != null) {
            // The first row always gets a date header because there is no earlier order to compare
            // against.
            if (position == 0) {
                holder.dateView.setText(formatDate(item.settle_time));
                holder.dateView.setVisibility(View.VISIBLE);
            } else {
                // Later rows hide the header when the previous order settled on the same day. For
                // example, a morning order and an afternoon order from one day show a header only
                // above the first. A null previous item forces the header to show.
                SettlementOrders.SettlementOrder preItem = getItems().get(position - 1);
                if (preItem != null && isSameDay(item.settle_time, preItem.settle_time)) {
                    holder.dateView.setVisibility(View.GONE);
                } else {
                    holder.dateView.setText(formatDate(item.settle_time));
                    holder.dateView.setVisibility(View.VISIBLE);
                }
            }

            // 设置名称，数量，金额
            holder.stockNameView.setText(item.stock_name);
            holder.stockAmountView.setText(UiHelper.formatAmount(item.stock_amount));
            // fund is narrowed to int before formatting, so any fractional part is truncated.
            holder.tradeFundView.setText(UiHelper.formatTradeFund((int) item.fund));

            // State 7 draws the row in the muted textColor with the _d icon variants and shows the
            // finished label. Every other state uses titleColor and the plain icons, and hides
            // that label. Only sub_type 0 and 5 pick an icon.
            if (item.state == 7) {// 已完成
                if (item.sub_type == 0) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t1_d);
                } else if (item.sub_type == 5) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t5_d);
                }
                holder.stockNameView.setTextColor(ColorUtils.textColor);
                holder.stockAmountView.setTextColor(ColorUtils.textColor);
                holder.tradeFundView.setTextColor(ColorUtils.textColor);
                holder.tradeFinishView.setVisibility(View.VISIBLE);
            } else {
                if (item.sub_type == 0) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
                } else if (item.sub_type == 5) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
                }
                holder.stockNameView.setTextColor(ColorUtils.titleColor);
                holder.stockAmountView.setTextColor(ColorUtils.titleColor);
                holder.tradeFundView.setTextColor(ColorUtils.titleColor);
                holder.tradeFinishView.setVisibility(View.GONE);
            }

            // States 7 and 12 show the default placeholder for both profit figures and label the
            // second one as profit distribution. Other states print profit and user_profit, and
            // color user_profit through ColorUtils.colorForChange.
            if (item.state == 7
                    || item.state == 12) {
                holder.profitOrLossView.setText(R.string.default_value);
                holder.profitOrLossView.setTextColor(ColorUtils.textColor);
                holder.distributionOrPaymentView.setText(R.string.default_value);
                holder.distributionOrPaymentView.setTextColor(ColorUtils.textColor);
                holder.distributionOrPaymentStrView
                        .setText(R.string.fragment_distribution_profit_distribution);
            } else {
                holder.profitOrLossView.setText(MoneyFormatter.formatMoney(item.profit));
                holder.profitOrLossView.setTextColor(ColorUtils.titleColor);
                holder.distributionOrPaymentView.setText(MoneyFormatter.formatMoney(item.user_profit));
                holder.distributionOrPaymentView
                        .setTextColor(ColorUtils.colorForChange(item.user_profit));
                // A user_profit of exactly zero is labelled as a distribution, not a loss payment.
                if (item.user_profit >= 0) {
                    holder.distributionOrPaymentStrView
                            .setText(R.string.fragment_distribution_profit_distribution);
                } else {
                    holder.distributionOrPaymentStrView
                            .setText(R.string.fragment_distribution_loss_payment);
                }
            }

            // The listener is rebuilt on every bind so a recycled row opens the order it now
            // shows. A null item clears it, so the row opens nothing.
            holder.distributionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDetail(item);
                }
            });
        } else {
            holder.distributionView.setOnClickListener(null);
        }

        // The bottom tips view can appear only on the last row, depending on showBottomTips. Every
        // other row hides it so recycled views do not carry it over.
        if (!showBottomTips && position == (getCount() - 1)) {
            holder.bottomTipsView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomTipsView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The flag is read during binding, so it affects only rows bound after this call.
     */
    public void setShowBottomTips(boolean showBottomTips) {
        this.showBottomTips = showBottomTips;
    }

    class DistributionHolder {
        private TextView dateView;
        private View distributionView;
        private ImageView subTypeIcon;
        private TextView stockNameView;
        private TextView stockAmountView;
        private TextView tradeFinishView;
        private TextView tradeFundView;
        private TextView profitOrLossView;
        private TextView distributionOrPaymentView;
        private TextView distributionOrPaymentStrView;
        private View bottomTipsView;

        private DistributionHolder() {}
    }
}
