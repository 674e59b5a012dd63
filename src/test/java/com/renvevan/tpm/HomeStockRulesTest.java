/*
 * Drives the stock cooperation page and the stock tab under Robolectric by building each page on
 * its host screen, handing it replies directly through onResult, and reading back the texts,
 * colours and enabled states it shows. The field root holds the view of the page built last, and
 * the text, tile and open helpers read from it. Building a second page in one test therefore moves
 * every later lookup to that page. The quote helper turns a price, a previous close and a server
 * time into a handicap reply. Most tests send one before checking anything that depends on price
 * or clock.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvevan.tpm.activity.FragmentListActivity;
import com.renvevan.tpm.activity.SuperActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.ui.CGridView;
import com.renvevan.tpm.ui.chart.KLineChart;
import com.renvevan.tpm.ui.chart.ScrollKLineChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import unnamed.ApiAction;
import unnamed.BaseMode;
import unnamed.HandicapResult;
import unnamed.KlineInfo;
import unnamed.PreOrderCheck;
import unnamed.QuoteList;
import unnamed.SchemeFundAdapter;
import unnamed.SchemeList;
import unnamed.StockCooperationFragment;
import unnamed.StockFragment;
import unnamed.UserCouponList;
import unnamed.WorkDayCheck;

/**
 * The rules the home and stock jobs rest on: fund buckets and trade amounts, market state by the
 * server clock, the pre-order check, quote colours and formats. Replies reach the pages through
 * their own listeners; schemes and coupons come from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStockRulesTest {
    /**
     * Colour expected on text and on the quote panel background when the price is above the
     * previous close; it is compared as a full ARGB int with getCurrentTextColor and
     * ColorDrawable.getColor.
     */
    private static final int GAIN = 0xffe83a30;
    /**
     * Colour expected when the price is below the previous close, checked the same way as GAIN.
     */
    private static final int LOSS = 0xff1aa34a;

    /**
     * View tree of the page built last; cooperationPage and the stock tab test reassign it, and
     * text and tile always read from it.
     */
    private View root;

    /** Cells below one lot of YClose*110 are locked; whole lots * 100 shares; usage of the fund. */
    @Test
    public void fundBucketsAndTradeAmountFollowTheClose() {
        AppDriver.newUser("a123456");
        StockCooperationFragment page = cooperationPage();
        SchemeList.SchemeRequest request = new SchemeList.SchemeRequest();
        request.p_type = "stock";
        // The value AppDriver.call returns is passed to onResult as the SCHEME reply.
        page.onResult(ApiAction.SCHEME, AppDriver.call(l -> SchemeList.request(request, l)), 0);
        // The same 99 goes into the coupon request and into onResult's third argument.
        page.onResult(ApiAction.GET_USER_COUPON, AppDriver.call(l -> UserCouponList.request(l, 99)), 99);
        ViewGroup grid = root.findViewById(R.id.grid_view_scheme_fund);
        // Eight cells must exist before open reads the first four, since it reads exactly four
        // children.
        assertTrue(AppDriver.until(() -> grid.getChildCount() == 8, 10000));

        // 8800 a lot: 2千 and 5千 locked (no free mark on a locked cell), 1万 the default pick
        quote(page, 80f, 80f, "2026-12-15 10:00:00");
        assertEquals("[false, false, true, true]", open(grid));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iv_scheme_free).getVisibility());
        assertTrue(grid.getChildAt(2).findViewById(R.id.tv_scheme_fund).isSelected());
        assertEquals("100", text(R.id.tv_trade_amount));
        assertEquals("88%", text(R.id.tv_usage_rate));

        // 1375 a lot: every cell open, the coupon's 2千 marked free; the pick 1万 is kept
        quote(page, 12.5f, 12.5f, "2026-12-15 10:00:00");
        assertEquals("[true, true, true, true]", open(grid));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_scheme_free).getVisibility());
        assertEquals("700", text(R.id.tv_trade_amount));
        assertEquals("96%", text(R.id.tv_usage_rate));
        // Picking the 2000 cell gives 2000 / 1375 = 1 lot = 100 shares, and 1375 / 2000 = 68.75%
        // shows as 69%, so the usage rate is rounded rather than cut off.
        grid.getChildAt(0).findViewById(R.id.tv_scheme_fund).performClick();
        assertEquals("100", text(R.id.tv_trade_amount));
        assertEquals("69%", text(R.id.tv_usage_rate));
    }

    /** The label follows the server time against 9:15, 9:30, 11:30, 13:00, 15:00 and the work day. */
    @Test
    public void marketStateFollowsTheServerClock() {
        StockCooperationFragment page = cooperationPage();
        WorkDayCheck workDay = new WorkDayCheck();
        // With "Y" the time of day decides the label; "N" later gives the break label even at
        // 10:00.
        workDay.result = "Y";
        // Each pair is a server time and its expected label; each boundary instant already takes
        // the new label, and 09:14:59 and 14:59:59 pin the second before.
        String[][] cases = {{"09:14:59", "未开盘"}, {"09:15:00", "集合竞价"}, {"09:30:00", "交易中"},
                {"11:30:00", "休市"}, {"13:00:00", "交易中"}, {"14:59:59", "交易中"}, {"15:00:00", "已收盘"}};
        for (String[] c : cases) {
            // The quote must come first, since it carries the server time that updateMarketStatus
            // then judges.
            quote(page, 10f, 10f, "2026-12-15 " + c[0]);
            page.updateMarketStatus(workDay);
            assertEquals(c[0], c[1], text(R.id.tv_market_state));
        }
        assertEquals("2026-12-15 15:00:00", text(R.id.tv_trade_time));
        workDay.result = "N";
        quote(page, 10f, 10f, "2026-12-15 10:00:00");
        page.updateMarketStatus(workDay);
        assertEquals("休市", text(R.id.tv_market_state));
    }

    /** A refused pre-order check shows its reason and locks the next step until a check passes. */
    @Test
    public void preOrderCheckGatesTheNextStep() {
        StockCooperationFragment page = cooperationPage();
        quote(page, 10f, 10f, "2026-12-15 10:00:00");
        page.onResult(ApiAction.SCHEME, AppDriver.call(l -> {
            SchemeList.SchemeRequest request = new SchemeList.SchemeRequest();
            request.p_type = "stock";
            SchemeList.request(request, l);
        }), 0);
        View next = root.findViewById(R.id.btn_next_step);
        // The button must be enabled after a quote and the scheme list, so the refusal below is
        // seen turning it off.
        assertTrue(AppDriver.until(next::isEnabled, 10000));
        BaseMode refused = new BaseMode();
        // A plain BaseMode with an error code and message serves as the refused reply; its message
        // is what the bottom tip shows.
        refused.error_code = 40022;
        refused.error_msg = "该股票今日涨跌幅过大，暂不能合作";
        page.onResult(ApiAction.PRE_ORDER_CHECK, refused, 0);
        assertFalse(next.isEnabled());
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_bottom_tips).getVisibility());
        assertEquals(refused.error_msg, text(R.id.tv_bottom_tips));
        PreOrderCheck passed = new PreOrderCheck();
        // A PreOrderCheck with result "Y" is the passing reply; it re-enables the button and hides
        // the tip.
        passed.result = "Y";
        page.onResult(ApiAction.PRE_ORDER_CHECK, passed, 0);
        assertTrue(next.isEnabled());
        assertEquals(View.GONE, root.findViewById(R.id.tv_bottom_tips).getVisibility());
    }

    /** Index tiles and the quote panel: signed diff and percent, gain/loss colours, units. */
    @Test
    public void quotesAreSignedColouredAndScaled() {
        Activity product = AppDriver.launch();
        StockFragment stock = new StockFragment((FragmentListActivity) product);
        // setCategory runs before getView, so showView below checks that the category is applied
        // on the first showing.
        stock.setCategory(2);
        root = stock.getView((ViewGroup) product.findViewById(R.id.view_fragment_content));
        QuoteList list = new QuoteList();
        list.records = new ArrayList<>();
        // 10.5 against 10 gives +0.50 and 0.5 / 10 = +5.00% in the gain colour; 9 against 10 gives
        // -1.00 and -10.00% in the loss colour.
        list.records.add(item("399001", 10.5f, 10f));
        list.records.add(item("399006", 9f, 10f));
        stock.onResult(ApiAction.GET_HQ_LIST, list, 0);
        assertEquals("10.50 +0.50 +5.00%", tile(R.id.tv_szcz_curr_price, R.id.tv_szcz_diff, R.id.tv_szcz_diff_ratio, GAIN));
        assertEquals("9.00 -1.00 -10.00%", tile(R.id.tv_cybz_curr_price, R.id.tv_cybz_diff, R.id.tv_cybz_diff_ratio, LOSS));
        HandicapResult none = new HandicapResult();
        none.YClose = 3000f;
        // Only YClose is set, so New stays 0, and the tile shows dashes in the normal text colour.
        stock.onResult(ApiAction.GET_HANDICAP, none, 0);
        assertEquals("-- -- --", tile(R.id.tv_szzs_curr_price, R.id.tv_szzs_diff, R.id.tv_szzs_diff_ratio,
                product.getColor(R.color.text_color_normal)));
        // a category chosen before the page was built is shown with its label on the first showing
        stock.showView();
        assertEquals("热门股票", text(R.id.tv_category));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_hot_stock_rank).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.list_view_hot_stock_rank).getVisibility());

        // From here root is the cooperation page, so text and tile no longer read the stock tab.
        StockCooperationFragment page = cooperationPage();
        // 11 against 10 gives +1.00 and +10.00%; the helper's volume 123456 is shown in shares and
        // its amount 1.5e8 as 1.50 in units of 亿 (10^8).
        HandicapResult up = quote(page, 11f, 10f, "2026-12-15 10:00:00");
        assertEquals("11.00 +1.00 +10.00%", text(R.id.tv_price) + " " + text(R.id.tv_diff) + " " + text(R.id.tv_diff_ratio));
        assertEquals(GAIN, ((ColorDrawable) root.findViewById(R.id.view_hq).getBackground()).getColor());
        assertEquals("123456股", text(R.id.tv_volume));
        assertEquals("1.50亿", text(R.id.tv_amount));
        // The same reply is changed and sent again with YClose still 10: 9.5 gives -0.50 and
        // -5.00%, and 5e7 is below 10^8 so it shows as 5000.00 in units of 万 (10^4).
        up.New = 9.5f;
        up.amount = 5e7f;
        page.onResult(ApiAction.GET_HANDICAP, up, 0);
        assertEquals("9.50 -0.50 -5.00%", text(R.id.tv_price) + " " + text(R.id.tv_diff) + " " + text(R.id.tv_diff_ratio));
        assertEquals(LOSS, ((ColorDrawable) root.findViewById(R.id.view_hq).getBackground()).getColor());
        assertEquals("5000.00万", text(R.id.tv_amount));
    }

    /**
     * The cooperation page's views: a K-line chart with side padding, shown at its end, scrolls
     * back to earlier candles; a grid left without a column count measures its cells.
     */
    @Test
    public void chartScrollsBackFromItsEndAndGridMeasuresWithoutColumns() {
        Activity activity = AppDriver.launch();
        KLineChart chart = new KLineChart(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.chartLeftPadding, "20px").build());
        new FrameLayout(activity).addView(chart);
        chart.layout(0, 0, 300, 140);
        KlineInfo kline = new KlineInfo();
        kline.records = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            KlineInfo.KlineBar bar = new KlineInfo.KlineBar();
            bar.Open = bar.Low = 10f;
            bar.New = bar.High = 11f;
            kline.records.add(bar);
        }
        chart.setKLine(kline);
        float[] startX = new float[1];
        // The listener copies each reported start x into a one-element array, because an inner
        // class can only capture an effectively final local.
        chart.setOnChartTransferListener(new ScrollKLineChart.OnChartTransferListener() {
            @Override
            public void onStartXChanged(float x) {
                startX[0] = x;
            }

            @Override
            public void onRangeChanged(String each1, String each2) {
            }
        });
        // Down at x 100, then moves to 105 and 110; the value after the first move is the
        // baseline, so only the second 5 px step is measured.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 50f, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 105f, 50f, 0));
        float moved = startX[0];
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 110f, 50f, 0));
        // Dragging right by 5 px lowers the start x by 5, moving the view toward earlier candles.
        assertEquals(moved - 5f, startX[0], 0.01f);

        CGridView grid = new CGridView(activity);
        SchemeFundAdapter adapter = new SchemeFundAdapter(activity);
        adapter.setItems(java.util.Arrays.asList(2000, 5000));
        grid.setAdapter(adapter);
        // Both cells exist right after setAdapter, before any layout pass.
        assertEquals(2, grid.getChildCount());
        // The width is exact at 300 px and the height unspecified; the grid must keep the exact
        // width.
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, grid.getMeasuredWidth());
    }

    // ---- helpers ----

    /** A cooperation page for 招商银行 built on the screen that hosts it, as that screen builds it. */
    private StockCooperationFragment cooperationPage() {
        AppDriver.launch();
        Intent intent = new Intent().setClassName("com.renvevan.tpm", StockCooperationActivity.class.getName());
        intent.putExtra("com.renvevan.tpm.extra.TYPE", 1);
        intent.putExtra("com.renvevan.tpm.extra.STOCK", App.getTradeStore().findStock("600036"));
        Activity host = AppDriver.start(intent);
        StockCooperationFragment page = new StockCooperationFragment((SuperActivity) host,
                App.getTradeStore().findStock("600036"));
        // root is set here, so every later text lookup reads this page.
        root = page.getView((ViewGroup) host.findViewById(R.id.view_stock_cooperation));
        return page;
    }

    /**
     * Sets open, high and low to the previous close, a fixed volume and amount, and one time as
     * both server and market time. It sends the reply as GET_HANDICAP and returns it so a test can
     * change fields and send it again.
     */
    private static HandicapResult quote(StockCooperationFragment page, float now, float yclose, String time) {
        HandicapResult quote = new HandicapResult();
        quote.New = now;
        quote.YClose = yclose;
        quote.Open = quote.High = quote.Low = yclose;
        quote.volume = 123456;
        quote.amount = 1.5e8f;
        quote.servertime = time;
        quote.markettime = time;
        page.onResult(ApiAction.GET_HANDICAP, quote, 0);
        return quote;
    }

    private static QuoteList.QuoteItem item(String code, float now, float yclose) {
        QuoteList.QuoteItem item = new QuoteList.QuoteItem();
        item.stockcode = code;
        item.New = now;
        item.YClose = yclose;
        return item;
    }

    /** Which of the first four fund cells can be picked. */
    private static String open(ViewGroup grid) {
        // Needs at least four cells, because getChildAt gives null past the end and the
        // findViewById call on it would throw.
        boolean[] open = new boolean[4];
        for (int i = 0; i < 4; i++) {
            open[i] = grid.getChildAt(i).findViewById(R.id.tv_scheme_fund).isEnabled();
        }
        return java.util.Arrays.toString(open);
    }

    /**
     * Checks that price, diff and ratio share the expected colour, then returns their texts joined
     * by single spaces.
     */
    private String tile(int price, int diff, int ratio, int color) {
        for (int id : new int[]{price, diff, ratio}) {
            assertEquals(color, ((TextView) root.findViewById(id)).getCurrentTextColor());
        }
        return text(price) + " " + text(diff) + " " + text(ratio);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
