/*
 * Runs the home and stock tabs from the launcher against BackendServer and checks what they draw
 * and where clicks lead. Each test makes or reuses a login, launches with AppDriver.launch, finds
 * a tab's page with page by one of its view ids, and waits on live content with AppDriver.until.
 * Rows are read through populateItems and counted inside the pull-to-refresh wrapper. Chart
 * drawing is checked by counting shapes of one colour on a recording Canvas. The home test cuts
 * the network with the HTTP proxy properties and restores them.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.activity.trade.StockSearchActivity;
import com.renvevan.tpm.ui.CTabBarBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.QuotePool;
import unnamed.StockQuote;

/**
 * The home and stock jobs, run from the launcher the way a user runs them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStockJobsTest {

    /** H1: banners, styled ads, buy/sell scrollers and their cache, index tiles, pot entry. */
    @Test
    public void homeTabShowsLiveBlocksAndLeadsOnwards() throws Exception {
        // A new user has no pay password, which the pot entry below depends on.
        AppDriver.newUser("a123456");
        Activity product = AppDriver.launch();
        View home = page(product, R.id.view_pot);
        // Waits for four separate replies: the bottom tip, a loaded banner bitmap, the hot-stock
        // tile text and a sell entry in the sell scroller.
        assertTrue(AppDriver.until(() -> find(home, R.id.tv_bottom_tips).getText().toString().startsWith("最近有")
                && banner(home) != null && find(home, R.id.tv_hot_stock_rank).length() > 0
                && texts(home.findViewById(R.id.scroll_view_sell_info)).toString().contains("卖出"), 15000));
        // The banner bitmap keeps the width of the image BackendServer sends.
        assertEquals(750, banner(home).getWidth());
        TextView ad = home.findViewById(R.id.scroll_view_ad_info_with_css).findViewById(R.id.tv_desc);
        // The styled ad block shows only after its reply, and its text must carry at least one
        // colour span.
        assertTrue(AppDriver.until(() -> home.findViewById(R.id.view_ad_info_with_css).isShown()
                && ad.getText().toString().contains("平台累计合作"), 10000));
        assertTrue(((Spanned) ad.getText()).getSpans(0, ad.length(), ForegroundColorSpan.class).length > 0);
        assertTrue(((ViewGroup) home.findViewById(R.id.scroll_view_buy_info)).getChildCount() > 0);
        assertTrue(find(home, R.id.tv_hot_stock_rank).getText().toString().startsWith("最新："));

        // no pay password: the entry offers to open the account on the activation page
        AppDriver.until(() -> AppDriver.tabField(product, 0, "payPwdStatus") != null, 10000);
        assertEquals("开通钱罐账户", find(home, R.id.tv_pot_available).getText().toString());
        home.findViewById(R.id.view_pot).performClick();
        Activity web = AppDriver.follow(product, 5000);
        assertTrue(web instanceof WebActivity);
        String url = web.getIntent().getStringExtra("com.renvevan.tpm.extra.URL");
        assertEquals("激活钱罐账户", web.getIntent().getStringExtra("com.renvevan.tpm.extra.TITLE"));
        // Posting the activation form to the page's URL sets a pay password on the backend, which
        // a newly built main screen then sees.
        assertTrue(AppDriver.post(url, "pay_pwd=123456&pay_pwd2=123456").contains("开通"));

        // with a pay password: the home page shows the available money and opens the account
        Activity product2 = AppDriver.start(new Intent(product, ProductActivity.class));
        View home2 = page(product2, R.id.view_pot);
        assertTrue(AppDriver.until(() -> find(home2, R.id.tv_pot_available).getText().toString().startsWith("可用余额"), 10000));
        home2.findViewById(R.id.view_pot).performClick();
        // The click shows a dialog before the account screen starts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Activity pot = AppDriver.follow(product2, 3000);
        assertTrue(pot instanceof UserPotAccountActivity);

        // the index tiles: newer guide opens its page, hot stocks open the stock tab's hot list
        AppDriver.until(() -> find(home2, R.id.tv_newer_guide_desc).length() > 0, 10000);
        home2.findViewById(R.id.view_newer_guide).performClick();
        assertTrue(AppDriver.follow(product2, 2000).getIntent().getStringExtra("com.renvevan.tpm.extra.URL").contains("h5/"));
        home2.findViewById(R.id.view_hot_stock_rank).performClick();
        // The hot-stock tile switches to the stock tab in place; tv_category is on the same main
        // screen, not a new activity.
        TextView category = product2.findViewById(R.id.tv_category);
        assertTrue(category.isShown());
        assertEquals("热门股票", category.getText().toString());
        // count leaves out header and footer, so this waits for a real row.
        assertTrue(AppDriver.until(() -> count(product2.findViewById(R.id.list_view_hot_stock_rank)) > 0, 10000));

        // the server fails: a new home page shows the buy and sell lists last saved
        String[] keys = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
        // Saves the three properties so each can be restored exactly, absence included.
        String[] old = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            old[i] = System.getProperty(keys[i]);
        }
        // HttpURLConnection's default proxy selector reads these, so plain HTTP goes to a local
        // proxy that accepts nothing. The empty nonProxyHosts stops local hosts being exempt, as
        // the default list would make them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        System.setProperty("http.nonProxyHosts", "");
        try {
            // This home page cannot reach the backend, so its buy and sell lists must come from
            // the cache the first page saved.
            Activity product3 = AppDriver.start(new Intent(product, ProductActivity.class));
            View home3 = page(product3, R.id.view_pot);
            assertTrue(AppDriver.until(() -> find(home3, R.id.tv_bottom_tips).getText().toString().startsWith("最近有")
                    && texts(home3.findViewById(R.id.scroll_view_sell_info)).toString().contains("卖出"), 10000));
            assertTrue(((ViewGroup) home3.findViewById(R.id.scroll_view_buy_info)).getChildCount() > 0);
            // The styled ad block has no saved copy and stays hidden.
            assertFalse(home3.findViewById(R.id.view_ad_info_with_css).isShown());
        } finally {
            for (int i = 0; i < keys.length; i++) {
                // System.setProperty rejects null, so properties that were absent are cleared.
                if (old[i] == null) {
                    System.clearProperty(keys[i]);
                } else {
                    System.setProperty(keys[i], old[i]);
                }
            }
        }
    }

    /** K1: index quotes, category lists with minute quotes, popup, rank dialog, tips, browse history. */
    @Test
    public void stockTabShowsQuotesListsRankTipsAndHistory() {
        AppDriver.newUser("a123456");
        // stockTab launches, runs the prepare service and switches to tab 1.
        Activity product = stockTab();
        View stock = page(product, R.id.tv_category);
        ListView buying = stock.findViewById(R.id.list_view_buying);
        // Waits until two index prices have lost their placeholder dashes and the buying list has
        // a priced row, such as one showing 12.34.
        assertTrue(AppDriver.until(() -> !"--".equals(find(stock, R.id.tv_szzs_curr_price).getText().toString())
                && !"--".equals(find(stock, R.id.tv_cybz_curr_price).getText().toString())
                && rowWithPrice(buying) != null, 15000));
        // 上证指数 is the Shanghai index, not the Shenzhen stock 000001
        assertTrue(Float.parseFloat(find(stock, R.id.tv_szzs_curr_price).getText().toString()) > 1000);
        assertTrue(Float.parseFloat(find(stock, R.id.tv_szcz_curr_price).getText().toString()) > 1000);

        // category popup → buy on point, its list and the rank dialog
        PopupWindow popup = category(stock, R.id.view_category_buy_on_point);
        assertFalse(popup.isShowing());
        assertEquals("点买达人", find(stock, R.id.tv_category).getText().toString());
        ListView onPoint = stock.findViewById(R.id.list_view_buy_on_point);
        assertTrue(AppDriver.until(() -> rowWithPrice(onPoint) != null, 10000));
        // The rank link opens a dialog that must list the demo nickname.
        stock.findViewById(R.id.tv_buy_on_point).performClick();
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog rank = ShadowDialog.getLatestDialog();
        assertTrue(texts(rank.getWindow().getDecorView()).toString().contains("演示用户"));
        rank.findViewById(R.id.iv_close).performClick();
        assertFalse(rank.isShowing());

        // the bottom tip bar: its link opens the tips dialog, its close hides the bar
        TextView tips = find(stock, R.id.tv_bottom_tips);
        assertTrue(tips.isShown());
        // The link is a ClickableSpan inside the text, so it is clicked through the span.
        ClickableSpan[] link = ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class);
        link[0].onClick(tips);
        // Waits for a dialog other than the rank dialog already closed.
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != rank, 5000));
        Dialog tipsDialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(tipsDialog.getWindow().getDecorView()).toString().contains("T+1方案"));
        tipsDialog.findViewById(R.id.btn_negative).performClick();
        // Closing the bar hides the tip text with it.
        stock.findViewById(R.id.iv_bottom_tips_close).performClick();
        assertFalse(tips.isShown());

        // browse history: empty note first, then the stock opened from a list
        category(stock, R.id.view_category_browse);
        // No stock has been opened yet, so browse history shows the empty note.
        assertTrue(stock.findViewById(R.id.view_empty_note).isShown());
        category(stock, R.id.view_category_buying);
        AppDriver.until(() -> rowWithPrice(buying) != null, 10000);
        View row = rowWithPrice(buying);
        // The row's first text is taken as the stock name, which the opened page puts in its
        // title.
        String name = texts(row).get(0);
        row.performClick();
        Activity page = AppDriver.follow(product, 2000);
        assertEquals(name, ((TextView) page.findViewById(R.id.tv_title_bar_stock_name)).getText().toString());
        // Back in browse history the opened stock is listed and the empty note hidden.
        category(stock, R.id.view_category_browse);
        assertFalse(stock.findViewById(R.id.view_empty_note).isShown());
        assertTrue(texts(stock.findViewById(R.id.list_view_browser)).contains(name));
    }

    /** K2: search the app's stock list with the keypad, open a result, history kept and cleared. */
    @Test
    public void stockSearchFindsOpensAndRemembers() {
        Activity product = stockTab();
        // The title bar's right frame opens the stock search screen.
        product.findViewById(R.id.frame_title_bar_right).performClick();
        Activity search = AppDriver.follow(product, 2000);
        assertTrue(search instanceof StockSearchActivity);
        search.findViewById(R.id.view_stock_search).performClick();
        // The app's keypad enters 600 then 0, 3 and 6, a six-digit code the app's stock list holds
        // once.
        for (int key : new int[]{R.id.btn_key_600, R.id.btn_key_0, R.id.btn_key_3, R.id.btn_key_6}) {
            search.findViewById(key).performClick();
        }
        ListView results = search.findViewById(R.id.list_view_stock_search);
        assertTrue(results.isShown());
        // populateItems lays out the rows so their texts can be read.
        shadowOf(results).populateItems();
        assertEquals(1, count(results));
        assertTrue(texts(results).containsAll(List.of("招商银行", "SH.600036")));
        shadowOf(results).populateItems();
        // Child 0 is the list header, so child 1 is the single result row.
        results.getChildAt(1).performClick();
        Activity page = AppDriver.follow(search, 2000);
        assertTrue(page instanceof StockCooperationActivity);
        assertEquals("招商银行", ((TextView) page.findViewById(R.id.tv_title_bar_stock_name)).getText().toString());

        // Clearing the box shows the history list, which now holds the opened stock.
        search.findViewById(R.id.iv_clean).performClick();
        ListView history = search.findViewById(R.id.list_view_search_history);
        shadowOf(history).populateItems();
        assertTrue(history.isShown() && texts(history).contains("招商银行"));
        // Clearing history hides the list; typing 99 then matches nothing and shows the no-result
        // view.
        search.findViewById(R.id.tv_clear_history).performClick();
        assertFalse(history.isShown());
        search.findViewById(R.id.btn_key_9).performClick();
        search.findViewById(R.id.btn_key_9).performClick();
        assertTrue(search.findViewById(R.id.view_no_result).isShown());
    }

    /** K3: quote panel, charts, market state, plans and amounts with the coupon, paging. */
    @Test
    public void stockCooperationPageShowsQuoteChartsPlansAndPages() {
        AppDriver.newUser("a123456");
        Activity product = stockTab();
        ListView buying = product.findViewById(R.id.list_view_buying);
        // Waits for the named row to load with its price.
        assertTrue(AppDriver.until(() -> rowNamed(buying, "招商银行") != null, 15000));
        View row = rowNamed(buying, "招商银行");
        int index = buying.indexOfChild(row);
        // Keeps the name of a second row so the paging check at the end knows the expected stock.
        String next = texts(buying.getChildAt(index < count(buying) ? index + 1 : 1)).get(0);
        row.performClick();
        Activity page = AppDriver.follow(product, 2000);
        // Ready when the previous close has lost its dashes, the button is enabled, the amount is
        // a whole number and the market state has text.
        assertTrue(AppDriver.until(() -> !"--".equals(text(page, R.id.tv_yclose)) && page.findViewById(R.id.btn_next_step).isEnabled()
                && text(page, R.id.tv_trade_amount).matches("\\d+") && text(page, R.id.tv_market_state).length() > 0, 15000));
        assertTrue(text(page, R.id.tv_price).matches("\\d+\\.\\d\\d"));
        assertTrue(List.of("未开盘", "集合竞价", "交易中", "休市", "已收盘").contains(text(page, R.id.tv_market_state)));

        // T+1 plan, default fund 2千 carries the new user's coupon; 100 shares per lot of YClose*110
        assertTrue(page.findViewById(R.id.view_sub_type1).isSelected());
        ViewGroup grid = page.findViewById(R.id.grid_view_scheme_fund);
        // Eight fund choices; the first is selected, and it shows the free-coupon icon once the
        // coupon reply arrives.
        assertEquals(8, grid.getChildCount());
        AppDriver.until(() -> grid.getChildAt(0).findViewById(R.id.iv_scheme_free).isShown(), 10000);
        View first = grid.getChildAt(0);
        assertTrue(first.findViewById(R.id.tv_scheme_fund).isSelected() && first.findViewById(R.id.iv_scheme_free).isShown());
        float yclose = Float.parseFloat(text(page, R.id.tv_yclose));
        // Worked example: a close of 10.00 gives 2000 / 1100 = 1.81, truncated to 1 lot, so 100
        // shares.
        assertEquals(Integer.toString((int) (2000 / (yclose * 110f)) * 100), text(page, R.id.tv_trade_amount));

        // the minute chart draws the points received; each K-line period draws its candles
        View minute = page.findViewById(R.id.minute_chart);
        // Fetches the same minute quotes through QuotePool. With none, the chart check is skipped;
        // otherwise the chart must draw a shape in the minute line's colour.
        StockQuote quote = (StockQuote) AppDriver.call(l -> QuotePool.getInstance().requestMinute("600036", l));
        assertTrue(quote.records.isEmpty() || AppDriver.until(() -> shapes(minute, 0xff508cee) > 0, 15000));
        ViewGroup periods = page.findViewById(R.id.view_hq_chart_title);
        // Five period titles; index 0 is the minute chart already shown, so 1 to 4 cover the rest.
        assertEquals(5, periods.getChildCount());
        for (int i = 1; i < 5; i++) {
            periods.getChildAt(i).performClick();
            // Period 1 draws on the K-line chart, periods 2 to 4 on the minute K-line chart; each
            // must draw a shape in either candle colour.
            View chart = page.findViewById(i == 1 ? R.id.hq_kline_chart : R.id.hq_kline_minute_chart);
            assertTrue(AppDriver.until(() -> chart.isShown()
                    && shapes(chart, 0xffe83a30) + shapes(chart, 0xff1aa34a) > 0, 10000));
        }

        // paging through the list of the stock tab
        page.findViewById(R.id.iv_title_bar_arrow_right).performClick();
        assertEquals(next, text(page, R.id.tv_title_bar_stock_name));
        // Lets 700 ms of app clock pass between the two page changes.
        AppDriver.run(700);
        page.findViewById(R.id.iv_title_bar_arrow_left).performClick();
        assertEquals("招商银行", text(page, R.id.tv_title_bar_stock_name));
    }

    // ---- helpers ----

    /** Launches the app, runs the start-up service the launcher started, and opens the stock tab. */
    private static Activity stockTab() {
        // Robolectric only records started services, so PrepareService is built and given one
        // start command here; other services are dropped.
        Activity product = AppDriver.launch();
        Application app = RuntimeEnvironment.getApplication();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            if (PrepareService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildService(PrepareService.class, service).create().startCommand(0, 1);
            }
        }
        ((CTabBarBottom) product.findViewById(R.id.frame_tab_bar)).getChildAt(1).performClick();
        return product;
    }

    /** Picks a category in the category popup and returns the popup. */
    private static PopupWindow category(View stock, int item) {
        stock.findViewById(R.id.tv_category).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        // Lets the popup close and the chosen list come in before the caller checks.
        AppDriver.run(300);
        return popup;
    }

    /** The tab page (a child of the tab container) holding the view with this id. */
    private static View page(Activity product, int id) {
        ViewGroup content = product.findViewById(R.id.view_fragment_content);
        // Returns the first tab page holding the id; the same id in two pages matches the earlier
        // one.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(id) != null) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no page with that view");
    }

    private static TextView find(View root, int id) {
        return root.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Bitmap banner(View home) {
        ViewGroup pages = home.findViewById(R.id.scroll_view_banner_info);
        if (pages.getChildCount() == 0) {
            return null;
        }
        ImageView image = pages.getChildAt(0).findViewById(R.id.iv_ad_info);
        // Null until the image has loaded as a bitmap drawable, so callers can wait on it.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** Rows of a list, its pull-to-refresh header and footer left out. */
    private static int count(ListView list) {
        // The adapter must be a HeaderViewListAdapter, as it is once a header or footer is added;
        // the wrapped count leaves those out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static View rowWithPrice(ListView list) {
        // Lays out rows first; a row counts when a shown text is a price with two decimals, e.g.
        // 12.34.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.matches("\\d+\\.\\d\\d"))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View rowNamed(ListView list, String name) {
        // Requires a priced row first, so a list still loading matches nothing.
        View row = rowWithPrice(list);
        for (int i = 0; row != null && i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** How many paths and rectangles the view draws, as it is now, in this colour. */
    private static int shapes(View view, int color) {
        int[] count = new int[1];
        // Draws the view onto a bitmap of its own size; zero width or height makes createBitmap
        // throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Paths and rectangles whose paint colour equals the ARGB value exactly are
                // counted instead of drawn; other drawing goes to the bitmap.
                count[0] += paint.getColor() == color ? 1 : 0;
            }

            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                count[0] += paint.getColor() == color ? 1 : 0;
            }
        });
        return count[0];
    }

    /** Texts of the shown TextViews under a view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only this view's own visibility is checked, not its parents', unlike AppDriver.texts.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                out.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
