/*
 * Two dialogs for selling one order. show stores the order id and fills a confirmation dialog from
 * the stock store and the position's profit and price. On Confirm it notifies the caller and sends
 * a sell request whose reply goes to the caller's listener. start then opens a separate waiting
 * dialog and a 15-second countdown, and every tick polls the order status. A success reply
 * switches that dialog to the success view and closes it after 2 seconds; the end of the countdown
 * switches it to the failure view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;

/**
 * show() opens the sell confirmation. start() opens a waiting dialog that polls the order status
 * on each countdown tick until it sees success or the countdown ends.
 */
public class SellOrderDialog {

    /**
     * Read at click time by the Confirm callback and on every poll, so show must set it before
     * start is called.
     */
    private long orderId;

    /**
     * Assigned by show from the confirmation dialog before updateProfit writes to them.
     */
    private TextView profitView;
    private TextView profitRateView;
    private TextView currentPriceView;
    private TextView diffRatioView;

    private Context context;
    /**
     * The waiting dialog from start, not the confirmation dialog. showSuccess, showFailure and the
     * tick listener look up views in it, so they need start to have run.
     */
    private TipsDialog dialog;
    /**
     * Receives the reply to the sell request sent on Confirm.
     */
    private NetworkProxy.Listener orderListener;
    /**
     * Whichever frame animation is running now: first the waiting one, then the success one; null
     * once stopped.
     */
    private AnimationDrawable animation;
    /**
     * Non-null only while waiting. stopCountdown clears it, and onOrderStatus treats null as the
     * end of the wait.
     */
    private Countdown countdown;

    private OrderDialogListener listener;

    public SellOrderDialog(Context context, NetworkProxy.Listener orderListener, OrderDialogListener listener) {
        this.context = context;
        this.orderListener = orderListener;
        this.listener = listener;
    }

    private void updateProfit(OrderStatusList.OrderStatus position) {
        if (position != null) {
            // One color, chosen from the profit, is used for both the amount and the rate.
            int colorValue = ColorUtils.colorForChange(position.profit);
            profitView.setText(MoneyFormatter.formatMoney(position.profit));
            profitView.setTextColor(colorValue);
            profitRateView.setText(MoneyFormatter.formatSignedPercent(position.profit_rate));
            profitRateView.setTextColor(colorValue);

            // Both prices must be positive. A zero y_close would divide by zero below, so
            // placeholders are shown instead.
            if (position.cur_price > 0 && position.y_close > 0) {
                int color = ColorUtils.colorForCompare(position.cur_price, position.y_close);
                currentPriceView.setText(MoneyFormatter.formatMoney(position.cur_price));
                currentPriceView.setTextColor(color);

                // Example: cur_price 10.5 and y_close 10.0 give diff 0.5, and 0.05 is passed to
                // the percent formatter.
                float diff = position.cur_price - position.y_close;
                diffRatioView.setText(MoneyFormatter.formatSignedPercent(diff / position.y_close));
                diffRatioView.setTextColor(color);
            } else {
                // This branch runs, for example, when either price is 0, which is also a float's
                // default when a reply leaves the field out.
                currentPriceView.setText(R.string.default_value);
                currentPriceView.setTextColor(ColorUtils.lineColor);

                diffRatioView.setText(R.string.default_value);
                diffRatioView.setTextColor(ColorUtils.lineColor);
            }
        }
    }

    /**
     * Once the countdown has ended, a late status reply must not replace the failure view with
     * success.
     */
    private boolean finished = false;

    private Countdown.CountdownListener countdownListener = new Countdown.CountdownListener() {
        @Override
        public void onTick(int totalSeconds, int secondsRemaining) {

            // Relies on the waiting dialog, which start() builds before the countdown begins.
            TextView counterView = (TextView) dialog.findViewById(R.id.tv_dialog_second_count_down);
            counterView.setText(Integer.toString(secondsRemaining));

            // Sends one status request per tick. Replies can arrive after the timeout, which is
            // why onOrderStatus checks finished.
            requestOrderStatus();

        }

        @Override
        public void onFinish() {
            // Set before the failure view is shown so that replies still in flight are ignored.
            finished = true;
            // Clears the countdown and its listener, so no further tick polls the server.
            stopCountdown();
            showFailure();
        }
    };

    private void onOrderStatus(OrderStatus orderStatus) {
        // Only state 1 counts as success. Any other state leaves the countdown running. Once the
        // wait has ended, countdown is null and further replies are ignored.
        if (orderStatus.state == 1 && !finished && countdown != null) {
            // Polling stops first, so no further ticks send requests after success is shown.
            stopCountdown();
            stopAnimation();
            showSuccess();
        }
    }

    private void requestOrderStatus() {
        OrderStatus.OrderStatusRequest request = new OrderStatus.OrderStatusRequest();
        request.p_id = orderId;
        request.type = 2;
        OrderStatus.request(request, new NetworkProxy.Listener() {
            @Override
            public void onResult(ApiAction requestType, BaseMode response, int sequence) {
                // Failed or unrelated responses are dropped without notice, and the next tick asks
                // again.
                if (requestType == ApiAction.ORDER_STATUS && response != null && response.error_code == ResultCode.SUCCESS.getCode()) {
                    OrderStatus orderStatus = (OrderStatus) response;
                    onOrderStatus(orderStatus);
                }
            }
        });
    }

    private void showWaitDialog() {
        // Stores the new dialog in the shared field that the tick, success and failure handlers
        // all use.
        dialog = new TipsDialog.Builder(context).setLayout(R.layout.dialog_style1).build();
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_title);
        imageView.setImageResource(R.drawable.anim_wait);
        // The image now holds the frame animation set just above. It is kept so stopAnimation can
        // end it.
        animation = (AnimationDrawable) imageView.getDrawable();

        TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_tips);
        textView.setText(R.string.trade_sell_order_dialog_title_wait);

        TextView counterView = (TextView) dialog.findViewById(R.id.tv_dialog_second_count_down);
        // This 15 matches the Countdown length in start(), so change both together.
        counterView.setText(Integer.toString(15));

        animation.start();
        dialog.show();
    }

    private void showSuccess() {
        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_title);
        imageView.setImageResource(R.drawable.anim_buy_sell_sucess);
        // The success drawable replaces the stored animation, so a later stopAnimation() stops
        // this one.
        animation = (AnimationDrawable) imageView.getDrawable();

        TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_tips);
        textView.setText(R.string.trade_sell_order_dialog_title_status_success);

        // Hides the countdown area, since polling has stopped.
        dialog.findViewById(R.id.view_count_down).setVisibility(View.INVISIBLE);

        animation.start();

        // In milliseconds: the success dialog closes 2 seconds after it appears.
        final long closeDialogDelay = 2000;
        // Closing is posted rather than done at once, so the success animation plays for the whole
        // delay.
        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                stopAnimation();
            }
        }, closeDialogDelay);
    }

    private void showFailure() {
        TextView textView = (TextView) dialog.findViewById(R.id.tv_dialog_tips);
        textView.setText(R.string.trade_sell_order_dialog_title_status_fail1);

        textView = (TextView) dialog.findViewById(R.id.tv_dialog_tips2);
        textView.setText(R.string.trade_sell_order_dialog_title_status_fail2);

        // The waiting animation keeps running on the failure view until the confirm button is
        // pressed.
        dialog.findViewById(R.id.view_count_down).setVisibility(View.INVISIBLE);

        // Reveals the confirm button so the user can close the failure dialog.
        TextView view = (TextView) dialog.findViewById(R.id.btn_confirm);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                stopAnimation();
            }
        });
    }

    /**
     * The waiting dialog is built first because the tick listener looks up its views.
     */
    public void start() {
        showWaitDialog();
        finished = false;
        // A fresh countdown and a reset finished flag let the same instance wait again after an
        // earlier run has ended.
        countdown = new Countdown(15);
        countdown.start();
        countdown.setListener(countdownListener);
    }

    public void show(long orderId, String stockcode, int tradeFund, int tradeAmount, OrderStatusList.OrderStatus position) {
        // Stored so the confirm callback and the status polling use the same order.
        this.orderId = orderId;

        // The stock must be in the trade store, because its name, code and market are read below.
        StockInfo stockInfo = App.getTradeStore().findStock(stockcode);

        // The positive slot carries Cancel with no callback. The negative slot carries Confirm and
        // sends the sell order.
        TipsDialog sellDialog = new TipsDialog.Builder(context)
                .setLayout(R.layout.dialog_sell_order)
                .setPositiveButtonRes(R.string.btn_cancel, null)
                .setNegativeButtonRes(R.string.btn_confirm, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        // The caller is notified before the sell request goes out. The request
                        // result goes to orderListener, not to this class.
                        listener.onConfirm();
                        PublicSellOrder.PublicSellOrderRequest request = new PublicSellOrder.PublicSellOrderRequest();
                        // The field is read at click time, so a later show() call changes which
                        // order is sold.
                        request.p_id = SellOrderDialog.this.orderId;
                        request.p_type = "stock";
                        PublicSellOrder.request(request, orderListener);
                    }
                })
                .build();

        profitView = (TextView) sellDialog.findViewById(R.id.tv_profit);
        profitRateView = (TextView) sellDialog.findViewById(R.id.tv_profit_ratio);

        TextView textView = (TextView) sellDialog.findViewById(R.id.tv_stock_name);
        textView.setText(stockInfo.getStockName());

        textView = (TextView) sellDialog.findViewById(R.id.tv_stock_code);
        // The code is formatted together with its market.
        textView.setText(AppUtil.formatStockCode(stockInfo.getStockCode(), stockInfo.getMarket()));

        textView = (TextView) sellDialog.findViewById(R.id.tv_trade_fund);
        textView.setText(UiHelper.formatTradeFund(tradeFund));

        textView = (TextView) sellDialog.findViewById(R.id.tv_trade_amount);
        textView.setText(UiHelper.formatAmount(tradeAmount));

        currentPriceView = (TextView) sellDialog.findViewById(R.id.tv_curr_price);
        diffRatioView = (TextView) sellDialog.findViewById(R.id.tv_diff_ratio);

        // All four views must be assigned before this call writes to them. A null position leaves
        // the layout's defaults.
        updateProfit(position);

        // setup Typeface
        Typeface typeface = UiHelper.getTypeface();
        // Without a custom typeface, the two price views keep the layout's font.
        if (typeface != null) {
            currentPriceView.setTypeface(typeface);
            diffRatioView.setTypeface(typeface);
        }

        // Only the confirmation dialog is shown here; the waiting dialog appears when the caller
        // calls start.
        sellDialog.show();
    }

    /**
     * Does nothing once the countdown has been cleared, so repeated calls are harmless.
     */
    public void stopCountdown() {
        if (countdown != null) {
            countdown.stop();
            // Dropping the reference also makes onOrderStatus ignore later replies, because it
            // checks countdown for null.
            countdown.setListener(null);
            countdown = null;
        }
    }

    /**
     * Does nothing once the animation has been cleared.
     */
    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
            // Clearing the reference lets both the failure button and the delayed close call this
            // without stopping an animation twice.
            animation = null;
        }
    }

    /**
     * Implemented by the screen that owns the dialog. onConfirm carries no order data, so the
     * caller relies on the order it passed to show.
     */
    public interface OrderDialogListener {
        void onConfirm();
    }
}
