/*
 * Robolectric tests that drive the trade screens against BackendServer and check where each
 * refusal or success leads. Each test clicks a button, waits for a dialog, toast or bottom tip by
 * its text, and then checks the next screen and its extras. The helpers take over the repeated
 * steps: started takes the next started intent and checks its screen, dialogWith finds a showing
 * dialog, and freeze clicks next step and confirms. Tests that switch BackendServer into market
 * hours or held confirmations switch it back in finally, so later tests start from the normal
 * state.
 */
package com.renvevan.tpm;

import static com.renvevan.tpm.TradeJobsTest.EXTRA;
import static com.renvevan.tpm.TradeJobsTest.dialogShows;
import static com.renvevan.tpm.TradeJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SetNickNameActivity;
import com.renvevan.tpm.activity.SignAgreementActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.mine.UserQuotaTempActivity;
import com.renvevan.tpm.activity.trade.CooperationAgreementActivity;
import com.renvevan.tpm.activity.trade.StockCooperationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.BaseMode;
import unnamed.CreateTrade;
import unnamed.IdNamePair;
import unnamed.InvestorMatch;
import unnamed.StockInfo;
import unnamed.UserCouponList;

/** The rules the cooperation and trade jobs rest on: refusal codes and their follow-ups, sums. */
@RunWith(RobolectricTestRunner.class)
public class TradeRulesTest {

    @Test
    public void orderRefusalsLeadToSigningNicknameAndQuotaApplication() {
        // Next step is refused once per missing step, in order: an unsigned agreement with id "3"
        // opens signing, then a missing nickname opens SetNickNameActivity with RESET_NICK_NAME
        // false. After BackendServer resets the nickname, the same screen opens with
        // RESET_NICK_NAME true, and the last refusal asks for a quota application.
        String mobile = AppDriver.newUser("a123456");
        Activity page = cooperationPage(TradeJobsTest.pickStock());
        View next = page.findViewById(R.id.btn_next_step);
        next.performClick();
        Intent sign = started(page, SignAgreementActivity.class);
        assertEquals("3", ((IdNamePair) sign.getSerializableExtra(EXTRA + "UNSIGN_AGREEMENT")).id);
        TradeJobsTest.signAgreement();
        next.performClick();
        // The default passed is the opposite of the expected value, so a missing extra fails the
        // check instead of passing; the same holds for the -1 and 0 defaults below.
        assertEquals(false, started(page, SetNickNameActivity.class).getBooleanExtra(EXTRA + "RESET_NICK_NAME", true));
        TradeJobsTest.setNickname();
        BackendServer.resetNickname(mobile);
        next.performClick();
        assertEquals(true, started(page, SetNickNameActivity.class).getBooleanExtra(EXTRA + "RESET_NICK_NAME", false));
        TradeJobsTest.setNickname();
        TradeJobsTest.shownText(page, "20万").performClick();
        next.performClick();
        assertTrue("quota application asked", AppDriver.until(() -> dialogShows("您还没有完成投资授权"), 10000));
        // In these dialogs btn_negative is the button that goes on: here it opens
        // UserQuotaTempActivity with TYPE 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(1, started(page, UserQuotaTempActivity.class).getIntExtra(EXTRA + "TYPE", -1));
    }

    @Test
    public void freezeRefusalsOpenPotActivationThenRecharge() {
        TradeJobsTest.readyUser();
        Activity agreement = AppDriver.start(TradeJobsTest.agreementIntent(TradeJobsTest.pickStock(), 5000));
        agreement.findViewById(R.id.cb_agreement).performClick();
        // The first freeze is refused because the pot is not yet activated.
        freeze(agreement);
        assertTrue("pot not opened", AppDriver.until(() -> dialogShows("尚未激活"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        Intent activate = started(agreement, WebActivity.class);
        assertEquals(2, activate.getIntExtra(EXTRA + "HTTP_REQUEST", 0));
        String page = activate.getStringExtra(EXTRA + "URL");
        assertTrue(page, page.contains("/h5/pay_pwd?op=set"));
        // The password form is posted to the path after "/h5/": for a URL ending in
        // "/h5/pay_pwd?op=set", indexOf plus the 4 characters of "/h5/" leaves "pay_pwd?op=set".
        AppDriver.post(page.substring(page.indexOf("/h5/") + 4), "pay_pwd=123456&pay_pwd2=123456");
        // With the pot now activated, the same freeze gets as far as the balance check.
        freeze(agreement);
        assertTrue("balance too low", AppDriver.until(() -> dialogShows("余额已不足"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        // Recharge is started for a result, so it is read with getNextStartedActivityForResult,
        // and receiveResult then hands back RESULT_OK, after which the agreement goes on to
        // ProductActivity.
        Intent recharge = shadowOf(agreement).getNextStartedActivityForResult().intent;
        assertTrue(recharge.getStringExtra(EXTRA + "URL").endsWith("/h5/prod_url?type=1"));
        assertTrue(recharge.getBooleanExtra(EXTRA + "POT_URL", false));
        shadowOf(agreement).receiveResult(recharge, Activity.RESULT_OK, null);
        started(agreement, ProductActivity.class);
    }

    @Test
    public void feeAndDepositAreWhatIsCharged() {
        TradeJobsTest.fundedUser(1020);
        Activity page = cooperationPage(TradeJobsTest.pickStock((code, lot) -> lot < 2000));
        page.findViewById(R.id.btn_next_step).performClick();
        Activity agreement = AppDriver.follow(page, 20000);
        // An order on a coupon freezes nothing from the balance: available stays 1020, and the
        // coupon list comes back empty afterwards.
        assertTrue("coupon order", agreement.findViewById(R.id.tv_trade_use_coupon).isShown());
        agreement.findViewById(R.id.cb_agreement).performClick();
        agreement.findViewById(R.id.btn_next_step).performClick();
        assertTrue("frozen on the coupon at once", AppDriver.until(() -> dialogShows("立即下单"), 10000));
        assertEquals(1020, TradeJobsTest.account().available, 0.001);
        assertTrue(((UserCouponList) AppDriver.call(l -> UserCouponList.request(l, 0))).record.isEmpty());
        dialogWith("立即下单").dismiss(); // else it answers the second order's wait below

        StockInfo chiNext = TradeJobsTest.pickStock((code, lot) -> code.startsWith("300") && lot < 10000);
        Activity second = AppDriver.start(TradeJobsTest.agreementIntent(chiNext, 10000));
        // Worked sum: the 10000 order on a stock whose code starts with "300" shows a fee of
        // 20.00, and the dialog asks for 1020.00. After the freeze, available drops from 1020 to 0
        // and freeze holds 1000, so the other 20 is the fee.
        assertEquals("20.00", TradeJobsTest.text(second, R.id.tv_trade_fee_value));
        second.findViewById(R.id.cb_agreement).performClick();
        second.findViewById(R.id.btn_next_step).performClick();
        // The dialog's texts are the failure message, so a miss shows what the dialog did say.
        assertTrue(TradeJobsTest.texts(ShadowDialog.getLatestDialog()).toString(), dialogShows("1020.00"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue("frozen", AppDriver.until(() -> dialogShows("立即下单"), 10000));
        assertEquals(0, TradeJobsTest.account().available, 0.001);
        assertEquals(1000, TradeJobsTest.account().freeze, 0.001);
    }

    @Test
    public void tradingTimeRefusalsShowTheirTips() {
        TradeJobsTest.fundedUser(10000);
        StockInfo stock = TradeJobsTest.pickStock();
        // Two frozen orders on one stock: CreateTrade buys the first, so the trade tab offers a
        // sell on it and a buy on the second.
        long bought = TradeJobsTest.frozenOrder(stock, 5000);
        CreateTrade.CreateTradeRequest buy = new CreateTrade.CreateTradeRequest();
        buy.p_id = bought;
        AppDriver.call(l -> CreateTrade.request(buy, l));
        TradeJobsTest.frozenOrder(stock, 5000);
        Activity product = TradeJobsTest.tradeTab();
        assertTrue(AppDriver.until(() -> shown(product, R.id.tv_sell_order) != null
                && shown(product, R.id.tv_buy_order) != null, 30000));
        View sell = shown(product, R.id.tv_sell_order);
        View order = shown(product, R.id.tv_buy_order);
        // Market hours stay on only inside try, and finally turns them off even when an assertion
        // fails.
        BackendServer.setMarketHours(true);
        try {
            sell.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
            assertTrue("bought today, sold tomorrow", AppDriver.until(() -> dialogShows("还未到可卖出的时间"), 10000));
            // the buy order answers by the stand-in's exchange clock as it reads just before the order,
            // or, should one of its times fall in between, as it reads just after
            BaseMode before = buyClock(stock);
            order.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
            // If the tip from the earlier reading does not show within 20 s, the clock is read
            // again and that later tip must be showing now.
            if (!AppDriver.until(() -> dialogShows(buyTip(before)), 20000)) {
                String after = buyTip(buyClock(stock));
                assertTrue(buyTip(before) + " or " + after, dialogShows(after));
            }

            Activity page = cooperationPage(stock);
            // The clock is read before the click, and its error_code picks which of the three
            // outcomes to expect.
            BaseMode now = buyClock(stock);
            page.findViewById(R.id.btn_next_step).performClick();
            if (now.error_code == 0) {
                // peek leaves the intent in place, so started below can still take it and check
                // the screen.
                assertTrue(AppDriver.until(() -> shadowOf(page).peekNextStartedActivity() != null, 30000));
                started(page, CooperationAgreementActivity.class);
            } else if (now.error_code == 31315) {
                // Code 31315 is shown as a toast with the server's message, and every other
                // refusal goes to tv_bottom_tips.
                assertTrue(AppDriver.until(() -> now.error_msg.equals(ShadowToast.getTextOfLatestToast()), 10000));
            } else {
                assertTrue("refusal in the bottom bar", AppDriver.until(() ->
                        now.error_msg.equals(TradeJobsTest.text(page, R.id.tv_bottom_tips)), 10000));
            }
        } finally {
            BackendServer.setMarketHours(false);
        }
    }

    @Test
    public void waitsTimeOutWhenTheServerNeverConfirms() {
        TradeJobsTest.fundedUser(10000);
        StockInfo stock = TradeJobsTest.pickStock();
        TradeJobsTest.frozenOrder(stock, 5000);
        Activity product = TradeJobsTest.tradeTab();
        assertTrue(AppDriver.until(() -> shown(product, R.id.tv_buy_order) != null, 30000));
        Activity page = cooperationPage(stock);
        Intent toAgreement = TradeJobsTest.agreementIntent(stock, 5000);
        // Confirmations are held from here on, so each wait can only end by its own timer until
        // they are released.
        BackendServer.setHoldConfirmations(true);
        try {
            // three waits side by side on real-time timers: match 10 s, buy order 15 s, agreement without end
            page.findViewById(R.id.btn_next_step).performClick();
            assertTrue(AppDriver.until(() -> dialogShows("正在为您匹配投资人"), 10000));
            shown(product, R.id.tv_buy_order).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
            assertTrue(AppDriver.until(() -> dialogShows("买入委托已提交"), 10000));
            Activity agreement = AppDriver.start(toAgreement);
            agreement.findViewById(R.id.cb_agreement).performClick();
            freeze(agreement);
            // The long limits allow for the waits running on real-time timers.
            assertTrue("match wait times out", AppDriver.until(() -> dialogShows("匹配投资人超时"), 300000));
            assertTrue("buy wait fails", AppDriver.until(() -> dialogShows("委托未成交，资金已解冻"), 300000));
            assertTrue(dialogShows("买入失败"));
            assertEquals("no agreement opened", null, shadowOf(page).getNextStartedActivity());
            assertFalse("agreement still waits", dialogShows("合作成功"));
            // While the agreement waits, back is ignored and the page does not finish.
            agreement.onBackPressed();
            assertFalse("back blocked while waiting", agreement.isFinishing());

            BackendServer.setHoldConfirmations(false);
            assertTrue("agreement wait ends once confirmed", AppDriver.until(() -> dialogShows("合作成功，是否立即下单买入？"), 10000));

            // two status polls in flight when the buy is confirmed: success is handled once
            BackendServer.setHoldConfirmations(true);
            dialogWith("合作成功").findViewById(R.id.btn_negative).performClick();
            assertTrue(AppDriver.until(() -> dialogShows("买入委托已提交"), 10000));
            // Two status polls are queued when the buy is confirmed, and only one ProductActivity
            // may follow; the 3 s check below would catch a second.
            confirmWhileTicksQueue(2500);
            assertTrue(AppDriver.until(() -> dialogShows("买入成功"), 10000));
            started(agreement, ProductActivity.class);
            assertFalse("trade finished twice", AppDriver.until(() -> shadowOf(agreement).peekNextStartedActivity() != null, 3000));

            // the match is confirmed by a poll still in flight when the wait times out: no agreement opens
            BackendServer.setHoldConfirmations(true);
            dialogWith("匹配投资人超时").findViewById(R.id.btn_negative).performClick();
            assertTrue(AppDriver.until(() -> dialogShows("正在为您匹配投资人"), 10000));
            // Confirming once the count-down reads "2" puts the confirmation in a poll that is
            // still in flight when the match wait times out.
            assertTrue(AppDriver.until(() -> "2".equals(TradeJobsTest.text(
                    dialogWith("正在为您匹配投资人").findViewById(R.id.tv_dialog_second_count_down))), 300000));
            confirmWhileTicksQueue(2500);
            assertTrue(AppDriver.until(() -> dialogShows("匹配投资人超时"), 10000));
            assertFalse("agreement opened after the time-out", AppDriver.until(() -> shadowOf(page).peekNextStartedActivity() != null, 3000));
            // Confirmations were released by confirmWhileTicksQueue, so this retry is matched and
            // opens the agreement.
            dialogWith("匹配投资人超时").findViewById(R.id.btn_negative).performClick();
            started(page, CooperationAgreementActivity.class);
        } finally {
            BackendServer.setHoldConfirmations(false);
        }
    }

    /**
     * Scans every dialog ever shown and returns the first that is still showing and has a text
     * containing part. Unlike getLatestDialog, it also finds a dialog hidden behind a newer one.
     * It throws AssertionError when none matches.
     */
    private static Dialog dialogWith(String part) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && TradeJobsTest.texts(d).stream().anyMatch(t -> t.contains(part))) {
                return d;
            }
        }
        throw new AssertionError("no dialog shows " + part);
    }

    /** Keeps the main looper still while the real-time wait timers queue their next ticks, then lets the stand-in confirm. */
    private static void confirmWhileTicksQueue(long millis) {
        try {
            // Sleeping the test thread keeps the main looper from running anything meanwhile.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and confirmations are released even when the sleep
            // is cut short.
            Thread.currentThread().interrupt();
        }
        BackendServer.setHoldConfirmations(false);
    }

    /**
     * Clicks next step on an agreement page and confirms the dialog that opens, which must be the
     * latest one shown.
     */
    private static void freeze(Activity agreement) {
        agreement.findViewById(R.id.btn_next_step).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
    }

    /** What the stand-in's exchange clock answers a buy with right now. */
    private static BaseMode buyClock(StockInfo stock) {
        // Asks with the same 5000 amount the frozen orders in these tests use.
        return AppDriver.call(l -> InvestorMatch.request(TradeJobsTest.buyRequest(stock, 5000), l));
    }

    /** The tip the trade list shows when a buy order is answered so. */
    private static String buyTip(BaseMode answer) {
        // For example, code 31315 gives "午间休市", while any code other than 31302, 31315 and 0 gives
        // the server's own error_msg.
        return answer.error_code == 31302 ? "今日已过买入时间" : answer.error_code == 31315 ? "午间休市"
                : answer.error_code == 0 ? "买入成功" : answer.error_msg;
    }

    /** The stock page as search opens it, once its next-step button is enabled and a fund is picked on the quote. */
    private static Activity cooperationPage(StockInfo stock) {
        // TYPE 1 together with the STOCK extra opens the page the way search does.
        Activity page = AppDriver.start(new Intent(App.getInstance(), StockCooperationActivity.class)
                .putExtra(EXTRA + "TYPE", 1).putExtra(EXTRA + "STOCK", stock));
        assertTrue(AppDriver.until(() -> page.findViewById(R.id.btn_next_step).isEnabled()
                && !TradeJobsTest.text(page, R.id.tv_trade_amount).equals("--"), 20000));
        return page;
    }

    private static Intent started(Activity from, Class<?> screen) {
        // A one-element array lets the lambda store the intent it polls for.
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so successive calls check screens
        // in the order they were started. The result of until is ignored here; the assertion below
        // reports the failure with the activity's name.
        AppDriver.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        assertTrue(from.getClass().getSimpleName() + " started no screen", next[0] != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }
}
