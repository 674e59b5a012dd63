/*
 * Runs each account job from the mine tab as a user would: a fresh or demo user logs in, screens
 * are opened by intent or by clicking, and AppDriver.follow picks up each next screen.
 * BackendServer.lastSmsCode gives the code sent to a number, so the phone change can be completed.
 * Static helpers type into fields, read and press the last dialog, fetch a page's URL and find the
 * WebView a web screen holds. Starts that are not followed are read from Robolectric's
 * started-activity queue, so each such check has to come right after its own click.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.mine.UserHistoryRecordActivity;
import com.renvevan.tpm.activity.mine.UserLetterActivity;
import com.renvevan.tpm.activity.mine.UserPhoneSettingActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;
import com.renvevan.tpm.activity.mine.UserSettingsActivity;
import com.renvevan.tpm.ui.CTabBarBottom;
import com.renvevan.tpm.ui.CViewPagerTabTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

/** The mine tab and the account screens it leads to (U1-U6), each run the way a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountJobsTest {

    /** A new user, logged in, with nothing left in the app's stores from an earlier user. */
    static String freshUser(String password) {
        // Logging out first clears the previous user's state; the value newUser returns is what u4
        // and u5 use as the mobile number.
        App.getProductPrefs().logout();
        return AppDriver.newUser(password);
    }

    static <T extends Activity> T open(Class<T> type) {
        // Started from the application context with an explicit class, so no launching screen is
        // needed.
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static void type(View field, String text) {
        ((EditText) field).setText(text);
    }

    static boolean shows(Activity activity, String text) {
        return AppDriver.texts(activity).contains(text);
    }

    /** The title of the dialog shown last, or null when none was shown. */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes the dialog layout has tv_title; a dialog without it would throw instead of
        // returning null.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Presses a button of the dialog shown last (TipsDialog: btn_positive / btn_negative). */
    static void pressDialog(int button) {
        // Throws when no dialog has been shown, so call it only after dialogTitle has matched.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Settings → phone and login settings → the item, as the user walks there. */
    static Activity fromPhoneSettings(int item) {
        Activity settings = open(UserSettingsActivity.class);
        settings.findViewById(R.id.user_phone_login).performClick();
        // Each step clicks, then follows the screen that click started, with the limits 5000 and
        // 1000.
        Activity phoneSetting = AppDriver.follow(settings, 5000);
        phoneSetting.findViewById(item).performClick();
        return AppDriver.follow(phoneSetting, 1000);
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is decoded as UTF-8 so Chinese text in the page can be searched with
            // contains.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The user recharges one yuan this many times in the stand-in's recharge page. */
    static void recharge(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            // Each call posts an amount of 1 with the current session id, so a logged-in session
            // must exist first.
            AppDriver.post("prod_url?type=1&session_id=" + App.getProductPrefs().getSessionId(), "amount=1");
        }
    }

    static int titleImage(View bar) {
        ImageView icon = bar.findViewById(R.id.iv_item_title);
        // Returns the resource id the drawable was created from, so icons are compared by id
        // rather than by pixels.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void u1MineTabShowsProfileLettersBadgePotBarAndOpensItsLinks() {
        freshUser("abc123");
        // Read before launch so the profile text can be matched as "ID：" followed by this number.
        long uid = App.getProductPrefs().getUid();
        Activity product = AppDriver.launch();
        ((CTabBarBottom) product.findViewById(R.id.frame_tab_bar)).getChildAt(3).performClick();
        assertTrue(AppDriver.until(() -> shows(product, "ID：" + uid) && shows(product, "未激活"), 10000));
        // the welcome letter is new to this user
        AppDriver.until(() -> titleImage(product.findViewById(R.id.user_letter)) == R.drawable.user_letter_new, 10000);
        assertEquals(R.drawable.user_letter_new, titleImage(product.findViewById(R.id.user_letter)));

        product.findViewById(R.id.user_history_record).performClick();
        // getNextStartedActivity takes the oldest start off the queue, so each check follows its
        // own click before the next click.
        assertEquals(UserHistoryRecordActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        product.findViewById(R.id.user_setting).performClick();
        assertEquals(UserSettingsActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());
        product.findViewById(R.id.user_common_question).performClick();
        assertTrue(shadowOf(product).getNextStartedActivity().getStringExtra("com.renvevan.tpm.extra.URL")
                .endsWith("/h5/common_question"));
        // not activated: the bar opens the activation page the stand-in names
        AppDriver.until(() -> AppDriver.tabField(product, 3, "isSetPayPwdResp") != null, 10000);
        product.findViewById(R.id.user_pot_account).performClick();
        Activity activate = AppDriver.follow(product, 5000);
        assertTrue(shows(activate, "激活钱罐账户"));
        assertTrue(shadowOf(findWebView(activate)).getLastLoadedUrl().contains("pay_pwd?op=set"));
        product.findViewById(R.id.user_customer_service_online).performClick();
        Intent[] service = new Intent[1];
        // The customer service start arrives later, so it is polled; the one-element array lets
        // the lambda keep the intent it found.
        AppDriver.until(() -> (service[0] = shadowOf(product).getNextStartedActivity()) != null, 5000);
        assertTrue(service[0].getStringExtra("com.renvevan.tpm.extra.URL")
                .contains("/h5/customer_service"));
        product.findViewById(R.id.user_letter).performClick();
        Activity letters = AppDriver.follow(product, 5000);
        assertTrue(letters instanceof UserLetterActivity);
    }

    @Test
    public void u2LettersInTwoTabsWithNewDotPagedAndOpeningALetter() throws Exception {
        freshUser("abc123");
        // Sixteen recharges give this user sixteen notices, one more than the first page holds.
        recharge(16);
        UserLetterActivity letters = open(UserLetterActivity.class);
        CViewPagerTabTitle tabs = letters.findViewById(R.id.letter_title);
        ViewPager pager = letters.findViewById(R.id.letter_viewpager);
        View systemDot = tabs.getChildAt(1).findViewById(R.id.iv_notice);
        assertTrue(AppDriver.until(() -> systemDot.getVisibility() == View.VISIBLE, 5000));

        // notices: 15 on the first page, the 16th when the list is scrolled to its end
        ListView notices = pager.getChildAt(0).findViewById(R.id.msg_list);
        // The adapter holds two rows beyond the notices, hence the +2 in each count.
        assertTrue(AppDriver.until(() -> notices.getAdapter().getCount() == 15 + 2, 5000));
        // Selecting the second-last row reaches the list's end, which brings in the 16th notice.
        notices.setSelection(notices.getCount() - 2);
        assertTrue(AppDriver.until(() -> notices.getAdapter().getCount() == 16 + 2, 5000));
        // Running on and checking again shows that the end of the list added no further rows and
        // no repeats.
        AppDriver.run(1000);
        assertEquals(16 + 2, notices.getAdapter().getCount());

        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, systemDot.getVisibility());
        ListView system = pager.getChildAt(1).findViewById(R.id.msg_list);
        assertTrue(AppDriver.until(() -> shows(letters, "欢迎加入"), 5000));
        // The click starts WebActivity without being followed, so its intent is read from the
        // queue.
        system.getChildAt(1).performClick();
        Intent page = shadowOf(letters).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("消息详情", page.getStringExtra("com.renvevan.tpm.extra.TITLE"));
        // The letter's URL is fetched and must hold the same welcome text the list showed.
        assertTrue(get(page.getStringExtra("com.renvevan.tpm.extra.URL")).contains("欢迎加入"));
    }

    @Test
    public void u3FinishedCooperationsPaged() {
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        Activity history = open(UserHistoryRecordActivity.class);
        assertTrue(AppDriver.until(() -> shows(history, "招商银行") && shows(history, "五粮液")
                && shows(history, "宁德时代"), 5000));
        ListView list = history.findViewById(R.id.list_view);
        // The row count before scrolling is the baseline that the count after scrolling must
        // equal.
        int rows = list.getAdapter().getCount();
        // the end of the list asks for the page after the last id: nothing older, no repeats
        list.setSelection(rows - 2);
        AppDriver.run(2000);
        assertEquals(rows, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, history.findViewById(R.id.view_history_record).getVisibility());
    }

    @Test
    public void u4ChangeBoundPhoneInTwoStepsWithSmsCodes() {
        String mobile = freshUser("abc123");
        // Keeps all but the first three digits of the current number and puts 137 in front.
        String fresh = "137" + mobile.substring(3);
        Activity step1 = fromPhoneSettings(R.id.user_phone_number);
        assertTrue(shows(step1, mobile));
        step1.findViewById(R.id.tv_get_verify).performClick();
        // Waits until an SMS code exists for the current number; step two waits in the same way
        // for the new number.
        AppDriver.until(() -> BackendServer.lastSmsCode(mobile) != null, 5000);
        type(step1.findViewById(R.id.et_phone_verify), BackendServer.lastSmsCode(mobile));
        step1.findViewById(R.id.btn_next_step).performClick();
        Activity step2 = AppDriver.follow(step1, 5000);

        type(step2.findViewById(R.id.et_phone_number), fresh);
        step2.findViewById(R.id.tv_get_verify).performClick();
        AppDriver.until(() -> BackendServer.lastSmsCode(fresh) != null, 5000);
        type(step2.findViewById(R.id.et_phone_verify), BackendServer.lastSmsCode(fresh));
        step2.findViewById(R.id.btn_next_step).performClick();
        // Success is read from the latest dialog's title and polled, because it appears only after
        // the reply.
        assertTrue(AppDriver.until(() -> "修改成功".equals(dialogTitle()), 5000));
        pressDialog(R.id.btn_positive);
        Activity back = AppDriver.follow(step2, 5000);
        assertTrue(back instanceof UserPhoneSettingActivity);
        assertTrue(shows(back, fresh));
        // Logging in with the new number and the unchanged password shows the change reached the
        // account.
        AppDriver.loginAs(fresh, "abc123");
    }

    @Test
    public void u5ChangeLoginPasswordThenLogInWithIt() {
        String mobile = freshUser("abc123");
        Activity pwd = fromPhoneSettings(R.id.user_modify_pwd);
        // The three password views share one field id, so et_phone_pwd is looked up inside each
        // container rather than on the activity.
        type(pwd.findViewById(R.id.view_pwd_original).findViewById(R.id.et_phone_pwd), "abc123");
        type(pwd.findViewById(R.id.view_pwd_new).findViewById(R.id.et_phone_pwd), "xyz789");
        type(pwd.findViewById(R.id.view_pwd_confirm).findViewById(R.id.et_phone_pwd), "xyz789");
        pwd.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.until(() -> "修改成功".equals(dialogTitle()), 5000));
        pressDialog(R.id.btn_positive);
        // The positive button finishes the change screen instead of starting another.
        assertTrue(pwd.isFinishing());
        AppDriver.loginAs(mobile, "xyz789");
    }

    @Test
    public void u6PayPasswordMenuOpensTheUsersModifyAndForgetPages() throws Exception {
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        Activity pot = open(UserPotAccountActivity.class);
        pot.findViewById(R.id.tv_pwd_manager).performClick();
        Activity menu = AppDriver.follow(pot, 1000);
        // Each pair is the title the web screen must show and a label its page source must
        // contain.
        String[][] items = {{"修改支付密码", "原交易密码"}, {"忘记支付密码", "登录密码"}};
        int[] ids = {R.id.user_pay_pwd_modify, R.id.user_pay_pwd_forget};
        for (int i = 0; i < 2; i++) {
            menu.findViewById(ids[i]).performClick();
            // Both web pages are followed from the menu screen, so the menu must still start the
            // second one after the first.
            Activity web = AppDriver.follow(menu, 5000);
            assertTrue(shows(web, items[i][0]));
            String url = shadowOf(findWebView(web)).getLastLoadedUrl();
            // The URL is the failure message, so a failed check shows which page lacked the label.
            assertTrue(url, get(url).contains(items[i][1]));
        }
    }

    static WebView findWebView(Activity web) {
        ViewGroup frame = web.findViewById(R.id.frame_view_content);
        // Only direct children of frame_view_content are scanned; the AssertionError turns a
        // missing WebView into a test failure with a plain message.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof WebView) {
                return (WebView) frame.getChildAt(i);
            }
        }
        throw new AssertionError("no WebView");
    }
}
