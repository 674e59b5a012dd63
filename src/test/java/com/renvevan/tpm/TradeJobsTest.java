/*
 * End-to-end Robolectric runs of the cooperation and trade screens, with the data each needs
 * prepared through the app's own request calls against BackendServer. The setup helpers build on
 * each other. readyUser signs agreement 3 and sets a nickname, and fundedUser adds a pay password
 * and money. pickStock chooses a calm stock whose lot fits. match, frozenOrder and settledOrders
 * then take orders through matching, freezing, buying, selling and settling. The view helpers walk
 * the decor view tree depth first, so "first" means first in tree order, and match only views that
 * are shown. Tests that set the settle delay to 0 restore 10 s in finally.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.trade.CooperationAgreementActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;
import com.renvevan.tpm.activity.trade.TradeDetailActivity;
import com.renvevan.tpm.ui.CTabBarBottom;
import com.renvevan.tpm.ui.CViewPagerTabTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import backend.BackendServer;
import unnamed.AccountQueryMode;
import unnamed.CreateTrade;
import unnamed.DistributionAdapter;
import unnamed.InvestorMatch;
import unnamed.OrderStatus;
import unnamed.ProtocolFreeze;
import unnamed.ProtocolSignResponse;
import unnamed.PublicSellOrder;
import unnamed.QuoteList;
import unnamed.SchemeDetail;
import unnamed.SchemeList;
import unnamed.SetNickname;
import unnamed.SettlementOrders;
import unnamed.StockInfo;

/**
 * The cooperation and trade jobs, each run the way a user runs it against the backend stand-in:
 * K4 submit a cooperation order, K5 the agreement screen, T1 the trade tab's orders, T2 the
 * settlement history, T3 the trade detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {
    /**
     * Prefix of every extra key the app's intents use; the key name is appended.
     */
    static final String EXTRA = "com.renvevan.tpm.extra.";

    @Test
    public void k4SubmitOrderMatchesInvestorAndOpensAgreement() {
        // 10000 in the pot account covers one 5000 order's fee and deposit, 507.50 in all.
        fundedUser(10000);
        StockInfo stock = pickStock();
        Activity page = AppDriver.start(new Intent(App.getInstance(), StockCooperationActivity.class)
                .putExtra(EXTRA + "TYPE", 1).putExtra(EXTRA + "STOCK", stock));
        // A second screen is only created, never resumed, so its plans never load. Clicking a plan
        // there must leave next step off.
        Activity early = Robolectric.buildActivity(StockCooperationActivity.class, page.getIntent()).create().get();
        early.findViewById(R.id.view_sub_type1).performClick(); // before its plans arrive
        assertFalse(early.findViewById(R.id.btn_next_step).isEnabled());
        View next = page.findViewById(R.id.btn_next_step);
        // Next step turns on only after the quote, plans and pre-order check have all arrived. The
        // amount leaving "--" shows the quote is in.
        assertTrue("next step enabled after quote, plans and pre-order check", AppDriver.until(() -> next.isEnabled()
                && !text(page, R.id.tv_trade_amount).equals("--"), 20000));
        next.performClick();
        Activity agreement = AppDriver.follow(page, 30000);
        assertTrue(agreement instanceof CooperationAgreementActivity);
        List<String> shown = AppDriver.texts(agreement);
        // For a 5000 fund the agreement shows the fee 7.50 (1.5 per thousand) and the deposit
        // 500.00 (100 per thousand), with T+1 and 90%.
        assertTrue(shown.toString(), shown.contains(stock.getStockName()) && shown.contains("5千")
                && shown.contains("T+1") && shown.contains("90%") && shown.contains("7.50") && shown.contains("500.00"));
        assertTrue(shown.toString(), text(agreement, R.id.tv_investor_uid).matches("投资人ID：\\d+"));
    }

    @Test
    public void k5AgreementFreezesFeeAndDepositThenBuys() {
        fundedUser(10000);
        StockInfo stock = pickStock();
        // agreementIntent matches the order now, so the agreement screen starts as if opened from
        // the cooperation page.
        Activity agreement = AppDriver.start(agreementIntent(stock, 5000));
        assertTrue(AppDriver.until(() -> agreement.findViewById(R.id.view_agreement).isShown(), 10000));
        assertEquals("《股票合作协议》", text(agreement, R.id.tv_agreement));
        agreement.findViewById(R.id.cb_agreement).performClick();
        agreement.findViewById(R.id.btn_next_step).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog lists the fee, the deposit and their sum: 7.50 + 500.00 = 507.50.
        assertTrue(texts(confirm).toString(), texts(confirm).containsAll(List.of("7.50", "500.00", "507.50")));
        confirm.findViewById(R.id.btn_negative).performClick();
        // btn_negative confirms. The freeze runs, and then the app asks whether to buy now.
        assertTrue("buy-order prompt after the freeze", AppDriver.until(() -> dialogShows("合作成功，是否立即下单买入？"), 20000));
        AccountQueryMode account = account();
        // After the freeze, available is 10000 − 7.50 − 500 = 9492.5, and only the 500 deposit is
        // held as freeze.
        assertEquals(9492.5, account.available, 0.001);
        assertEquals(500, account.freeze, 0.001);
        // Accepting the buy prompt sends the purchase; success opens the main screen with
        // WHICH_FRAGMENT 6.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue("buy succeeds", AppDriver.until(() -> dialogShows("买入成功"), 60000));
        Intent next = nextStarted(agreement, 60000);
        assertEquals(ProductActivity.class.getName(), next.getComponent().getClassName());
        // 6 is the extra the agreement screen sends; starting it shows the trade tab with the
        // bought order and its sell label.
        assertEquals(6, next.getIntExtra(EXTRA + "WHICH_FRAGMENT", -1));
        Activity trade = AppDriver.start(next);
        assertTrue("the bought order on the trade tab", AppDriver.until(() -> shown(trade, R.id.tv_sell_order) != null
                && AppDriver.texts(trade).contains(stock.getStockName()), 30000));
    }

    @Test
    public void t1TradeTabBuysAndSellsAnOrderAndShowsQuote() {
        fundedUser(10000);
        StockInfo stock = pickStock();
        // The frozen but unbought order is what gives the trade tab its buy label.
        frozenOrder(stock, 5000);
        Activity product = tradeTab();
        assertTrue("buy label on the frozen order", AppDriver.until(() -> shown(product, R.id.tv_buy_order) != null, 30000));
        assertTrue(AppDriver.texts(product).contains(stock.getStockName()));
        // The confirm dialog names the stock and the 5000 fund before the purchase is sent.
        shown(product, R.id.tv_buy_order).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString(),
                dialogShows("确认买入") && dialogShows(stock.getStockName()) && dialogShows("5千"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue("buy succeeds", AppDriver.until(() -> dialogShows("买入成功"), 60000));
        assertFalse("loading layer gone", product.findViewById(R.id.frame_view_loading_layer).isShown());
        // The sell label can take long to appear because it waits on the order's state after the
        // buy, hence the 150 s limit.
        assertTrue("sell label once bought", AppDriver.until(() -> shown(product, R.id.tv_sell_order) != null, 150000));
        shown(product, R.id.tv_sell_order).performClick();
        assertTrue(dialogShows("当前盈亏"));
        // Settlement is made immediate so the sold order and the returned deposit show within the
        // waits.
        BackendServer.setSettleDelayMillis(0);
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
            assertTrue("sell succeeds", AppDriver.until(() -> dialogShows("卖出成功"), 60000));
            assertFalse("loading layer gone", product.findViewById(R.id.frame_view_loading_layer).isShown());
            assertTrue("sold order shows its sell price",
                    AppDriver.until(() -> AppDriver.texts(product).contains("卖出价"), 150000));
        } finally {
            // Restored even on failure so later tests keep the normal delay.
            BackendServer.setSettleDelayMillis(10_000);
        }
        // Once settled the deposit is released, so nothing stays frozen.
        assertEquals("deposit back once settled", 0, account().freeze, 0.001);
        shown(product, R.id.view_stock_hq).performClick();
        // The quick quote dialog names the stock as market.code and must show a price, not "--".
        assertTrue("quick quote", AppDriver.until(() -> dialogShows(stock.getMarket() + "." + stock.getStockCode())
                && !text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_price)).equals("--"), 20000));
    }

    @Test
    public void t2SettlementHistoryPagesByStartId() {
        fundedUser(20000);
        // 21 orders is one more than the first page of 20, so a second page is needed.
        settledOrders(pickStock(), 21);
        Activity product = tradeTab();
        ((CViewPagerTabTitle) product.findViewById(R.id.view_pager_title)).getChildAt(1).performClick();
        // The second tab of the trade pager holds the settlement history.
        assertTrue("first page of 20", AppDriver.until(() -> settlements(product).size() == 20, 20000));
        ListView list = settlementList(product);
        // Each poll scrolls further; reaching the end loads the page starting after the last id,
        // for 21 rows in all.
        assertTrue("second page once scrolled to the end", AppDriver.until(() -> {
            list.scrollListBy(300);
            return settlements(product).size() == 21;
        }, 20000));
        List<SettlementOrders.SettlementOrder> rows = settlements(product);
        for (int i = 1; i < rows.size(); i++) {
            // Strictly falling ids prove the order is newest first and that no row came back on
            // both pages.
            assertTrue("newest first, none twice", rows.get(i).id < rows.get(i - 1).id);
        }
    }

    @Test
    public void t3TradeDetailShowsDealFillsAndAgreement() {
        fundedUser(10000);
        // settledOrders puts the newest id first; with one order it is that order's id.
        long id = settledOrders(pickStock(), 1).get(0);
        Activity product = tradeTab();
        ((CViewPagerTabTitle) product.findViewById(R.id.view_pager_title)).getChildAt(1).performClick();
        assertTrue(AppDriver.until(() -> shown(product, R.id.view_distribution) != null, 20000));
        shown(product, R.id.view_distribution).performClick();
        Activity detail = AppDriver.follow(product, 5000);
        assertTrue(detail instanceof TradeDetailActivity);
        assertTrue(AppDriver.until(() -> detail.findViewById(R.id.tv_sell_deal_detail).isShown(), 10000));
        // The agreement label ends with the order id, which is also the cid in the agreement
        // page's URL below.
        assertTrue(text(detail, R.id.tv_agreement).endsWith(Long.toString(id)));
        detail.findViewById(R.id.tv_buy_deal_detail).performClick();
        assertTrue(AppDriver.until(() -> dialogShows("买入成交明细") && dialogShows("买入"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        detail.findViewById(R.id.tv_sell_deal_detail).performClick();
        assertTrue(AppDriver.until(() -> dialogShows("卖出成交明细") && dialogShows("卖出"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        detail.findViewById(R.id.tv_agreement).performClick();
        Intent web = nextStarted(detail, 1000);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(EXTRA + "URL").endsWith("agreement_detail?cid=" + id));
        // An only-created detail screen has no details yet, so clicking the agreement starts
        // nothing.
        Activity early = Robolectric.buildActivity(TradeDetailActivity.class, detail.getIntent()).create().get();
        early.findViewById(R.id.tv_agreement).performClick(); // before its details arrive
        assertEquals(null, shadowOf(early).getNextStartedActivity());
    }

    // ---- screens ----

    static Activity tradeTab() {
        // Child 2 of the tab bar is the trade tab.
        Activity product = AppDriver.launch();
        ((CTabBarBottom) product.findViewById(R.id.frame_tab_bar)).getChildAt(2).performClick();
        return product;
    }

    private static Intent nextStarted(Activity from, long millis) {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda. getNextStartedActivity removes what it
        // returns, so the intent is kept here and the assertion below fails with the screen's name
        // when nothing started.
        AppDriver.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        assertTrue(from.getClass().getSimpleName() + " started no screen", next[0] != null);
        return next[0];
    }

    private static ListView settlementList(Activity a) {
        List<ListView> lists = new ArrayList<>();
        // The history list is the ListView whose header-wrapping adapter holds a
        // DistributionAdapter. get(0) throws when no such list exists yet.
        collect(a.getWindow().getDecorView(), v -> v instanceof ListView
                && ((ListView) v).getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) ((ListView) v).getAdapter()).getWrappedAdapter() instanceof DistributionAdapter,
                lists);
        return lists.get(0);
    }

    @SuppressWarnings("unchecked")
    private static List<SettlementOrders.SettlementOrder> settlements(Activity a) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) settlementList(a).getAdapter();
        List<SettlementOrders.SettlementOrder> items = ((DistributionAdapter) adapter.getWrappedAdapter()).getItems();
        // The adapter has no items before the first page arrives; an empty list keeps the size
        // polls working.
        return items == null ? new ArrayList<>() : items;
    }

    /** The first shown view with this id on the screen, or null. */
    static View shown(Activity a, int id) {
        List<View> found = new ArrayList<>();
        // isShown is true only if the view and all its ancestors are visible, so views on hidden
        // tabs are skipped.
        collect(a.getWindow().getDecorView(), v -> v.getId() == id && v.isShown(), found);
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> void collect(View v, java.util.function.Predicate<View> which, List<T> out) {
        // The parent is tested before its children, which makes results follow tree order. The
        // cast is unchecked, so the predicate must only accept views of type T.
        if (which.test(v)) {
            out.add((T) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), which, out);
            }
        }
    }

    /** The first shown text view with exactly this text, or null. */
    static View shownText(Activity a, String text) {
        List<View> found = new ArrayList<>();
        // Matches exact text, unlike dialogShows, which matches a part.
        collect(a.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text(v).equals(text), found);
        return found.isEmpty() ? null : found.get(0);
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The visible texts of a dialog. */
    static List<String> texts(Dialog d) {
        // Only visible text views count, so hidden labels in the dialog layout are left out.
        List<TextView> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown(), views);
        List<String> out = new ArrayList<>();
        for (TextView t : views) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** Whether a showing dialog has a visible text containing this. */
    static boolean dialogShows(String part) {
        // Every dialog shown in the test is checked, but closed ones are skipped by isShowing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d).stream().anyMatch(t -> t.contains(part))) {
                return true;
            }
        }
        return false;
    }

    // ---- set-up through the app's own calls and the stand-in's pages ----

    /** A fresh user who signed the platform agreement and set a nickname; the phone. */
    static String readyUser() {
        // Returns the phone from newUser; the password is "a123456".
        String mobile = AppDriver.newUser("a123456");
        signAgreement();
        setNickname();
        return mobile;
    }

    /** Signs the platform's cooperation agreement (id 3), as SignAgreementActivity does. */
    static void signAgreement() {
        ProtocolSignResponse.ProtocolSignRequest sign = new ProtocolSignResponse.ProtocolSignRequest();
        sign.id = "3";
        AppDriver.call(l -> ProtocolSignResponse.requestProtocolSign(sign, l));
    }

    /** Sets a free nickname of six Chinese digits, as SetNickNameActivity does. */
    static void setNickname() {
        SetNickname.SetNicknameRequest nick = new SetNickname.SetNicknameRequest();
        java.util.Random random = new java.util.Random();
        // Random six-digit names can be taken by earlier runs, so up to five are tried. Any
        // nonzero error code counts as taken.
        for (int tries = 0; tries < 5; tries++) {
            nick.nickname = "";
            for (int i = 0; i < 6; i++) {
                nick.nickname += "零一二三四五六七八九".charAt(random.nextInt(10));
            }
            if (AppDriver.call(l -> SetNickname.requestSetNickname(nick, l)).error_code == 0) {
                return;
            }
        }
        // Five names in a row were rejected.
        throw new AssertionError("no free nickname");
    }

    /** A ready user whose pot account is opened (pay password set on its page) and charged with money. */
    static void fundedUser(double money) {
        readyUser();
        // The session id authorises both posts; the pay password must come first, since it opens
        // the pot account that the charge goes into.
        String sid = App.getProductPrefs().getSessionId();
        AppDriver.post("pay_pwd?op=set&session_id=" + sid, "pay_pwd=123456&pay_pwd2=123456");
        // The amount is posted as a decimal text: 10000 is sent as "10000.0".
        AppDriver.post("prod_url?type=1&session_id=" + sid, "amount=" + money);
    }

    /** A listed stock (not ChiNext) trading calmly today whose lot (yclose * 110 yuan) lies between 2000 and 5000. */
    static StockInfo pickStock() {
        return pickStock((code, lot) -> !code.startsWith("300") && lot > 2000 && lot < 5000);
    }

    /** A listed stock trading calmly today whose code and lot (yclose * 110 yuan) pass the test. */
    static StockInfo pickStock(java.util.function.BiPredicate<String, Float> which) {
        StringBuilder codes = new StringBuilder();
        // Only the first column of each line is kept, as the stock code.
        try (Scanner in = new Scanner(App.getInstance().getAssets().open("stocks.csv"), "UTF-8")) {
            while (in.hasNextLine()) {
                // Codes are joined with ";" and no leading separator. For example, lines
                // "600000,x" and "000001,y" give "600000;000001".
                codes.append(codes.length() == 0 ? "" : ";").append(in.nextLine().split(",")[0]);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // One quote request covers every listed code.
        QuoteList quotes = (QuoteList) AppDriver.call(l -> QuoteList.requestQuoteList(codes.toString(), l));
        for (QuoteList.QuoteItem q : quotes.records) {
            StockInfo s = App.getTradeStore().findStock(q.stockcode);
            // The lot is the previous close times 110 yuan, so the default test's 2000 to 5000
            // range means a previous close between about 18.18 and 45.45. Calm means within 6% of
            // that close: at a close of 20, a price of 21.1 passes (5.5%) and 21.3 fails (6.5%).
            // The first stock that passes in quote order wins.
            if (s != null && which.test(q.stockcode, q.YClose * 110) && Math.abs(q.New / q.YClose - 1) < 0.06) {
                return s;
            }
        }
        throw new AssertionError("no calm stock of that kind");
    }

    /** The intent StockCooperationFragment opens the agreement with, for a T+1 order matched now. */
    static Intent agreementIntent(StockInfo stock, int fund) {
        SchemeList.SchemeRequest schemes = new SchemeList.SchemeRequest();
        schemes.p_type = "stock";
        // The first stock scheme is used; its scheme_num selects the detail.
        SchemeList.Scheme scheme = ((SchemeList) AppDriver.call(l -> SchemeList.request(schemes, l))).schemes.get(0);
        SchemeDetail.SchemeDetailRequest details = new SchemeDetail.SchemeDetailRequest();
        details.p_type = "stock";
        details.stock_code = stock.getStockCode();
        SchemeDetail.SchemeDetailItem detail = null;
        // The detail whose fund and scheme number match is kept; when several match, the last one
        // wins. Detail stays null if none matches.
        for (SchemeDetail.SchemeDetailItem d : ((SchemeDetail) AppDriver.call(l -> SchemeDetail.request(l, details))).details) {
            if (d.fund == fund && d.scheme_num == scheme.scheme_num) {
                detail = d;
            }
        }
        // match runs here, so each intent carries an order freshly matched now, with amount 100,
        // no coupon and the given fund.
        return new Intent(App.getInstance(), CooperationAgreementActivity.class)
                .putExtra(EXTRA + "MATCH_CONFIRM", match(stock, fund)).putExtra(EXTRA + "STOCK", stock)
                .putExtra(EXTRA + "AMOUNT", 100).putExtra(EXTRA + "USE_COUPON", false).putExtra(EXTRA + "FUND", fund)
                .putExtra(EXTRA + "SCHEME_ITEM", scheme).putExtra(EXTRA + "SCHEME_DETAIL_ITEM", detail);
    }

    /** A T+1 order of this fund, as StockCooperationFragment sends it. */
    static InvestorMatch.BuyOrderRequest buyRequest(StockInfo stock, int fund) {
        InvestorMatch.BuyOrderRequest buy = new InvestorMatch.BuyOrderRequest();
        buy.stock_code = stock.getStockCode();
        buy.stock_name = stock.getStockName();
        buy.stock_fund = fund;
        buy.scheme_num = 1;
        // 1.5 per thousand of the fund and 100 per thousand as deposit: a 5000 fund gives 7.5 and
        // 500.
        buy.fee = 1.5f * fund / 1000;
        buy.earnest = 100f * fund / 1000;
        return buy;
    }

    static InvestorMatch match(StockInfo stock, int fund) {
        InvestorMatch match = (InvestorMatch) AppDriver.call(l -> InvestorMatch.request(buyRequest(stock, fund), l));
        // A result other than "Y" fails with the server's error message.
        assertEquals(match.error_msg, "Y", match.result);
        return match;
    }

    /** A matched order whose fee and deposit are frozen, through the app's own calls; its id. */
    static long frozenOrder(StockInfo stock, int fund) {
        InvestorMatch match = match(stock, fund);
        ProtocolFreeze.ProtocolFreezeRequest freeze = new ProtocolFreeze.ProtocolFreezeRequest();
        freeze.p_id = match.p_id;
        freeze.stock_code = stock.getStockCode();
        freeze.stock_name = stock.getStockName();
        // The freeze repeats buyRequest's figures, so the server's fee and deposit match the
        // matched order.
        freeze.fee = 1.5f * fund / 1000;
        freeze.earnest = 100f * fund / 1000;
        ProtocolFreeze frozen = (ProtocolFreeze) AppDriver.call(l -> ProtocolFreeze.request(freeze, l));
        assertEquals(frozen.error_msg, "Y", frozen.result);
        return match.p_id;
    }

    /** Orders bought, sold and settled one after another through the app's own calls; their ids. */
    static List<Long> settledOrders(StockInfo stock, int count) {
        List<Long> ids = new ArrayList<>();
        // Settling at once lets each order reach the settled state inside the loop.
        BackendServer.setSettleDelayMillis(0);
        try {
            for (int i = 0; i < count; i++) {
                long id = frozenOrder(stock, 5000);
                CreateTrade.CreateTradeRequest buy = new CreateTrade.CreateTradeRequest();
                buy.p_id = id;
                // Each step must answer "Y", and the order's state must reach 1 before the next
                // step is sent.
                assertEquals("Y", ((CreateTrade) AppDriver.call(l -> CreateTrade.request(buy, l))).result);
                orderState(id, 1);
                PublicSellOrder.PublicSellOrderRequest sell = new PublicSellOrder.PublicSellOrderRequest();
                sell.p_id = id;
                sell.p_type = "stock";
                assertEquals("Y", ((PublicSellOrder) AppDriver.call(l -> PublicSellOrder.request(sell, l))).result);
                // Type 2 checks the sell step, which with no delay is already settled.
                orderState(id, 2);
                // Inserting at 0 keeps the newest order first, the order the history list shows.
                ids.add(0, id);
            }
        } finally {
            // Restored even on failure so later tests see the normal delay.
            BackendServer.setSettleDelayMillis(10_000);
        }
        return ids;
    }

    private static void orderState(long id, int type) {
        OrderStatus.OrderStatusRequest status = new OrderStatus.OrderStatusRequest();
        status.p_id = id;
        status.type = type;
        // Both the buy (type 1) and sell (type 2) checks expect state 1.
        assertEquals(1, ((OrderStatus) AppDriver.call(l -> OrderStatus.request(status, l))).state);
    }

    static AccountQueryMode account() {
        // A fresh query each time, so the figures reflect the last freeze or settlement.
        return (AccountQueryMode) AppDriver.call(AccountQueryMode::query);
    }
}
