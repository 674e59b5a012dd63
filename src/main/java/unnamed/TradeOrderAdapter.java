/*
 * Binds trade operation records to list rows using two lookup tables that callers fill separately:
 * order statuses keyed by record id and quote snapshots keyed by stock code. createItemView finds
 * the status for each record. State 7 gets the dimmed failed layout; any other state gets the
 * quote layout. It then resets every status view and turns on those its state needs. setSnapshots
 * and setOrderStatuses merge new entries and redraw the list, and the three dialog setters supply
 * the dialogs that a row's buy, sell and quote taps open.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.R;
import com.renvevan.tpm.activity.trade.TradeDetailActivity;

import java.util.HashMap;
import java.util.Map;

public class TradeOrderAdapter extends BaseListAdapter<OperateList.OperateRecord>{

    /**
     * Keyed by the status id string, while rows look entries up with Long.toString(record.id), so
     * a status matches a record only when its id is the decimal form of that record id.
     */
    private Map<String, OrderStatusList.OrderStatus> orderStatuses = new HashMap<String, OrderStatusList.OrderStatus>();
    /**
     * Latest quote per stock code; bindHq reads it for states 1, 2, 12 and 13.
     */
    private Map<String, QuoteList.QuoteItem> snapshots = new HashMap<String, QuoteList.QuoteItem>();

    /**
     * Supplied through the setters at the end of the class; row taps reach these dialogs only
     * through the show methods below.
     */
    private TradeOrderDialog buyDialog;
    private SellOrderDialog sellDialog;
    private QuoteDialog quoteDialog;

    /**
     * Date patterns read from resources once, in the constructor. formatTime uses todayFormat for
     * times on today's date and otherDayFormat for any other date.
     */
    private String todayFormat;
    private String otherDayFormat;

    /**
     * Holds every view of a trade row plus that row's own refresh animation, loaded once per
     * inflated row so rows do not share one Animation instance.
     */
    class ViewHolder{
        private TextView dateText;
        private ImageView subTypeIcon;
        private TextView stockName;
        private TextView stockAmount;
        private ImageView refreshIcon;
        private TextView priceText;
        private TextView diffRatioText;
        private TextView buyFailTitle;

        private TextView tradeFund;
        private TextView profitText;
        private TextView buyOrderText;
        private TextView sellOrderText;
        private TextView buySellPrice;
        private TextView waitText;
        private TextView buyFailText;
        private TextView buySellPriceLabel;
        private TextView lastHomeTime;
        private TextView clearType;

        private View emptySpace;
        private View hqView;
        private View orderView;

        private Animation refreshAnimation;

        private ViewHolder() {}
    }

    public TradeOrderAdapter(Context activity) {
        super(activity);
        todayFormat = UiHelper.getResString(R.string.fragment_trade_time_format_today);
        otherDayFormat = UiHelper.getResString(R.string.fragment_trade_time_format_not_today);
    }

    /**
     * Returns null when no status with this id has been received yet.
     */
    private OrderStatusList.OrderStatus findOrderStatus(String orderId) {
        return orderStatuses.get(orderId);
    }

    /**
     * When the date string of time equals today's, todayFormat is used; any other date uses
     * otherDayFormat.
     */
    private String formatTime(long time) {
        String today = DateUtil.formatDate(System.currentTimeMillis());
        String date = DateUtil.formatDate(time);
        String timeValue;
        if (date.equals(today)) {
            timeValue = DateUtil.formatTime(time, todayFormat);
        } else {
            timeValue = DateUtil.formatTime(time, otherDayFormat);
        }
        return timeValue;
    }

    /**
     * Does nothing until a buy dialog has been set. The same holds for the sell and stock
     * dialogs below.
     */
    private void showBuyDialog(long recordId, String stockCode, int fund, int stockAmount) {
        if (buyDialog != null) {
            buyDialog.showCancelableOrderDialog(recordId, stockCode, fund, stockAmount, R.string.trade_buy_order_dialog_title);
        }
    }

    private void showSellDialog(long recordId, String stockCode, int fund, int stockAmount, OrderStatusList.OrderStatus status) {
        if (sellDialog != null) {
            sellDialog.show(recordId, stockCode, fund, stockAmount, status);
        }
    }

    private void openStockHq(String stockName, String stockCode) {
        if (quoteDialog != null) {
            quoteDialog.show(stockName, stockCode);
        }
    }

    /**
     * Puts the quote area into its placeholder state: the refresh icon is hidden, and the price
     * and change ratio show the default text in the plain text color.
     */
    private void clearPrice(ViewHolder holder) {
        holder.refreshIcon.setVisibility(View.GONE);
        holder.priceText.setText(R.string.default_value);
        holder.priceText.setTextColor(ColorUtils.textColor);
        holder.diffRatioText.setText(R.string.default_value);
        holder.diffRatioText.setTextColor(ColorUtils.textColor);
    }

    /**
     * Needs both prices to be positive, otherwise it falls back to clearPrice, which also keeps
     * prePrice from being a divisor of zero. The ratio is relative to prePrice: a current price of
     * 10.5 against 10.0 gives 0.05, shown as a signed percent. The up icon is used when cur >=
     * pre, so an unchanged price also shows it. The animation restarts on every bind.
     */
    private void bindPrice(ViewHolder holder, float curPrice, float prePrice) {
        if ((curPrice > 0) && (prePrice > 0)) {
            int color = ColorUtils.colorForCompare(curPrice, prePrice);
            holder.priceText.setText(MoneyFormatter.formatMoney(curPrice));
            holder.priceText.setTextColor(color);
            float diffRatio = (curPrice - prePrice) / prePrice;
            holder.diffRatioText.setText(MoneyFormatter.formatSignedPercent(diffRatio));
            holder.diffRatioText.setTextColor(color);
            if (curPrice >= prePrice) {
                holder.refreshIcon.setImageResource(R.drawable.item_refresh_up);
            } else {
                holder.refreshIcon.setImageResource(R.drawable.item_refresh_down);
            }
            holder.refreshIcon.setVisibility(View.VISIBLE);
            holder.refreshIcon.startAnimation(holder.refreshAnimation);
        } else {
            clearPrice(holder);
        }
    }

    /**
     * The buy order text also serves as the tap target that opens the buy dialog.
     */
    private void bindBuyOrder(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.buyOrderText.setVisibility(View.VISIBLE);
        holder.buyOrderText.setText(status.state_name);
    }

    /**
     * Picks the price source by state. States 1, 2, 12 and 13 read the snapshot for stockCode,
     * while states 3 and 11 use the status's own cur_price and y_close. Any other state, or a
     * missing status, shows placeholders.
     */
    private void bindHq(ViewHolder holder, OrderStatusList.OrderStatus status, String stockCode) {
        if (status == null) {
            clearPrice(holder);
            return;
        }
        if ((status.state == 1) || (status.state == 2)
                || (status.state == 12) || (status.state == 13)) {
            // these states show the latest quote snapshot of the stock
            QuoteList.QuoteItem stock = snapshots.get(stockCode);
            if (stock != null) {
                bindPrice(holder, stock.New, stock.YClose);
            } else {
                clearPrice(holder);
            }
        } else if ((status.state == 3) || (status.state == 11)) {
            bindPrice(holder, status.cur_price, status.y_close);
        } else {
            clearPrice(holder);
        }
    }

    /**
     * Used for state 11. The profit is colored by its sign, and the status name goes on the sell
     * order text that opens the sell dialog. The last home time is only ever turned on here, never
     * hidden, so this relies on resetStatusViews having run first.
     */
    private void bindProfit(ViewHolder holder, boolean showHomeTime, OrderStatusList.OrderStatus status) {
        holder.profitText.setText(MoneyFormatter.formatMoney(status.profit));
        holder.profitText.setTextColor(ColorUtils.colorForChange(status.profit));
        holder.sellOrderText.setVisibility(View.VISIBLE);
        holder.sellOrderText.setText(status.state_name);
        if (showHomeTime) {
            holder.lastHomeTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the detail screen with the record's id and p_type as extras.
     */
    private void openTradeDetail(OperateList.OperateRecord record) {
        Intent intent = new Intent(activity, TradeDetailActivity.class);
        intent.putExtra("com.renvevan.tpm.extra.ID", record.id);
        intent.putExtra("com.renvevan.tpm.extra.TYPE", record.p_type);
        activity.startActivity(intent);
    }

    /**
     * Hides every state-specific view and restores the profit placeholder. createItemView calls
     * this before the state's bind method because those methods only turn views on; without the
     * reset, a recycled row would keep views from its previous state.
     */
    private void resetStatusViews(ViewHolder holder){
        holder.profitText.setText(R.string.default_value);
        holder.profitText.setTextColor(ColorUtils.textColor);
        holder.buyOrderText.setVisibility(View.GONE);
        holder.sellOrderText.setVisibility(View.GONE);
        holder.buySellPrice.setVisibility(View.GONE);
        holder.waitText.setVisibility(View.GONE);
        holder.buyFailText.setVisibility(View.GONE);
        holder.buySellPriceLabel.setVisibility(View.GONE);
        holder.lastHomeTime.setVisibility(View.GONE);
        holder.clearType.setVisibility(View.GONE);
    }

    /**
     * State 2: profit stays as a placeholder, the status name shows as the wait text, and the
     * label reads as the buy price.
     */
    private void bindWait(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.profitText.setText(R.string.default_value);
        holder.profitText.setTextColor(ColorUtils.textColor);
        holder.waitText.setVisibility(View.VISIBLE);
        holder.waitText.setText(status.state_name);
        holder.buySellPriceLabel.setText(R.string.fragment_trade_buy_price);
        holder.buySellPriceLabel.setVisibility(View.VISIBLE);
    }

    /**
     * State 3: shows the profit colored by sign and the average buy deal price under the buy price
     * label.
     */
    private void bindBought(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.profitText.setText(MoneyFormatter.formatMoney(status.profit));
        holder.profitText.setTextColor(ColorUtils.colorForChange(status.profit));
        holder.buySellPrice.setText(MoneyFormatter.formatMoney(status.buy_deal_price_avg));
        holder.buySellPrice.setVisibility(View.VISIBLE);
        holder.buySellPriceLabel.setText(R.string.fragment_trade_buy_price);
        holder.buySellPriceLabel.setVisibility(View.VISIBLE);
    }

    /**
     * State 7: profit placeholder, with the status name shown as the buy failure text.
     */
    private void bindBuyFail(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.profitText.setText(R.string.default_value);
        holder.profitText.setTextColor(ColorUtils.textColor);
        holder.buyFailText.setText(status.state_name);
        holder.buyFailText.setVisibility(View.VISIBLE);
        holder.buySellPriceLabel.setText(R.string.fragment_trade_buy_price);
        holder.buySellPriceLabel.setVisibility(View.VISIBLE);
    }

    /**
     * State 12: keeps the profit placeholder left by resetStatusViews and labels the price as the
     * sell price.
     */
    private void bindSellWait(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.waitText.setVisibility(View.VISIBLE);
        holder.waitText.setText(status.state_name);
        holder.buySellPriceLabel.setText(R.string.fragment_trade_sell_price);
        holder.buySellPriceLabel.setVisibility(View.VISIBLE);
    }

    /**
     * State 13: shows the profit and the average sell deal price; the clear type label appears
     * only when clear_type is not 1.
     */
    private void bindSold(ViewHolder holder, OrderStatusList.OrderStatus status) {
        holder.profitText.setText(MoneyFormatter.formatMoney(status.profit));
        holder.profitText.setTextColor(ColorUtils.colorForChange(status.profit));
        holder.buySellPrice.setText(MoneyFormatter.formatMoney(status.sell_deal_price_avg));
        holder.buySellPrice.setVisibility(View.VISIBLE);
        holder.buySellPriceLabel.setText(R.string.fragment_trade_sell_price);
        holder.buySellPriceLabel.setVisibility(View.VISIBLE);
        if (status.clear_type != 1) {
            holder.clearType.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, tagged and has all its views cached, its animation loaded and the
        // optional typeface applied to the price fields, all once. Recycled rows get all of this
        // back through the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_item_trade_order, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.emptySpace = convertView.findViewById(R.id.view_empty_space);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.orderView = convertView.findViewById(R.id.view_trade_order);
            holder.subTypeIcon = (ImageView) convertView.findViewById(R.id.iv_stock_sub_type);
            holder.stockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
            holder.stockAmount = (TextView) convertView.findViewById(R.id.tv_stock_amount);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.diffRatioText = (TextView) convertView.findViewById(R.id.tv_diff_ratio);
            holder.hqView = convertView.findViewById(R.id.view_stock_hq);
            holder.refreshIcon = (ImageView) convertView.findViewById(R.id.iv_hq_refresh);
            holder.buyFailTitle = (TextView) convertView.findViewById(R.id.tv_buy_fail_title);

            holder.tradeFund = (TextView) convertView.findViewById(R.id.tv_trade_fund);
            holder.profitText = (TextView) convertView.findViewById(R.id.tv_profit_or_loss);
            holder.buyOrderText = (TextView) convertView.findViewById(R.id.tv_buy_order);
            holder.sellOrderText = (TextView) convertView.findViewById(R.id.tv_sell_order);
            holder.buySellPrice = (TextView) convertView.findViewById(R.id.tv_buy_sell_price);
            holder.waitText = (TextView) convertView.findViewById(R.id.tv_wait);
            holder.buyFailText = (TextView) convertView.findViewById(R.id.tv_buy_fail);
            holder.buySellPriceLabel = (TextView) convertView.findViewById(R.id.tv_buy_sell_price_str);
            holder.lastHomeTime = (TextView)convertView.findViewById(R.id.tv_last_home_time);
            holder.clearType = (TextView)convertView.findViewById(R.id.tv_clear_type);

            holder.refreshAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_hq_refresh);

            Typeface typeface = UiHelper.getTypeface();
            if (typeface != null) {
                holder.priceText.setTypeface(typeface);
                holder.diffRatioText.setTypeface(typeface);
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the top spacer; both cases are set because of recycling.
        if (position == 0) {
            holder.emptySpace.setVisibility(View.VISIBLE);
        } else {
            holder.emptySpace.setVisibility(View.GONE);
        }
        final OperateList.OperateRecord record = getItems().get(position);
        if (record != null) {
            holder.dateText.setText(formatTime(record.start_time));
            // The status may be null until setOrderStatuses has delivered one for this id. Then no
            // state binding happens and bindHq shows placeholders.
            OrderStatusList.OrderStatus status = findOrderStatus(Long.toString(record.id));
            // State 7 rows use the dimmed icons, hide the quote area, show the failed title and
            // use the plain text color. Every other row uses the normal icons and title color and
            // binds the quote area.
            if ((status != null) && (status.state == 7)) {
                // Only sub_type 0 and 5 set an icon; for other values the image view is left as it
                // was.
                if (record.sub_type == 0) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t1_d);
                } else if (record.sub_type == 5) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t5_d);
                }
                holder.hqView.setVisibility(View.GONE);
                holder.buyFailTitle.setVisibility(View.VISIBLE);
                holder.stockName.setTextColor(ColorUtils.textColor);
                holder.stockAmount.setTextColor(ColorUtils.textColor);
                holder.tradeFund.setTextColor(ColorUtils.textColor);
            } else {
                if (record.sub_type == 0) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t1);
                } else if (record.sub_type == 5) {
                    holder.subTypeIcon.setImageResource(R.drawable.icon_t5);
                }
                holder.hqView.setVisibility(View.VISIBLE);
                holder.buyFailTitle.setVisibility(View.GONE);
                holder.stockName.setTextColor(ColorUtils.titleColor);
                holder.stockAmount.setTextColor(ColorUtils.titleColor);
                holder.tradeFund.setTextColor(ColorUtils.titleColor);
                bindHq(holder, status, record.code);
            }
            holder.stockName.setText(record.stock_name);
            holder.stockAmount.setText(UiHelper.formatAmount(record.stock_amount));
            holder.tradeFund.setText(UiHelper.formatTradeFund(record.fund));
            resetStatusViews(holder);
            if (status != null) {
                if (status.state == 1) {
                    bindBuyOrder(holder, status);
                } else if (status.state == 2) {
                    bindWait(holder, status);
                } else if (status.state == 3) {
                    bindBought(holder, status);
                } else if (status.state == 7) {
                    bindBuyFail(holder, status);
                } else if (status.state == 11) {
                    // The last home time is shown only when day_flag is 1 or less.
                    boolean showTime = (record.day_flag > 1) ? false : true;
                    bindProfit(holder, showTime, status);
                } else if (status.state == 12) {
                    bindSellWait(holder, status);
                } else if (status.state == 13) {
                    bindSold(holder, status);
                }
            }
            // The listeners are rebuilt on each bind so that they capture this row's record.
            holder.orderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTradeDetail(record);
                }
            });
            holder.hqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStockHq(record.stock_name, record.code);
                }
            });
            holder.buyOrderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is looked up again at tap time because the map may have changed
                    // since the row was bound; the tap is ignored if no status exists.
                    OrderStatusList.OrderStatus status = findOrderStatus(Long.toString(record.id));
                    if (status != null) {
                        showBuyDialog(record.id, record.code, record.fund, record.stock_amount);
                    }
                }
            });
            holder.sellOrderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderStatusList.OrderStatus status = findOrderStatus(Long.toString(record.id));
                    if (status != null) {
                        showSellDialog(record.id, record.code, record.fund, record.stock_amount, status);
                    }
                }
            });
        } else {
            // A null record only detaches the four listeners.
            holder.orderView.setOnClickListener(null);
            holder.hqView.setOnClickListener(null);
            holder.buyOrderText.setOnClickListener(null);
            holder.sellOrderText.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Merges incoming quotes over existing ones by stock code, so codes missing from this batch
     * keep their old snapshot. Only a records list that AppUtil.isEmpty reports as empty clears
     * the whole map. Either way the list is redrawn.
     */
    public void setSnapshots(QuoteList ql) {
        if (!AppUtil.isEmpty(ql.records)) {
            for (QuoteList.QuoteItem q : ql.records) {
                snapshots.put(q.stockcode, q);
            }
        } else {
            snapshots.clear();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Same merge rule as setSnapshots, keyed by status id; an empty batch drops every status, so
     * rows fall back to placeholders.
     */
    public void setOrderStatuses(OrderStatusList qs) {
        if (!AppUtil.isEmpty(qs.records)) {
            for (OrderStatusList.OrderStatus q : qs.records) {
                orderStatuses.put(q.id, q);
            }
        } else {
            orderStatuses.clear();
        }
        this.notifyDataSetChanged();
    }

    public void setBuyDialog(TradeOrderDialog dialog) {
        this.buyDialog = dialog;
    }

    public void setSellDialog(SellOrderDialog dialog) {
        this.sellDialog = dialog;
    }

    public void setQuoteDialog(QuoteDialog dialog) {
        this.quoteDialog = dialog;
    }

}
