/*
 * Shows a popup with one stock's name, code, latest price, change and change ratio plus a minute
 * chart, and keeps it refreshed while open. show builds the dialog, binds its views and starts a
 * RepeatTimer at 6 seconds. Each tick asks QuotePool for minute data, and MinuteListener passes
 * successful GET_MINUTE replies to updateQuote. dismiss drops the dialog and stops both the timer
 * and the chart pulse. stockCode and the dialog reference are the shared state that lets
 * updateQuote ignore replies for another stock or replies that arrive after dismissal.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.renvevan.tpm.App;
import com.renvevan.tpm.R;
import com.renvevan.tpm.ui.CProductMinuteChart;

public class QuoteDialog implements View.OnClickListener, RepeatTimer.TickListener {

    private String stockCode;

    private TextView priceView;
    private TextView diffView;
    private TextView diffRatioView;

    private RepeatTimer timer;

    private TipsDialog dialog;
    private Context context;
    private CProductMinuteChart minuteChart;
    private NetworkProxy.Listener minuteListener;

    public QuoteDialog(Context context) {
        this.context = context;
        this.minuteListener = new MinuteListener();
        timer = new RepeatTimer();
        timer.setListener(this);
    }

    private void updateQuote(StockQuote result) {
        // Replies can arrive after dismiss or for a code requested earlier, so all these checks
        // must pass before any view is touched.
        if (dialog != null && result != null && stockCode != null && stockCode.equals(result.stockcode)) {
            minuteChart.setMinuteInfo(result);
            minuteChart.startPulse();

            // Both the last price and the previous close must be positive. Otherwise all three
            // fields show the placeholder in the neutral line colour.
            if (result.New > 0 && result.Yclose > 0) {
                int color = ColorUtils.colorForCompare(result.New, result.Yclose);
                priceView.setText(MoneyFormatter.formatMoney(result.New));
                priceView.setTextColor(color);

                // For example, New 10.5 and Yclose 10.0 give a diff of 0.5 and a ratio of 0.05.
                // Each field is coloured by comparing New with Yclose.
                float diff = result.New - result.Yclose;
                diffView.setText(MoneyFormatter.formatSigned(diff));
                diffView.setTextColor(color);

                diffRatioView.setText(MoneyFormatter.formatSignedPercent(diff / result.Yclose));
                diffRatioView.setTextColor(color);
            } else {
                int color = ColorUtils.lineColor;
                priceView.setText(R.string.default_value);
                priceView.setTextColor(color);

                diffView.setText(R.string.default_value);
                diffView.setTextColor(color);

                diffRatioView.setText(R.string.default_value);
                diffRatioView.setTextColor(color);
            }

        }
    }

    @Override
    public void onTick() {
        // The reply comes back through minuteListener, not as a return value.
        QuotePool.getInstance().requestMinute(stockCode, minuteListener);
    }

    class MinuteListener implements NetworkProxy.Listener {
        @Override
        public void onResult(ApiAction type, BaseMode response, int errorCode) {
            // Only successful replies are used. The cast assumes every GET_MINUTE reply is a
            // StockQuote.
            if (type == ApiAction.GET_MINUTE && response != null && response.error_code == ResultCode.SUCCESS.getCode()) {
                updateQuote((StockQuote) response);
            }
        }
    }

    public void show(String stockName, String stockcode) {

        // This is set before any view work so that the first tick's reply matches in updateQuote.
        this.stockCode = stockcode;

        dialog = new TipsDialog.Builder(context)
                .setLayout(R.layout.dialog_trade_hq)
                .build();

        TextView nameView = (TextView) dialog.findViewById(R.id.tv_stock_name);
        nameView.setText(stockName);

        TextView codeView = (TextView) dialog.findViewById(R.id.tv_stock_code);
        // Shows the code prefixed with the market that the trade store records for this stock.
        codeView.setText(AppUtil.formatStockCode(stockcode, App.getTradeStore().findStock(stockCode).getMarket()));

        priceView = (TextView) dialog.findViewById(R.id.tv_price);
        diffView = (TextView) dialog.findViewById(R.id.tv_diff);
        diffRatioView = (TextView) dialog.findViewById(R.id.tv_diff_ratio);

        // setup Typeface
        Typeface typeface = UiHelper.getTypeface();
        if (typeface != null) {
            codeView.setTypeface(typeface);
            priceView.setTypeface(typeface);
            diffView.setTypeface(typeface);
            diffRatioView.setTypeface(typeface);
        }

        View view = dialog.findViewById(R.id.iv_close);
        view.setOnClickListener(this);

        minuteChart = (CProductMinuteChart) dialog.findViewById(R.id.product_minute_chart);

        dialog.show();

        // The one-argument start uses no delay, so the first request goes out right away and then
        // every 6 seconds.
        timer.start(6);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the reference makes updateQuote discard replies that land after the dialog
            // closes.
            dialog = null;
        }

        timer.stop();
        // minuteChart is assigned in show, so dismiss expects show to have run first.
        minuteChart.stopPulse();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }
}
