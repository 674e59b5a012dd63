/*
 * Drives the account screens of the mine tab under Robolectric with a newly created user, feeding
 * each form bad input and asserting the toast or dialog that answers it before any next screen
 * opens. The helpers imported from MineAccountJobsTest create the user, open screens, type into
 * fields and read the latest dialog title. press isolates the answer to a single click, and tests
 * that change the session log in again as their user before ending.
 */
package com.renvevan.tpm;

import static com.renvevan.tpm.MineAccountJobsTest.dialogTitle;
import static com.renvevan.tpm.MineAccountJobsTest.freshUser;
import static com.renvevan.tpm.MineAccountJobsTest.open;
import static com.renvevan.tpm.MineAccountJobsTest.shows;
import static com.renvevan.tpm.MineAccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.mine.UserHistoryRecordActivity;
import com.renvevan.tpm.activity.mine.UserLetterActivity;
import com.renvevan.tpm.activity.mine.UserModifyPhoneActivity;
import com.renvevan.tpm.activity.mine.UserModifyPhoneNewActivity;
import com.renvevan.tpm.activity.mine.UserModifyPwdActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.CheckOriginalPhoneVerifyResponse;
import unnamed.OriginalPhoneVerifyResponse;

/** The input checks and error follow-ups of the account screens under the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountRulesTest {

    /** Clicks, waits until the app answers with a toast or a dialog, and returns the toast (null if none). */
    private static String press(View button) {
        // Both shadows are cleared first, so a toast or dialog left by an earlier click cannot
        // satisfy the wait below.
        ShadowToast.reset();
        ShadowDialog.reset();
        button.performClick();
        // The result of the wait is ignored: after the limit passes the method still returns, and
        // a test then fails on its own assertion.
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null, 10000);
        // An answer that is only a dialog yields null here, so callers read dialogTitle()
        // separately to tell a local refusal from a server refusal.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void phoneChangeChecksCodesAndNumbersBeforeSendingAndReportsRefusals() {
        String mobile = freshUser("abc123");
        UserModifyPhoneActivity step1 = open(UserModifyPhoneActivity.class);
        View next = step1.findViewById(R.id.btn_next_step);
        // With the code field still empty the button is disabled, so no click can send anything
        // yet.
        assertFalse(next.isEnabled());
        type(step1.findViewById(R.id.et_phone_verify), "12345");
        // Five digits fail the local length check and give a toast; the null dialog title on the
        // next line shows nothing reached the server.
        assertEquals("请输入正确的短信验证码", press(next));
        assertNull(dialogTitle());
        // Six digits pass the local check, so the refusal here comes from the server as a dialog,
        // and no second screen is started.
        type(step1.findViewById(R.id.et_phone_verify), "000000");
        press(next);
        assertEquals("验证码错误", dialogTitle());
        assertNull(shadowOf(step1).getNextStartedActivity());

        // the current number verified through the app's own calls, then the second step
        AppDriver.call(OriginalPhoneVerifyResponse::queryOriginalPhoneVerify);
        // Step one is completed through the same calls the screen makes, using the SMS code the
        // backend recorded for this mobile, so the second screen opens as if the code had been
        // accepted.
        CheckOriginalPhoneVerifyResponse.CheckOriginalPhoneVerifyRequest check =
                new CheckOriginalPhoneVerifyResponse.CheckOriginalPhoneVerifyRequest();
        check.mobile_code = BackendServer.lastSmsCode(mobile);
        AppDriver.call(l -> CheckOriginalPhoneVerifyResponse.checkOriginalPhoneVerify(check, l));
        UserModifyPhoneNewActivity step2 = open(UserModifyPhoneNewActivity.class);
        View getCode = step2.findViewById(R.id.tv_get_verify);
        View confirm = step2.findViewById(R.id.btn_next_step);
        // A seven-digit number is too short, and with the code field empty the confirm button
        // stays disabled.
        type(step2.findViewById(R.id.et_phone_number), "1371234");
        assertFalse(confirm.isEnabled());
        assertEquals("请输入正确的手机号", press(getCode));
        // The get-code label is unchanged, so the refused tap started no countdown.
        assertTrue(shows(step2, "获取验证码"));
        type(step2.findViewById(R.id.et_phone_verify), "123456");
        // Confirm checks the number again even when the code has a valid length, giving the same
        // toast as get-code.
        assertEquals("请输入正确的手机号", press(confirm));
        assertNull(dialogTitle());
        // a number bound to another account: the stand-in refuses and the screen says why
        type(step2.findViewById(R.id.et_phone_number), AppDriver.DEMO_MOBILE);
        assertEquals("该手机号已被绑定", press(getCode));
        // Keeps the user's digits after the first three, so a mobile of 13812345678 becomes
        // 13612345678, a number of the same length held by no account.
        String fresh = "136" + mobile.substring(3);
        type(step2.findViewById(R.id.et_phone_number), fresh);
        // A three-digit code is refused locally before the server is asked.
        type(step2.findViewById(R.id.et_phone_verify), "123");
        assertEquals("请输入正确的短信验证码", press(confirm));
        assertNull(dialogTitle());
        type(step2.findViewById(R.id.et_phone_verify), "000000");
        press(confirm);
        assertEquals("验证码错误", dialogTitle());
        // Logs in again with the original number and password.
        AppDriver.loginAs(mobile, "abc123");
    }

    @Test
    public void passwordChangeChecksEachFieldAndTheMatchBeforeSendingAndRefusesAWrongOldOne() {
        String mobile = freshUser("abc123");
        UserModifyPwdActivity screen = open(UserModifyPwdActivity.class);
        View old = screen.findViewById(R.id.view_pwd_original).findViewById(R.id.et_phone_pwd);
        View pwd = screen.findViewById(R.id.view_pwd_new).findViewById(R.id.et_phone_pwd);
        View again = screen.findViewById(R.id.view_pwd_confirm).findViewById(R.id.et_phone_pwd);
        View confirm = screen.findViewById(R.id.btn_next_step);
        // With only two of the three fields filled, confirm stays disabled.
        type(old, "abc123");
        type(pwd, "xyz789");
        assertFalse(confirm.isEnabled());
        // Each row is old password, new password, repeated new password and the expected toast;
        // the first three rows each break the 6 to 18 letters-or-digits rule in a different field,
        // and the last breaks only the match, which is checked after the format.
        String[][] cases = {
                {"abc", "xyz789", "xyz789", "密码为6-18位字母或数字"},
                {"abc123", "xyz_789", "xyz_789", "密码为6-18位字母或数字"},
                {"abc123", "xyz789", "xyz78", "密码为6-18位字母或数字"},
                {"abc123", "xyz789", "xyz788", "两次输入的新密码不一致"},
        };
        for (String[] c : cases) {
            type(old, c[0]);
            type(pwd, c[1]);
            type(again, c[2]);
            assertEquals(c[3], press(confirm));
            // No dialog, so each case is refused locally without a request.
            assertNull(dialogTitle());
        }
        // A wrong old password in a valid format passes every local check, and the server's
        // refusal shows as a dialog while the screen stays open.
        type(old, "abc124");
        type(pwd, "xyz789");
        type(again, "xyz789");
        press(confirm);
        assertEquals("原密码错误，修改失败", dialogTitle());
        assertFalse(screen.isFinishing());
        AppDriver.loginAs(mobile, "abc123");
    }

    private static ViewGroup mineTab() {
        // Each call starts a new ProductActivity on fragment index 3, so a later call shows state
        // reloaded from the server rather than an earlier screen.
        Activity product = AppDriver.start(new Intent(App.getInstance(), ProductActivity.class)
                .putExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", 3));
        AppDriver.run(2000);
        // The decor view is returned, so findViewById reaches views inside the shown fragment.
        return (ViewGroup) product.getWindow().getDecorView();
    }

    private static View systemDot(Activity letters) {
        // The second child of the letter_title strip is the tab whose iv_notice dot is checked.
        return ((ViewGroup) letters.findViewById(R.id.letter_title)).getChildAt(1).findViewById(R.id.iv_notice);
    }

    @Test
    public void seenLettersClearTheBadgeAndTheDotAndNoHistoryShowsTheEmptyNote() {
        freshUser("abc123");
        View letterBar = mineTab().findViewById(R.id.user_letter);
        // A fresh user starts with unread letters, so the bar's title image switches to the
        // new-letter drawable once the query returns.
        AppDriver.until(() -> MineAccountJobsTest.titleImage(letterBar) == R.drawable.user_letter_new, 10000);
        assertEquals(R.drawable.user_letter_new, MineAccountJobsTest.titleImage(letterBar));
        letterBar.performClick();
        Activity letters = AppDriver.follow((Activity) letterBar.getContext(), 5000);
        assertTrue(AppDriver.until(() -> systemDot(letters).getVisibility() == View.VISIBLE, 5000));
        // The stored value is read before the tab is tapped, so the wait below ends only when the
        // tap has written a new one.
        long systemSeen = App.getProductPrefs().getUserPrefs().getSystemMsg();
        ((ViewGroup) letters.findViewById(R.id.letter_title)).getChildAt(1).performClick();
        AppDriver.until(() -> App.getProductPrefs().getUserPrefs().getSystemMsg() != systemSeen, 5000);
        View seenBar = mineTab().findViewById(R.id.user_letter);
        // Waits until fragment 3 holds its msgResp, so the icon is checked only after the letters
        // answer has arrived.
        AppDriver.until(() -> AppDriver.tabField((Activity) seenBar.getContext(), 3, "msgResp") != null, 10000);
        assertEquals(R.drawable.user_letter, MineAccountJobsTest.titleImage(seenBar));
        Activity again = open(UserLetterActivity.class);
        AppDriver.run(2000);
        // Reopened, the letter screen shows no dot on that tab because the seen value was stored.
        assertEquals(View.GONE, systemDot(again).getVisibility());

        Activity history = open(UserHistoryRecordActivity.class);
        // A new user has no history, so the empty note shows and the record view is hidden.
        AppDriver.until(() -> history.findViewById(R.id.view_empty_note).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, history.findViewById(R.id.view_empty_note).getVisibility());
        assertEquals(View.GONE, history.findViewById(R.id.view_history_record).getVisibility());
    }

    @Test
    public void aRefreshAfterAFailedFirstLoadOfTheLettersEndsWhenTheyArrive() {
        String mobile = freshUser("abc123");
        // Sessions are expired before the screen opens, so its first letter queries fail.
        BackendServer.expireSessions();
        UserLetterActivity letters = open(UserLetterActivity.class);
        // the first loads fail with the timed-out session and the app asks for the login again
        AppDriver.until(() -> shadowOf(letters).peekNextStartedActivity() != null, 5000);
        AppDriver.loginAs(mobile, "abc123");
        ((ViewGroup) letters.findViewById(R.id.letter_title)).getChildAt(1).performClick();
        ListView system = ((ViewPager) letters.findViewById(R.id.letter_viewpager)).getChildAt(1)
                .findViewById(R.id.msg_list);
        // A synthetic drag on the second page's list: down at y 10, then a move and a release at y
        // 3000, all with the same event time, pulling the list far enough to start a refresh.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 3000},
                {MotionEvent.ACTION_UP, 3000}}) {
            system.dispatchTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
        }
        View spinner = system.findViewById(R.id.head_progressBar);
        // The header spinner shows at once after the release, then must hide when the letters
        // arrive.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertTrue(AppDriver.until(() -> spinner.getVisibility() == View.GONE, 5000));
        assertEquals(1 + 2, system.getAdapter().getCount());
    }

    @Test
    public void potBarOfAnActivatedAccountShowsTheBalanceAndOpensTheAccount() {
        // Logs out and signs in as the demo account, whose pot account has a balance to show.
        App.getProductPrefs().logout();
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        ViewGroup mine = mineTab();
        TextView balance = mine.findViewById(R.id.user_pot_account).findViewById(R.id.tv_item_content);
        // The bar's content stays empty until the account query answers.
        AppDriver.until(() -> balance.length() > 0, 10000);
        mine.findViewById(R.id.user_pot_account).performClick();
        Activity pot = AppDriver.follow((Activity) mine.findViewById(R.id.user_pot_account).getContext(), 5000);
        assertTrue(pot instanceof UserPotAccountActivity);
        assertTrue(AppDriver.until(() -> ((TextView) pot.findViewById(R.id.tv_account_available)).length() > 0, 5000));
        String available = ((TextView) pot.findViewById(R.id.tv_account_available)).getText().toString();
        // The mine bar shows the same string as the pot screen's available amount, with a ¥
        // prefix.
        assertEquals("¥" + available, ((TextView) mine.findViewById(R.id.user_pot_account)
                .findViewById(R.id.tv_item_content)).getText().toString());
    }
}
