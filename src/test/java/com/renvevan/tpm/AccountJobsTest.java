/*
 * Runs seven account flows through the app's real screens under Robolectric, against a backend
 * that BackendServer also lets the tests read and change (SMS codes, session expiry, nickname
 * reset). Most tests create a fresh user, open a screen with AppDriver.launch or start, click
 * views, then pick up the next started activity with AppDriver.follow. Conditions are polled with
 * AppDriver.until. The static helpers at the bottom either set up server state through direct API
 * calls via AppDriver.call or wrap repeated UI steps. App.getProductPrefs persists across tests,
 * so tests that need a logged-out start clear it first.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvevan.tpm.activity.LoginPrepareActivity;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.SetNickNameActivity;
import com.renvevan.tpm.activity.SignAgreementActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.launch.ForgetPwdResetActivity;
import com.renvevan.tpm.activity.launch.LockLoginActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.ui.CTabBarBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.BaseMode;
import unnamed.Login;
import unnamed.MsgNoticeMode;
import unnamed.ProtocolSignResponse;
import unnamed.SetNickname;
import unnamed.StringUtils;
import unnamed.UnsignedProtocolResponse;
import unnamed.UserInfoResponse;

/** The account jobs L1..L7, each run from the screen that opens it in the app. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Intent extra telling a screen where it was opened from. The tests pass 2 when starting the
     * login screen and expect 1 on the ProductActivity reached after logging in.
     */
    static final String FROM = "com.renvevan.tpm.extra.ACTIVITY_FROM";

    @Test
    public void l1LogInFromMineTab() {
        App.getProductPrefs().logout(); // the app's stores outlive a test
        Activity product = AppDriver.launch();
        ((CTabBarBottom) product.findViewById(R.id.frame_tab_bar)).getChildAt(3).performClick();
        // While logged out, clicking the tab at child index 3 opens the login screen; follow waits
        // up to 2000 ms for it.
        Activity login = AppDriver.follow(product, 2000);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_phone_number, AppDriver.DEMO_MOBILE);
        type(login, R.id.et_phone_pwd, AppDriver.DEMO_PASSWORD);
        login.findViewById(R.id.btn_next_step).performClick();
        // Logging in needs a server round trip, hence the longer 10000 ms wait.
        Activity next = AppDriver.follow(login, 10000);
        assertTrue(next instanceof ProductActivity);
        assertEquals(1, next.getIntent().getIntExtra(FROM, 0));
        // Both the first product screen and the login screen must be finishing, leaving only the
        // new ProductActivity.
        assertTrue(product.isFinishing() && login.isFinishing());
        assertTrue(App.getProductPrefs().isLoggedIn());
        // The new ProductActivity goes on to start LoginPrepareActivity, the post-login chain that
        // l5 to l7 exercise.
        assertTrue(AppDriver.follow(next, 5000) instanceof LoginPrepareActivity);
    }

    @Test
    public void l2RegisterWithSmsCodeAndAgreements() {
        Activity login = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 2));
        login.findViewById(R.id.tv_no_account_goto_register).performClick();
        Activity register = AppDriver.follow(login, 2000);
        TextView agreements = register.findViewById(R.id.tv_agreement);
        // The agreement text arrives after a wait, so the test polls until it has content before
        // reading its spans.
        assertTrue(AppDriver.until(() -> agreements.length() > 0, 5000));
        // Builds 137 followed by eight clock digits. For example, nanoTime 123456789012345 gives
        // 123456789012 microseconds, and mod 100000000 leaves 56789012, so the number is
        // 13756789012. This keeps reruns from reusing a registered number.
        String mobile = String.format("137%08d", System.nanoTime() / 1000 % 100000000);
        type(register, R.id.et_phone_number, mobile);
        register.findViewById(R.id.tv_get_verify).performClick();
        // The backend records the SMS code it sent, so the test reads the code back instead of
        // receiving a message.
        assertTrue(AppDriver.until(() -> BackendServer.lastSmsCode(mobile) != null, 5000));
        type(register, R.id.et_phone_verify, BackendServer.lastSmsCode(mobile));
        type(register, R.id.et_phone_pwd, "abc123");
        register.findViewById(R.id.cb_agreement).performClick();

        Spanned text = (Spanned) agreements.getText();
        assertEquals("我已阅读并同意《用户注册协议》和《隐私政策》", text.toString());
        // Index 1 is the second clickable span; the next assertion checks that it covers exactly
        // the privacy policy title.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[1];
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Calling onClick on the span runs the same handler a tap on that text would.
        link.onClick(agreements);
        Activity page = AppDriver.follow(register, 1000);
        assertTrue(page instanceof WebActivity && AppDriver.texts(page).contains("隐私政策"));
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.frame_view_content)).getChildAt(0);
        // The privacy page must load from the service_h5 string resource followed by
        // register_agreement?id=2.
        assertEquals(App.getInstance().getString(R.string.service_h5) + "register_agreement?id=2", shadowOf(web).getLastLoadedUrl());

        register.findViewById(R.id.btn_next_step).performClick();
        // A successful registration first shows its success text and then finishes the screen, so
        // each is awaited in turn.
        assertTrue(AppDriver.until(() -> AppDriver.texts(register).contains("注册成功"), 5000));
        assertTrue(AppDriver.until(register::isFinishing, 5000));
        AppDriver.loginAs(mobile, "abc123");
    }

    @Test
    public void l3ForgotPasswordThenNewPasswordLogsIn() {
        String mobile = AppDriver.newUser("abc123");
        // The code sent at registration is remembered so that the wait below can tell when a new
        // code has replaced it.
        String smsOfRegister = BackendServer.lastSmsCode(mobile);
        Activity login = AppDriver.start(intent(LoginActivity.class).putExtra(FROM, 2));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity forget = AppDriver.follow(login, 2000);
        type(forget, R.id.et_phone_number, mobile);
        forget.findViewById(R.id.tv_get_verify).performClick();
        assertTrue(AppDriver.until(() -> !smsOfRegister.equals(BackendServer.lastSmsCode(mobile)), 5000));
        type(forget, R.id.et_phone_verify, BackendServer.lastSmsCode(mobile));
        forget.findViewById(R.id.btn_next_step).performClick();
        Activity reset = AppDriver.follow(forget, 5000);
        assertTrue(reset instanceof ForgetPwdResetActivity && forget.isFinishing());
        ((TextView) reset.findViewById(R.id.view_pwd).findViewById(R.id.et_phone_pwd)).setText("new456");
        ((TextView) reset.findViewById(R.id.view_pwd_confirm).findViewById(R.id.et_phone_pwd)).setText("new456");
        // The two password fields set above share the id et_phone_pwd, so each one was found
        // through its own container, view_pwd or view_pwd_confirm.
        reset.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.until(reset::isFinishing, 5000));
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // After the reset, the old password must fail with error_code 79001 while the new one logs
        // in.
        assertEquals(79001, login(mobile, "abc123").error_code);
        AppDriver.loginAs(mobile, "new456");
    }

    @Test
    public void l4LockScreenAfterTimeoutLogsInAgain() {
        String mobile = AppDriver.newUser("abc123");
        // The user info is cached while the session still works, before
        // BackendServer.expireSessions runs.
        cacheUserInfo();
        BackendServer.expireSessions();
        Activity product = AppDriver.launch();
        ((CTabBarBottom) product.findViewById(R.id.frame_tab_bar)).getChildAt(2).performClick();
        // With the session expired, opening the tab at child index 2 must lead to the lock screen
        // rather than the login screen.
        Activity lock = AppDriver.follow(product, 5000);
        assertTrue(lock instanceof LockLoginActivity);
        // The lock screen already shows the account's mobile number, so only the password is
        // typed.
        assertEquals(mobile, ((TextView) lock.findViewById(R.id.tv_phone)).getText().toString());
        type(lock, R.id.et_phone_pwd, "abc123");
        lock.findViewById(R.id.btn_next_step).performClick();
        Activity next = AppDriver.follow(lock, 5000);
        assertTrue(next instanceof ProductActivity);
        assertEquals(1, next.getIntent().getIntExtra(FROM, 0));
        assertTrue(product.isFinishing() && lock.isFinishing());
    }

    @Test
    public void l5PrepareChainAfterLogin() {
        App.getProductPrefs().logout(); // clears the once-a-day prompt flag a former run left
        AppDriver.newUser("abc123");
        // Signing the protocol and setting a nickname first keeps the chain from stopping at the
        // agreement and nickname screens that l6 and l7 cover.
        signAll();
        setNickname(randomNick());
        Activity prepare = AppDriver.start(intent(LoginPrepareActivity.class));
        // Passing null accepts any showing dialog as the first one.
        Dialog active = nextDialog(null);
        assertEquals("您的钱罐账户尚未激活", ((TextView) active.findViewById(R.id.tv_dialog_tips1)).getText().toString());
        active.findViewById(R.id.btn_negative).performClick();
        Intent payPage = next(prepare);
        assertEquals(WebActivity.class.getName(), payPage.getComponent().getClassName());
        assertTrue(payPage.getStringExtra("com.renvevan.tpm.extra.URL").contains("h5/pay_pwd?op=set"));
        // Returning RESULT_CANCELED from the pay page moves the chain on to the next dialog, which
        // must be a different dialog from the activation one.
        shadowOf(prepare).receiveResult(payPage, Activity.RESULT_CANCELED, null);
        Dialog ad = nextDialog(active);
        ad.findViewById(R.id.iv_ad_info).performClick();
        // Tapping the ad image must start an activity with WHICH_FRAGMENT set to 1 and finish the
        // prepare screen.
        Intent stockTab = next(prepare);
        assertEquals(1, stockTab.getIntExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", -1));
        assertTrue(prepare.isFinishing());
        MsgNoticeMode.MsgNoticeRequest request = new MsgNoticeMode.MsgNoticeRequest();
        request.type = MsgNoticeMode.MSG;
        // Reads the server's message count for type MSG after the chain has run.
        MsgNoticeMode notice = (MsgNoticeMode) AppDriver.call(l -> MsgNoticeMode.requestMsgNotice(request, l));
        assertEquals(2, (int) notice.records.get(MsgNoticeMode.MSG)); // welcome + login reminder
    }

    @Test
    public void l6SignAgreementInPrepareChain() {
        // A new user has signed nothing, so the prepare chain opens the agreement screen first.
        AppDriver.newUser("abc123");
        Activity prepare = AppDriver.start(intent(LoginPrepareActivity.class));
        Activity sign = AppDriver.follow(prepare, 5000);
        assertTrue(sign instanceof SignAgreementActivity);
        assertTrue(AppDriver.texts(sign).contains("合作平台服务协议"));
        WebView content = sign.findViewById(R.id.agreement_content);
        // The agreement body reaches the WebView through loadDataWithBaseURL once it has loaded,
        // so the test waits for that call before checking the text.
        assertTrue(AppDriver.until(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null, 5000));
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("保证金"));
        sign.findViewById(R.id.tv_commit).performClick();
        assertTrue(AppDriver.until(() -> AppDriver.texts(sign).contains("已签署"), 5000));
        // The signed state appears before the screen finishes, so finishing is awaited separately.
        assertTrue(AppDriver.until(sign::isFinishing, 3000));
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        UnsignedProtocolResponse.UnsignedProtocolRequest request = new UnsignedProtocolResponse.UnsignedProtocolRequest();
        request.user_type = 1;
        UnsignedProtocolResponse unsigned = (UnsignedProtocolResponse) AppDriver.call(
                l -> UnsignedProtocolResponse.queryUnsignedProtocols(request, l));
        // An empty unsigned list for user_type 1 shows that the server recorded the signature.
        assertTrue(unsigned.res_data.isEmpty());
    }

    @Test
    public void l7ResetNicknameAfterPlatformReset() {
        String mobile = AppDriver.newUser("abc123");
        signAll();
        setNickname(randomNick());
        // After the reset, the prepare chain must open SetNickNameActivity, as asserted below.
        BackendServer.resetNickname(mobile);
        Activity prepare = AppDriver.start(intent(LoginPrepareActivity.class));
        Activity nick = AppDriver.follow(prepare, 5000);
        assertTrue(nick instanceof SetNickNameActivity);
        assertTrue(AppDriver.texts(nick).contains("修改昵称"));
        // The error notice must already be visible before anything is typed.
        assertEquals(View.VISIBLE, nick.findViewById(R.id.tv_error_notice).getVisibility());
        String name = randomNick();
        type(nick, R.id.et_nickname, name);
        nick.findViewById(R.id.btn_next_step).performClick();
        assertTrue(AppDriver.until(nick::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // The new name must reach both the local prefs and the server copy fetched again by
        // cacheUserInfo.
        assertEquals(name, App.getProductPrefs().getUserInfo().nick_name);
        assertEquals(name, cacheUserInfo().nick_name);
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * setText fires the field's text watchers just as typing would.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Polls for up to 5000 ms for the next activity started from the given one, using the
     * one-element array to get the intent out of the lambda. getNextStartedActivity removes the
     * intent it returns, so repeated calls yield successive starts.
     */
    static Intent next(Activity from) {
        Intent[] next = new Intent[1];
        AppDriver.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000);
        assertNotNull(next[0]);
        return next[0];
    }

    /** Waits for a dialog other than {@code previous} to show and returns it. */
    static Dialog nextDialog(Dialog previous) {
        // The dialog must also be showing, because the latest dialog may already have been
        // dismissed.
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Logs in through the API call rather than the screen, passing the password through
     * StringUtils.encodeText first.
     */
    static BaseMode login(String mobile, String password) {
        Login.LoginRequest request = new Login.LoginRequest();
        request.logInType = 2;
        request.logInID = mobile;
        request.password = StringUtils.encodeText(password);
        return AppDriver.call(l -> Login.login(request, l));
    }

    /** Fetches the user info through the app's call and stores it, as the post-login chain does. */
    static UserInfoResponse cacheUserInfo() {
        UserInfoResponse.UserInfoRequest request = new UserInfoResponse.UserInfoRequest();
        // Uses the uid already stored in prefs, so a user must be logged in before this runs.
        request.uid = App.getProductPrefs().getUid();
        UserInfoResponse info = (UserInfoResponse) AppDriver.call(l -> UserInfoResponse.requestUserInfo(request, l));
        App.getProductPrefs().saveUserInfo(info);
        return info;
    }

    static void signAll() {
        ProtocolSignResponse.ProtocolSignRequest request = new ProtocolSignResponse.ProtocolSignRequest();
        request.id = "3";
        // Any nonzero error_code from the sign call fails the calling test at once.
        assertEquals(0, AppDriver.call(l -> ProtocolSignResponse.requestProtocolSign(request, l)).error_code);
    }

    static void setNickname(String name) {
        SetNickname.SetNicknameRequest request = new SetNickname.SetNicknameRequest();
        request.nickname = name;
        assertEquals(0, AppDriver.call(l -> SetNickname.requestSetNickname(request, l)).error_code);
    }

    /**
     * Builds 用户 plus two CJK characters from the clock in microseconds. The offsets n % 8000 and n
     * / 8000 % 8000 are each added to 0x4e00, so both characters stay below 0x4e00 + 8000. For n =
     * 16001 the offsets are 1 and 2.
     */
    static String randomNick() {
        long n = System.nanoTime() / 1000;
        return "用户" + (char) (0x4e00 + n % 8000) + (char) (0x4e00 + n / 8000 % 8000);
    }
}
