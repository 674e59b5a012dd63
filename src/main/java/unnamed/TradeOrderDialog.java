/*
 * Drives a buy-order confirmation and the wait for the order to take effect.
 * showCancelableOrderDialog or showInformDialog opens a dialog showing stock, fund and amount, and
 * fetches a live quote into its price views. Confirming sends a CreateTrade request priced at the
 * latest quote. startCountDown, called separately, opens a wait dialog and a 15-second Countdown
 * whose every tick polls order status. State 1 before the end switches that dialog to a success
 * screen that closes itself, and reaching the end switches it to a failure screen with a close
 * button.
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

public class TradeOrderDialog {
    private Context context;
    /**
     * Receives the CreateTrade reply; this class never inspects it.
     */
    private NetworkProxy.Listener callback;
    /**
     * Set to 0 by the three-argument constructor, and replaced only by showCancelableOrderDialog.
     * Both the trade request and the status polling send this value.
     */
    private long productId;
    private OrderDialogListener listener;

    /**
     * Latest quote received, used as the order price; null until a quote reply with records
     * arrives.
     */
    private QuoteList.QuoteItem quote;
    private TextView currPriceView;
    private TextView diffRatioView;

    private TipsDialog dialog;
    private AnimationDrawable animation;
    private Countdown countDown;
    private boolean timedOut = false;

    public TradeOrderDialog(Context context, NetworkProxy.Listener callback, OrderDialogListener listener) {
        this(context, callback, 0, listener);
    }

    public TradeOrderDialog(Context context, NetworkProxy.Listener callback, long productId, OrderDialogListener listener) {
        this.context = context;
        this.callback = callback;
        this.productId = productId;
        this.listener = listener;
    }

    public void startCountDown() {
        showWaitDialog();
        timedOut = false;

        // The 15 here must match the starting number that showWaitDialog writes.
        countDown = new Countdown(15);
        countDown.start();
        countDown.setListener(countDownListener);
    }

    public void showCancelableOrderDialog(long productId, String code, int fund, int amount, int titleRes) {
        this.productId = productId;
        this.showOrderDialog(code, fund, amount, titleRes, R.string.btn_cancel, R.string.btn_confirm);
    }

    /**
     * Keeps whatever productId the object already holds.
     */
    public void showInformDialog(String code, int fund, int amount, int titleRes) {
        this.showOrderDialog(code, fund, amount, titleRes, R.string.trade_buy_order_dialog_btn_inform_later, R.string.trade_buy_order_dialog_btn_inform_now);
    }

    /**
     * Stops the timer and detaches the listener so no further tick or finish fires. A second call
     * finds countDown null and does nothing.
     */
    public void dismissCountDown() {
        if (countDown != null) {
            countDown.stop();
            countDown.setListener(null);
            countDown = null;
        }
    }

    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
            animation = null;
        }
    }

    /**
     * The positive button (cancelRes) cancels; the negative button (confirmRes) places the order.
     * code is expected to be found in the stock store.
     */
    private void showOrderDialog(String code, int fund, int amount, int titleRes, int cancelRes, int confirmRes) {
        StockInfo stockInfo = App.getTradeStore().findStock(code);

        TipsDialog dialog = new TipsDialog.Builder(context).
                setLayout(R.layout.dialog_buy_order).
                setPositiveButtonRes(cancelRes, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        // Nulling the price views first makes a late quote reply stop in
                        // updateQuote instead of writing to a closed dialog.
                        clearViews();
                        listener.onCancel();
                    }
                }).setNegativeButtonRes(confirmRes, new TipsDialog.Callback() {
                    @Override
                    public void onButtonClick(int which) {
                        clearViews();
                        listener.onConfirmBuy();

                        // The price is the last quote seen, or 0.0 when no quote arrived before
                        // the tap.
                        CreateTrade.CreateTradeRequest request = new CreateTrade.CreateTradeRequest();
                        request.p_id = productId;
                        request.price = quote == null ? 0.0f : quote.New;
                        CreateTrade.request(request, callback);
                    }
                }).build();

        ((TextView) dialog.findViewById(R.id.tv_title)).setText(titleRes);
        ((TextView) dialog.findViewById(R.id.tv_stock_name)).setText(stockInfo.getStockName());
        ((TextView) dialog.findViewById(R.id.tv_stock_code)).setText(AppUtil.formatStockCode(stockInfo.getStockCode(), stockInfo.getMarket()));
        ((TextView) dialog.findViewById(R.id.tv_trade_fund)).setText(UiHelper.formatTradeFund(fund));
        ((TextView) dialog.findViewById(R.id.tv_trade_amount)).setText(UiHelper.formatAmount(amount));

        // Kept in fields so the asynchronous quote reply can reach them after this method returns.
        currPriceView = (TextView) dialog.findViewById(R.id.tv_curr_price);
        diffRatioView = (TextView) dialog.findViewById(R.id.tv_diff_ratio);

        Typeface tf = UiHelper.getTypeface();
        if (tf != null) {
            currPriceView.setTypeface(tf);
            diffRatioView.setTypeface(tf);
        }

        dialog.show();

        // The quote request starts only after the views are captured, because updateQuote returns
        // early while they are null.
        fetchQuote(code);
    }

    private void fetchQuote(String code) {
        QuoteList.requestQuoteList(code, new NetworkProxy.Listener() {
            @Override
            public void onResult(ApiAction action, BaseMode mode, int sequence) {
                // Only a successful GET_HQ_LIST reply with at least one record is used, and only
                // its first record; any other reply leaves the views unchanged.
                if (action == ApiAction.GET_HQ_LIST) {
                    if (mode != null && mode.error_code == ResultCode.SUCCESS.getCode()) {
                        QuoteList result = (QuoteList) mode;
                        if (!AppUtil.isEmpty(result.records)) {
                            updateQuote(result.records.get(0));
                        }
                    }
                }
            }
        });
    }

    private void updateQuote(QuoteList.QuoteItem quote) {
        // Stored before the view check, so the price for the trade request is kept even after the
        // views are cleared.
        this.quote = quote;
        if (quote == null || this.currPriceView == null || this.diffRatioView == null) {
            return;
        }

        int color;
        // Example: New 10.5 and YClose 10.0 give diff 0.5 and ratio 0.05 for formatSignedPercent,
        // with both views colored by comparing the two prices. Requiring YClose > 0 also keeps the
        // division away from zero.
        if (quote.New > 0 && quote.YClose > 0) {
            color = ColorUtils.colorForCompare(quote.New, quote.YClose);
            currPriceView.setText(MoneyFormatter.formatMoney(quote.New));
            currPriceView.setTextColor(color);

            float diff = quote.New - quote.YClose;
            diffRatioView.setText(MoneyFormatter.formatSignedPercent(diff / quote.YClose));
            diffRatioView.setTextColor(color);
        } else {
            // Reached when either price is zero or negative: both views show the placeholder text
            // in the line color.
            color = ColorUtils.lineColor;
            currPriceView.setText(R.string.default_value);
            currPriceView.setTextColor(color);

            diffRatioView.setText(R.string.default_value);
            diffRatioView.setTextColor(color);
        }
    }

    private void showWaitDialog() {
        // Stored in the field because the countdown, success and failure steps all update this
        // same dialog, so those steps assume startCountDown ran first.
        dialog = new TipsDialog.Builder(context).setLayout(R.layout.dialog_style1).build();

        ImageView ivTitle = (ImageView) dialog.findViewById(R.id.iv_title);
        ivTitle.setImageResource(R.drawable.anim_wait);
        animation = (AnimationDrawable) ivTitle.getDrawable();

        ((TextView) dialog.findViewById(R.id.tv_dialog_tips)).setText(R.string.trade_buy_order_dialog_title_wait);
        ((TextView) dialog.findViewById(R.id.tv_dialog_second_count_down)).setText(Integer.toString(15));

        animation.start();
        dialog.show();
    }

    /**
     * Each tick shows the remaining seconds and sends one more status request.
     */
    private Countdown.CountdownListener countDownListener = new Countdown.CountdownListener() {
        @Override
        public void onTick(int totalSeconds, int secondsRemaining) {
            ((TextView) dialog.findViewById(R.id.tv_dialog_second_count_down)).setText(Integer.toString(secondsRemaining));
            pollOrderStatus();
        }

        @Override
        public void onFinish() {
            // timedOut is set before anything else, so a status reply processed later fails the
            // check in onOrderStatus.
            timedOut = true;
            dismissCountDown();
            // The wait animation keeps running on the failure screen until its button is pressed.
            showFailDialog();
        }
    };

    private void pollOrderStatus() {
        OrderStatus.OrderStatusRequest request = new OrderStatus.OrderStatusRequest();
        request.p_id = productId;
        request.type = 1;
        OrderStatus.request(request, new NetworkProxy.Listener() {
            @Override
            public void onResult(ApiAction action, BaseMode mode, int sequence) {
                if (action == ApiAction.ORDER_STATUS) {
                    if (mode != null && mode.error_code == ResultCode.SUCCESS.getCode()) {
                        onOrderStatus((OrderStatus) mode);
                    }
                }
            }
        });
    }

    private void onOrderStatus(OrderStatus result) {
        // Only state 1 ends the wait; any other state keeps polling until the countdown finishes.
        // Once the wait has ended, countDown is null and further replies are ignored.
        if (result.state == 1 && !timedOut && countDown != null) {
            dismissCountDown();
            stopAnimation();
            showSuccessDialog();
        }
    }

    /**
     * Reuses the wait dialog, swapping its animation and text and hiding the countdown, then
     * closes it after 2000 ms and reports onCancel.
     */
    private void showSuccessDialog() {
        ImageView ivTitle = (ImageView) dialog.findViewById(R.id.iv_title);
        ivTitle.setImageResource(R.drawable.anim_buy_sell_sucess);
        animation = (AnimationDrawable) ivTitle.getDrawable();

        ((TextView) dialog.findViewById(R.id.tv_dialog_tips)).setText(R.string.trade_buy_order_dialog_title_status_success);
        dialog.findViewById(R.id.view_count_down).setVisibility(View.INVISIBLE);

        animation.start();

        App.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                stopAnimation();
                listener.onCancel();
            }
        }, 2000l);
    }

    private void showFailDialog() {
        ((TextView) dialog.findViewById(R.id.tv_dialog_tips)).setText(R.string.trade_buy_order_dialog_title_status_fail1);
        ((TextView) dialog.findViewById(R.id.tv_dialog_tips2)).setText(R.string.trade_buy_order_dialog_title_status_fail2);
        dialog.findViewById(R.id.view_count_down).setVisibility(View.INVISIBLE);

        // Pressing the revealed button closes the dialog, stops the animation and reports
        // onCancel.
        TextView tvBtn = (TextView) dialog.findViewById(R.id.btn_confirm);
        tvBtn.setVisibility(View.VISIBLE);
        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                stopAnimation();
                listener.onCancel();
            }
        });
    }

    private void clearViews() {
        currPriceView = null;
        diffRatioView = null;
    }

    /**
     * onConfirmBuy fires just before the trade request. onCancel fires on cancel and when the
     * success or failure dialog closes.
     */
    public interface OrderDialogListener {
        public void onConfirmBuy();

        public void onCancel();
    }
}
