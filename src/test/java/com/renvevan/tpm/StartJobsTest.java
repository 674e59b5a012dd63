/*
 * End-to-end Robolectric runs of the launch, main frame, popup message and outside service jobs,
 * each started through real intents and clicks. BackendServer supplies versions, SMS codes and
 * order data, and AppDriver starts screens, waits on conditions and makes the app's own request
 * calls. s1 follows launch through PrepareService to an offered update and its install intent. s2
 * covers tab titles, the letter badge, a deep link and double-back exit. m1 builds a traded user
 * whose popups the message strip shows and closes. x1 registers and logs in, checking what the
 * statistics, install tracking and push libraries were given. Tests that change the server's
 * offered version always restore "1.0" in a finally block, so later tests see no update offer.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.activity.launch.RegisterActivity;
import com.renvevan.tpm.activity.trade.StockSearchActivity;
import com.renvevan.tpm.activity.trade.TradeDetailActivity;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.tendcloud.appcpa.TalkingDataAppCpa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.BackendServer;
import unnamed.CreateTrade;
import unnamed.InvestorMatch;
import unnamed.OrderStatus;
import unnamed.PopupMessageMode;
import unnamed.ProtocolFreeze;
import unnamed.ProtocolSignResponse;
import unnamed.PublicSellOrder;
import unnamed.QuoteList;
import unnamed.SetNickname;

/** The start and frame jobs S1, S2, M1 and X1, each run the way a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void s1StartPreparesAndInstallsOfferedUpdate() {
        BackendServer.ensureStarted();
        // The backend offers 9.1 with force flag 0 and this notice text; the dialog below must
        // show exactly this text.
        BackendServer.setAppVersion("9.1", 0, "修复了若干问题");
        try {
            Activity launch = AppDriver.start(launcher());
            // Nothing has run PrepareService yet, so the first-open flag is still set.
            assertTrue(App.getProductPrefs().getInterfacePrefs().isFirstOpen());
            // Robolectric does not run started services on its own. The intent the launch screen
            // started is taken from its shadow and the service is built and started from it by
            // hand.
            PrepareService prepare = Robolectric.buildService(PrepareService.class,
                    shadowOf(launch).getNextStartedService()).create().startCommand(0, 1).get();
            // The service stops itself once its work is done. After that the first-open flag is
            // cleared and the cached work-day info has a previous date.
            assertTrue(AppDriver.until(() -> shadowOf(prepare).isStoppedBySelf(), 20000));
            assertFalse(App.getProductPrefs().getInterfacePrefs().isFirstOpen());
            assertNotNull(App.getProductPrefs().getDataCachePrefs().getWorkDayInfo().pre_date);

            assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != null, 10000));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("修复了若干问题", text(dialog, R.id.tv_notice));
            // btn_negative starts the download; in StartRulesTest, btn_positive is the button that
            // skips the version.
            dialog.findViewById(R.id.btn_negative).performClick();
            Intent[] install = new Intent[1];
            // The lambda cannot assign a local variable, so the one-element array carries the
            // started intent out of the wait. getNextStartedActivity removes the intent it
            // returns, so it must be kept here.
            assertTrue(AppDriver.until(() -> (install[0] = shadowOf(launch).getNextStartedActivity()) != null, 20000));
            // The dialog reports 100% once the whole package has arrived, before the install
            // intent is checked.
            assertEquals("100%", text(dialog, R.id.tv_percent));
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            File apk = new File(install[0].getData().getPath());
            assertEquals("file", install[0].getData().getScheme());
            // The file is named after the offered version, so "tpm-9.1.apk", and must not be
            // empty.
            assertTrue(apk.getName(), apk.getName().equals("tpm-9.1.apk") && apk.length() > 0);
        } finally {
            // Reset even on failure, so the next test's launch is not offered 9.1.
            BackendServer.setAppVersion("1.0");
        }
    }

    @Test
    public void s2MainPageTabsBadgeDeepLinkAndExit() {
        // A new user gets a welcome letter, which is what puts the unread badge on the title bar
        // and the notice icon on tab 3.
        AppDriver.newUser("a123456");
        ProductActivity product = (ProductActivity) AppDriver.launch();
        // the new user's welcome letter is unread
        assertTrue(AppDriver.until(() -> rightIcon(product) == R.drawable.nav_letter_new, 10000));
        // iconRes compares the resource the tab icon was loaded from, so a selector resource is
        // matched by its id.
        assertEquals(R.drawable.tab_bar_item_mine_notice_selector, iconRes(
                product.findViewById(R.id.frame_tab_bar), 3));
        // Tab 1 is the stock tab; its title-bar button is search and opens StockSearchActivity.
        tab(product, 1).performClick();
        assertEquals("股票", title(product));
        assertEquals(R.drawable.nav_search, rightIcon(product));
        product.findViewById(R.id.frame_title_bar_right).performClick();
        assertEquals(StockSearchActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        tab(product, 2).performClick();
        assertEquals("交易", title(product));
        assertEquals(R.drawable.nav_search, rightIcon(product));

        // WHICH_FRAGMENT 3 opens the main screen on the mine tab. That tab hides the shared title
        // bar and marks its own tab selected.
        Activity mine = AppDriver.start(new Intent(product, ProductActivity.class)
                .putExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", 3));
        assertFalse(mine.findViewById(R.id.frame_title_bar).isShown());
        assertTrue(tab(mine, 3).isSelected());

        // After one press and 500 ms the screen stays open. The second press within the window
        // finishes both this screen and the first main screen.
        mine.onBackPressed();
        AppDriver.run(500);
        assertFalse(mine.isFinishing());
        mine.onBackPressed();
        AppDriver.run(100);
        assertTrue(mine.isFinishing() && product.isFinishing());
    }

    @Test
    public void m1PopupMessagesShowCloseAndOpenTrade() {
        // tradedUser leaves one bought and sold order, and the server keeps a popup message for
        // each step, so two rows are expected.
        long order = tradedUser();
        Activity product = AppDriver.launch();
        // MessageService is started by hand from the intent the main screen queued, because
        // Robolectric does not run services on its own.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class,
                shadowOf(product).getNextStartedService()).create().startCommand(0, 1);
        ListView strip = product.findViewById(R.id.frame_message_container);
        // rows skips strip children without a message text, so the count is of message rows only.
        assertTrue(AppDriver.until(() -> strip.isShown() && rows(strip).size() == 2, 20000));
        View first = rows(strip).get(0);
        // Closing a row removes it from the strip and must also tell the server, which is checked
        // next.
        first.findViewById(R.id.view_close).performClick();
        assertTrue(AppDriver.until(() -> rows(strip).size() == 1, 5000));
        String kept = text(rows(strip).get(0), R.id.tv_message);
        // This wait is not asserted: it only lets the close request reach the server before the
        // hard check on the next line.
        AppDriver.until(() -> List.of(kept).equals(popupsOnStandIn()), 5000);
        assertEquals(List.of(kept), popupsOnStandIn());
        // The kept row is the order's popup; clicking it opens TradeDetailActivity with the
        // order's id as the ID extra.
        rows(strip).get(0).performClick();
        Intent detail = shadowOf(product).getNextStartedActivity();
        assertEquals(TradeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order, detail.getLongExtra("com.renvevan.tpm.extra.ID", 0));
        AppDriver.start(detail);
        // Opening the detail screen clears the remaining popup on the server, so the fetched list
        // becomes empty.
        assertTrue(AppDriver.until(() -> popupsOnStandIn().isEmpty(), 5000));
        // The service is destroyed by hand so it stops fetching messages after this test.
        service.destroy();
    }

    @Test
    public void x1OutsideServicesAreCalled() {
        BackendServer.ensureStarted();
        // Logging out first means the register and login below set the tracked user ids freshly.
        App.getProductPrefs().logout();
        assertEquals("YOUR_TALKINGDATA_APP_ID", TalkingDataAppCpa.getAppId());
        assertTrue(StatConfig.isEnableStatService());
        // The counts are taken before the register screen opens, so the later checks measure only
        // what this flow did.
        int resumed = StatService.getResumeCount();
        String registered = TalkingDataAppCpa.getRegisteredUser();
        Object builder = PushManager.getNotificationBuilder(1);

        RegisterActivity register = AppDriver.start(new Intent(App.getInstance(), RegisterActivity.class)
                .putExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 1));
        assertTrue(StatService.getResumeCount() > resumed);
        // "137" plus eight digits from the clock gives an 11-digit number. For example, nanoTime
        // ending in 12345678 gives 13712345678; this keeps repeated runs from reusing a registered
        // phone.
        String mobile = String.format("137%08d", System.nanoTime() % 100000000);
        type(register, R.id.et_phone_number, mobile);
        register.findViewById(R.id.tv_get_verify).performClick();
        // The SMS code is read from the backend once it has been issued for this number, and is
        // typed back as the user would.
        assertTrue(AppDriver.until(() -> BackendServer.lastSmsCode(mobile) != null, 10000));
        type(register, R.id.et_phone_verify, BackendServer.lastSmsCode(mobile));
        type(register, R.id.et_phone_pwd, "a123456");
        // The agreement row appears only after the form is filled. The wait is not asserted
        // because the click below fails anyway if the row is missing.
        AppDriver.until(() -> register.findViewById(R.id.view_agreement).isShown(), 10000);
        register.findViewById(R.id.cb_agreement).performClick();
        register.findViewById(R.id.btn_next_step).performClick();
        // Registering must set a new registered user in the install-tracking library, different
        // from what it held before.
        assertTrue(AppDriver.until(() -> TalkingDataAppCpa.getRegisteredUser() != null
                && !TalkingDataAppCpa.getRegisteredUser().equals(registered), 10000));

        LoginActivity login = AppDriver.start(new Intent(App.getInstance(), LoginActivity.class));
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_phone_pwd, "a123456");
        login.findViewById(R.id.btn_next_step).performClick();
        // Login is done on the backend's reply, which ends with the app's prefs marked logged in.
        // The uid it stores is then what both tracking calls must report.
        assertTrue(AppDriver.until(() -> App.getProductPrefs().isLoggedIn(), 10000));
        String uid = Long.toString(App.getProductPrefs().getUid());
        assertEquals(uid, TalkingDataAppCpa.getLoggedInUser());
        assertEquals(uid, TalkingDataAppCpa.getRegisteredUser());
        assertEquals("YOUR_BAIDU_PUSH_API_KEY", PushManager.getApiKey());
        // Login replaces the notification builder for id 1 with a new one using the app's custom
        // notification layout.
        assertNotSame(builder, PushManager.getNotificationBuilder(1));
        assertEquals(R.layout.notification_custom_builder, PushManager.getNotificationBuilder(1).layoutId);
    }

    // ---- helpers ----

    private static Intent launcher() {
        // The same intent the home screen sends, so LaunchActivity starts as it does for a user.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renvevan.tpm", "com.renvevan.tpm.activity.LaunchActivity");
    }

    /**
     * Both overloads cast to TextView, so an id of another view type throws ClassCastException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * index counts the tab bar's children: 0 home, 1 stock, 2 trade, 3 mine.
     */
    private static View tab(Activity product, int index) {
        return ((android.view.ViewGroup) product.findViewById(R.id.frame_tab_bar)).getChildAt(index);
    }

    /** The unread popup messages the stand-in holds for the user, fetched through the app's call. */
    private static List<String> popupsOnStandIn() {
        // The app's own popup request is used, so this list is what the server still holds unread
        // for the logged-in user.
        List<String> out = new java.util.ArrayList<>();
        for (PopupMessageMode.PopupMessageItem item
                : ((PopupMessageMode) AppDriver.call(PopupMessageMode::requestPopupMessage)).res_data) {
            out.add(item.message);
        }
        return out;
    }

    /** The message rows the strip shows. */
    private static List<View> rows(ListView strip) {
        List<View> rows = new java.util.ArrayList<>();
        // Only the strip's currently laid-out children are checked; rows scrolled out of view are
        // not counted.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (strip.getChildAt(i).findViewById(R.id.tv_message) != null) {
                rows.add(strip.getChildAt(i));
            }
        }
        return rows;
    }

    private static int iconRes(View tabBar, int index) {
        ImageView icon = ((android.view.ViewGroup) tabBar).getChildAt(index).findViewById(R.id.iv_item);
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable values.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static int rightIcon(Activity activity) {
        ImageView icon = activity.findViewById(R.id.frame_title_bar_iv_right);
        // An empty icon gives 0 instead of throwing, so polling waits can keep trying until the
        // icon is set.
        return icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.frame_title_bar_title)).getText().toString();
    }

    /** A new user whose coupon order was bought and sold; the stand-in keeps a popup for each. */
    private static long tradedUser() {
        // The setup steps follow the app's order: pay password, platform agreement 3 and a
        // nickname must come before an order can be matched.
        AppDriver.newUser("a123456");
        long uid = App.getProductPrefs().getUid();
        // The pay password is set through the backend's page, as the pot account screen posts it.
        AppDriver.post("pay_pwd?op=set&session_id=" + App.getProductPrefs().getSessionId(), "pay_pwd=123456&pay_pwd2=123456");
        ProtocolSignResponse.ProtocolSignRequest sign = new ProtocolSignResponse.ProtocolSignRequest();
        sign.id = "3";
        AppDriver.call(l -> ProtocolSignResponse.requestProtocolSign(sign, l));
        SetNickname.SetNicknameRequest nick = new SetNickname.SetNicknameRequest();
        nick.nickname = "弹";
        // The uid's last five digits, zero-padded, become Chinese digits after a fixed first
        // character; c - '0' indexes the ten-digit string. Example: uid 1234567 gives "34567", so
        // the name differs per user.
        for (char c : String.format("%05d", uid % 100000).toCharArray()) {
            nick.nickname += "零一二三四五六七八九".charAt(c - '0');
        }
        AppDriver.call(l -> SetNickname.requestSetNickname(nick, l));
        InvestorMatch.BuyOrderRequest buy = new InvestorMatch.BuyOrderRequest();
        // Only a stock whose lot, its previous close times 110 yuan, is at most 2000 is chosen, so
        // the order's 2000 fund covers one lot.
        buy.stock_code = TradeJobsTest.pickStock((code, lot) -> lot <= 2000).getStockCode();
        buy.scheme_num = 1;
        buy.stock_fund = 2000;
        buy.coupon = 1;
        InvestorMatch match = (InvestorMatch) AppDriver.call(l -> InvestorMatch.request(buy, l));
        ProtocolFreeze.ProtocolFreezeRequest freeze = new ProtocolFreeze.ProtocolFreezeRequest();
        freeze.p_id = match.p_id;
        // Account type 10 is used for both the fee and the deposit, and coupon 1 is set above.
        freeze.fee_account_type = 10;
        freeze.earnest_account_type = 10;
        AppDriver.call(l -> ProtocolFreeze.request(freeze, l));
        CreateTrade.CreateTradeRequest trade = new CreateTrade.CreateTradeRequest();
        trade.p_id = match.p_id;
        AppDriver.call(l -> CreateTrade.request(trade, l));
        PublicSellOrder.PublicSellOrderRequest sell = new PublicSellOrder.PublicSellOrderRequest();
        sell.p_id = match.p_id;
        sell.p_type = "stock";
        AppDriver.call(l -> PublicSellOrder.request(sell, l));
        OrderStatus.OrderStatusRequest status = new OrderStatus.OrderStatusRequest();
        status.p_id = match.p_id;
        status.type = 2;
        // State 1 for the sell step (type 2) confirms the sale finished, so both popups exist
        // before the test reads them.
        assertEquals(1, ((OrderStatus) AppDriver.call(l -> OrderStatus.request(status, l))).state);
        return match.p_id;
    }

}
