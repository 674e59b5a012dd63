/*
 * Checks the local input rules and the backend refusals of the login, register,
 * forgotten-password, lock, prepare and nickname screens, each driven in Robolectric. Each test
 * starts a screen with AppDriver.start, types with the AccountJobsTest helpers and clicks. A
 * broken local rule is checked with clickShowsOnly, which asserts a toast and no request. Backend
 * answers are awaited with AppDriver.until as toasts or dialog titles. Tests share state in the
 * app preferences (last phone, need-verify flag, login) and in BackendServer (numbers, codes,
 * pre-buy reason), so each sets what it needs first.
 */
package com.renvevan.tpm;

import static com.renvevan.tpm.AccountJobsTest.FROM;
import static com.renvevan.tpm.AccountJobsTest.intent;
import static com.renvevan.tpm.AccountJobsTest.next;
import static com.renvevan.tpm.AccountJobsTest.nextDialog;
import static com.renvevan.tpm.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.activity.LoginPrepareActivity;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SetNickNameActivity;
import com.renvevan.tpm.activity.launch.ForgetPwdActivity;
import com.renvevan.tpm.activity.launch.ForgetPwdResetActivity;
import com.renvevan.tpm.activity.launch.LockLoginActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.activity.launch.RegisterActivity;
import com.renvevan.tpm.activity.mine.UserQuotaTempActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Input checks and server error codes the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void loginChecksInputAndBackFollowsWhereItCameFrom() {
        // Clears the saved number so the field starts empty; the check further down then shows
        // that rejected input was never stored.
        App.getProductPrefs().getInterfacePrefs().saveLastPhoneInput("");
        // With FROM 2, the back press below finishes the screen without starting another one.
        Activity login = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 2));
        View button = login.findViewById(R.id.btn_next_step);
        // The button is disabled while the fields are empty and enabled once both hold text, valid
        // or not.
        assertFalse(button.isEnabled());
        // Ten digits fail the phone check, so the click only toasts.
        type(login, R.id.et_phone_number, "2380013800");
        type(login, R.id.et_phone_pwd, "abc123");
        assertTrue(button.isEnabled());
        clickShowsOnly(login, R.id.btn_next_step, "请输入正确的手机号");
        type(login, R.id.et_phone_number, AppDriver.DEMO_MOBILE);
        type(login, R.id.et_phone_pwd, "abc");
        clickShowsOnly(login, R.id.btn_next_step, "密码为6-18位字母或数字");
        assertEquals("", App.getProductPrefs().getInterfacePrefs().getLastPhoneInput());
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // With FROM 6, back opens the main screen; with FROM 3, the register link just finishes
        // this screen.
        Activity afterLogout = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 6));
        afterLogout.onBackPressed();
        assertEquals(ProductActivity.class.getName(), next(afterLogout).getComponent().getClassName());
        Activity fromRegister = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 3));
        fromRegister.findViewById(R.id.tv_no_account_goto_register).performClick();
        assertTrue(fromRegister.isFinishing());
    }

    @Test
    public void loginWrongPasswordsThenImageCode() {
        // newUser's password is abc123, so wrong1 passes the local length rule and is refused by
        // the backend.
        String mobile = AppDriver.newUser("abc123");
        Activity login = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 2));
        View codeRow = login.findViewById(R.id.view_phone_image_verify);
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_phone_pwd, "wrong1");
        failThreeTimes(login);
        ImageView image = login.findViewById(R.id.iv_phone_image_verify);
        assertTrue(AppDriver.until(() -> image.getDrawable() != null && !loading(login), 5000));
        // Another number hides the code row and the failed number shows it again, so the row
        // follows the number that failed.
        type(login, R.id.et_phone_number, AppDriver.DEMO_MOBILE);
        assertEquals(View.GONE, codeRow.getVisibility());
        type(login, R.id.et_phone_number, mobile);
        assertEquals(View.VISIBLE, codeRow.getVisibility());
        // Retyping the number may start a request; this waits for it without requiring one.
        AppDriver.until(() -> !loading(login), 5000);

        type(login, R.id.et_phone_pwd, "abc123");
        // Two characters fail the local four-character rule; ZZZZ has the right length and is
        // refused by the backend.
        type(login, R.id.et_phone_image_verify, "AB");
        clickShowsOnly(login, R.id.btn_next_step, "请输入4位图片验证码");
        type(login, R.id.et_phone_image_verify, "ZZZZ");
        login.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.until(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(AppDriver.until(() -> !loading(login), 5000));
        // BackendServer keeps the last image code per device UUID from the preferences. Entering
        // it logs in, opens the main screen and clears the need-verify flag.
        type(login, R.id.et_phone_image_verify, BackendServer.lastImageCode(App.getProductPrefs().getUUID()));
        login.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.follow(login, 5000) instanceof ProductActivity);
        assertFalse(App.getProductPrefs().getInterfacePrefs().isNeedVerify());
    }

    @Test
    public void registerChecksInputAndShowsServerRefusals() {
        Activity register = AppDriver.start(intent(RegisterActivity.class).putExtra(FROM, 1));
        assertTrue(AppDriver.until(() -> !loading(register), 5000)); // agreements listed
        // Seven digits fail before any request, so no SMS code is recorded for the number.
        type(register, R.id.et_phone_number, "1381234");
        clickShowsOnly(register, R.id.tv_get_verify, "请输入正确的手机号");
        assertNull(BackendServer.lastSmsCode("1381234"));
        type(register, R.id.et_phone_number, AppDriver.DEMO_MOBILE);
        register.findViewById(R.id.tv_get_verify).performClick();
        assertTrue(AppDriver.until(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()), 5000));

        // 136 plus eight digits of the microsecond clock: 123456789012 microseconds gives
        // 56789012, so 13656789012.
        String mobile = String.format("136%08d", System.nanoTime() / 1000 % 100000000);
        type(register, R.id.et_phone_number, mobile);
        register.findViewById(R.id.tv_get_verify).performClick();
        assertTrue(AppDriver.until(() -> BackendServer.lastSmsCode(mobile) != null && !loading(register), 5000));
        type(register, R.id.et_phone_verify, "12345");
        type(register, R.id.et_phone_pwd, "abc123");
        View button = register.findViewById(R.id.btn_next_step);
        // Code and password are filled, but the button stays disabled until the agreement box is
        // ticked.
        assertFalse(button.isEnabled());
        register.findViewById(R.id.cb_agreement).performClick();
        assertTrue(button.isEnabled());
        // A five-digit code fails the code check, and the real code with a short password fails
        // the length rule, so neither sends the register request.
        clickShowsOnly(register, R.id.btn_next_step, "请输入正确的短信验证码");
        type(register, R.id.et_phone_verify, BackendServer.lastSmsCode(mobile));
        type(register, R.id.et_phone_pwd, "abc");
        clickShowsOnly(register, R.id.btn_next_step, "密码为6-18位字母或数字");
        // Picks a code sure to differ from the one sent: 000001 if the sent code is 000000, else
        // 000000.
        type(register, R.id.et_phone_verify, BackendServer.lastSmsCode(mobile).equals("000000") ? "000001" : "000000");
        type(register, R.id.et_phone_pwd, "abc123");
        button.performClick();
        assertTrue(AppDriver.until(() -> "短信验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(register.isFinishing());
        // The refusal keeps the screen open, and a login with the number is refused with error
        // 79001.
        assertEquals(79001, AccountJobsTest.login(mobile, "abc123").error_code);
    }

    @Test
    public void forgotPasswordChecksInputAndShowsServerRefusals() {
        Activity forget = AppDriver.start(intent(ForgetPwdActivity.class));
        assertFalse(forget.findViewById(R.id.btn_next_step).isEnabled());
        type(forget, R.id.et_phone_number, "1380013800");
        clickShowsOnly(forget, R.id.tv_get_verify, "请输入正确的手机号");
        // Well formed but unregistered, so the backend refuses to send a code.
        type(forget, R.id.et_phone_number, "13500000001");
        forget.findViewById(R.id.tv_get_verify).performClick();
        assertTrue(AppDriver.until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()), 5000));
        type(forget, R.id.et_phone_number, AppDriver.DEMO_MOBILE);
        // Three digits fail the local check. 000000 passes it and is refused by the backend, and
        // this screen shows the refusal as a dialog title.
        type(forget, R.id.et_phone_verify, "123");
        clickShowsOnly(forget, R.id.btn_next_step, "请输入正确的短信验证码");
        type(forget, R.id.et_phone_verify, "000000");
        forget.findViewById(R.id.btn_next_step).performClick();
        Dialog dialog = nextDialog(null);
        assertEquals("短信验证码错误或已过期", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(forget.isFinishing());

        Activity reset = AppDriver.start(intent(ForgetPwdResetActivity.class)
                .putExtra("com.renvevan.tpm.extra.MOBILE", AppDriver.DEMO_MOBILE));
        // Both password views use the same inner field id, so each field is found through its
        // container.
        TextView pwd = reset.findViewById(R.id.view_pwd).findViewById(R.id.et_phone_pwd);
        TextView confirm = reset.findViewById(R.id.view_pwd_confirm).findViewById(R.id.et_phone_pwd);
        assertFalse(reset.findViewById(R.id.btn_next_step).isEnabled());
        pwd.setText("abc");
        confirm.setText("abc");
        clickShowsOnly(reset, R.id.btn_next_step, "密码为6-18位字母或数字");
        pwd.setText("abc123");
        confirm.setText("abc124");
        // Two different six-character passwords break the match rule with no request.
        clickShowsOnly(reset, R.id.btn_next_step, "两次输入的密码不一致");
        confirm.setText("abc123");
        reset.findViewById(R.id.btn_next_step).performClick();
        // The backend refuses this reset, and the screen stays open after the toast.
        assertTrue(AppDriver.until(() -> "密码重置失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(reset.isFinishing());
    }

    @Test
    public void lockScreenChecksPasswordAndLeavesByCloseOrSwitch() {
        AppDriver.newUser("abc123");
        AccountJobsTest.cacheUserInfo();
        Activity lock = AppDriver.start(intent(LockLoginActivity.class).putExtra(FROM, 4));
        // With the password field empty, the click fails the length rule.
        clickShowsOnly(lock, R.id.btn_next_step, "密码为6-18位字母或数字");
        type(lock, R.id.et_phone_pwd, "wrong1");
        failThreeTimes(lock);
        assertTrue(AppDriver.until(() -> !loading(lock), 5000));
        type(lock, R.id.et_phone_pwd, "abc123");
        type(lock, R.id.et_phone_image_verify, "AB");
        clickShowsOnly(lock, R.id.btn_next_step, "请输入4位图片验证码");
        // The code last issued for this device, with the right password, unlocks into the main
        // screen.
        type(lock, R.id.et_phone_image_verify, BackendServer.lastImageCode(App.getProductPrefs().getUUID()));
        lock.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.follow(lock, 5000) instanceof ProductActivity);
        assertFalse(App.getProductPrefs().getInterfacePrefs().isNeedVerify());

        Activity lock2 = AppDriver.start(intent(LockLoginActivity.class).putExtra(FROM, 4));
        // Back is ignored here. Switching account opens login with FROM 6 and logs the user out.
        lock2.onBackPressed();
        assertFalse(lock2.isFinishing());
        lock2.findViewById(R.id.tv_switch).performClick();
        Intent login = next(lock2);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(6, login.getIntExtra(FROM, 0));
        assertFalse(App.getProductPrefs().isLoggedIn());

        // Logs in again so that the close button is checked from a logged-in state; closing also
        // logs out.
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        Activity lock3 = AppDriver.start(intent(LockLoginActivity.class).putExtra(FROM, 4));
        lock3.findViewById(R.id.iv_nav_close).performClick();
        assertEquals(ProductActivity.class.getName(), next(lock3).getComponent().getClassName());
        assertFalse(App.getProductPrefs().isLoggedIn());
    }

    @Test
    public void prepareChainPreBuyReasonDialogs() {
        App.getProductPrefs().logout(); // clears the per-user prompt flags a former run left
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        try {
            // The pre-buy reason set in BackendServer picks the prepare chain; reason 1 gives the
            // authorisation prompt, whose decline opens the quota screen with TYPE 2.
            BackendServer.setPreBuyReason(1);
            Activity prepare = AppDriver.start(intent(LoginPrepareActivity.class));
            Dialog auth = nextDialog(null);
            assertEquals("授权提示", ((TextView) auth.findViewById(R.id.tv_title)).getText().toString());
            auth.findViewById(R.id.btn_negative).performClick();
            Intent quota = next(prepare);
            assertEquals(UserQuotaTempActivity.class.getName(), quota.getComponent().getClassName());
            assertEquals(2, quota.getIntExtra("com.renvevan.tpm.extra.TYPE", -1));
            assertTrue(prepare.isFinishing());

            // Reason 5: declining opens a second dialog whose title is the number the dial intent
            // then uses.
            BackendServer.setPreBuyReason(5);
            prepare = AppDriver.start(intent(LoginPrepareActivity.class));
            Dialog phone = nextDialog(auth);
            phone.findViewById(R.id.btn_negative).performClick();
            Dialog dial = nextDialog(phone);
            assertEquals("4000000000", ((TextView) dial.findViewById(R.id.tv_title)).getText().toString());
            dial.findViewById(R.id.btn_negative).performClick();
            Intent call = next(prepare);
            assertEquals(Intent.ACTION_DIAL, call.getAction());
            assertEquals("tel:4000000000", call.getDataString());

            // Reason 6: accepting clears the user's show-auth flag.
            BackendServer.setPreBuyReason(6);
            prepare = AppDriver.start(intent(LoginPrepareActivity.class));
            Dialog data = nextDialog(dial);
            data.findViewById(R.id.btn_positive).performClick();
            assertFalse(App.getProductPrefs().getUserPrefs().needShowAuthC());
        } finally {
            // Restores the default reason for later tests even when an assertion fails.
            BackendServer.setPreBuyReason(0);
        }
    }

    @Test
    public void prepareChainEndsWhenServerUnreachable() {
        AppDriver.loginAs(AppDriver.DEMO_MOBILE, AppDriver.DEMO_PASSWORD);
        AppDriver.offline(() -> {
            Activity prepare = AppDriver.start(intent(LoginPrepareActivity.class));
            // With every connection refused, the prepare screen still finishes within ten seconds
            // of app clock.
            assertTrue(AppDriver.until(prepare::isFinishing, 10000));
        });
    }

    @Test
    public void nicknameChecksInputAndKeepsScreenOnRefusal() {
        AppDriver.newUser("abc123");
        Activity nick = AppDriver.start(intent(SetNickNameActivity.class));
        assertTrue(AppDriver.texts(nick).contains("设置昵称"));
        assertEquals(View.GONE, nick.findViewById(R.id.tv_error_notice).getVisibility());
        assertFalse(nick.findViewById(R.id.btn_next_step).isEnabled());
        // Letters and digits break the local nickname rule; the demo nickname passes it and is
        // refused as taken.
        type(nick, R.id.et_nickname, "ab1");
        clickShowsOnly(nick, R.id.btn_next_step, "昵称须为2-6个汉字");
        type(nick, R.id.et_nickname, "演示用户");
        nick.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.until(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()), 5000));
        nick.onBackPressed();
        // Back is ignored, so after a refusal the user stays on the screen.
        assertFalse(nick.isFinishing());
    }

    /** Three wrong passwords: each answer shows in a dialog; the third asks for the image code. */
    private static void failThreeTimes(Activity screen) {
        // The current password must already be wrong on the backend; login and lock screens both
        // hold this code row.
        View codeRow = screen.findViewById(R.id.view_phone_image_verify);
        Dialog dialog = null;
        // The backend counts down: two tries left, one left, then too many and an image code is
        // required.
        for (String message : new String[]{"密码错误，还可尝试2次", "密码错误，还可尝试1次", "密码错误次数过多，请输入图形验证码"}) {
            screen.findViewById(R.id.btn_next_step).performClick();
            dialog = nextDialog(dialog);
            assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
            // The row stays hidden while each dialog shows, the third included, and appears only
            // after its positive button.
            assertEquals(View.GONE, codeRow.getVisibility());
            dialog.findViewById(R.id.btn_positive).performClick();
        }
        assertEquals(View.VISIBLE, codeRow.getVisibility());
    }

    /** Clicks and checks that the screen only shows its message: no request (no loading layer). */
    private static void clickShowsOnly(Activity activity, int id, String toast) {
        // Clears earlier toasts so an old one cannot satisfy the check.
        ShadowToast.reset();
        activity.findViewById(id).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // The loading layer shows only while a request runs, so a hidden layer means the screen
        // answered by itself.
        assertFalse(loading(activity));
    }

    private static boolean loading(Activity activity) {
        return activity.findViewById(R.id.frame_view_loading_layer).getVisibility() == View.VISIBLE;
    }
}
