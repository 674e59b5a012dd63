/*
 * Runs the settings, phone, pot account, quota application, about and web screens as a user would,
 * with AppDriver starting each screen and answering its requests. A test clicks an item, uses next
 * to take the intent the screen started and check its target class, then starts that intent itself
 * when it must go further, so navigation is checked one hop at a time. Pages shown in a WebView
 * are fetched again over plain HTTP to check their content, and the recharge page's form is parsed
 * and posted so that a balance change can be seen back in the app. The quota test finds every
 * template view and fills it by type, answering camera and gallery requests with a small PNG file
 * and an empty media provider.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.WebActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.activity.mine.UserAboutActivity;
import com.renvevan.tpm.activity.mine.UserModifyPhoneActivity;
import com.renvevan.tpm.activity.mine.UserModifyPwdActivity;
import com.renvevan.tpm.activity.mine.UserPayPwdSettingActivity;
import com.renvevan.tpm.activity.mine.UserPhoneSettingActivity;
import com.renvevan.tpm.activity.mine.UserPotAccountActivity;
import com.renvevan.tpm.activity.mine.UserQuotaTempActivity;
import com.renvevan.tpm.activity.mine.UserSettingsActivity;
import com.renvevan.tpm.ui.quota.AbsQuotaTemp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AccountQueryMode;
import unnamed.BaseMode;
import unnamed.MessageListResponse;

/** Settings, phone settings, pot account, quota application, about and the web page screen, run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsJobsTest {

    static Intent intent(Class<?> screen) {
        // An explicit intent on the Robolectric application, ready for AppDriver.start.
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The screen {@code from} starts next, checked to be of the given class. */
    static Intent next(Activity from, Class<?> screen) {
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen is returned once; the screen itself is not started here.
        AppDriver.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 10000);
        // On failure the message lists the texts the screen shows, which tells where it stopped.
        assertNotNull(from.getClass().getSimpleName() + " started nothing; shows " + AppDriver.texts(from), next[0]);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static String http(String url) throws Exception {
        // A plain GET; getInputStream throws for an error status, so a missing page fails the
        // test, and the body is decoded as UTF-8.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static WebView webView(View view) {
        // Depth-first in child order, returning the first WebView found, or null when the tree
        // holds none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String loadedUrl(Activity web) {
        // The last URL the screen asked its WebView to load; a screen without a WebView throws
        // here.
        return shadowOf(webView(web.getWindow().getDecorView())).getLastLoadedUrl();
    }

    @Test
    public void u7PhoneSettingsShowBoundPhoneAndOpenPhoneAndPasswordChanges() {
        String mobile = AppDriver.newUser("abc123");
        Activity settings = AppDriver.start(intent(UserSettingsActivity.class));
        settings.findViewById(R.id.user_phone_login).performClick();
        Activity phone = AppDriver.start(next(settings, UserPhoneSettingActivity.class));
        // The phone screen must show the new user's number somewhere among its texts.
        assertTrue(AppDriver.texts(phone).toString(), AppDriver.texts(phone).contains(mobile));
        phone.findViewById(R.id.user_phone_number).performClick();
        // Only the intents are checked; neither change screen is started.
        next(phone, UserModifyPhoneActivity.class);
        phone.findViewById(R.id.user_modify_pwd).performClick();
        next(phone, UserModifyPwdActivity.class);
    }

    @Test
    public void u8PotAccountShowsSumsAndRechargePostedOnItsPageShowsOnReturn() throws Exception {
        AppDriver.newUser("abc123");
        // The controller is kept so the screen can later be paused and resumed like a return from
        // another screen.
        ActivityController<UserPotAccountActivity> controller =
                Robolectric.buildActivity(UserPotAccountActivity.class, intent(UserPotAccountActivity.class)).setup();
        Activity pot = controller.get();
        // Sums read "--" until the account answer arrives.
        assertTrue(AppDriver.until(() -> !AppDriver.texts(pot).contains("--"), 10000));
        assertEquals("0.00", text(pot, R.id.tv_account_available));
        int[] buttons = {R.id.tv_account_recharge, R.id.tv_account_withdraw, R.id.iv_account_flow};
        String recharge = null;
        // Button i opens WebActivity with type=i+1: recharge 1, withdraw 2, flow 3, each marked to
        // finish directly and as a pot URL.
        for (int i = 0; i < 3; i++) {
            pot.findViewById(buttons[i]).performClick();
            Intent web = next(pot, WebActivity.class);
            String url = web.getStringExtra("com.renvevan.tpm.extra.URL");
            assertTrue(url, url.endsWith("prod_url?type=" + (i + 1)));
            assertTrue(web.getBooleanExtra("com.renvevan.tpm.extra.FINISH_DIRECT", false));
            assertTrue(web.getBooleanExtra("com.renvevan.tpm.extra.POT_URL", false));
            // Only the first pass starts its page, because the ternary skips AppDriver.start once
            // recharge is set, so recharge holds the URL the recharge screen loaded.
            recharge = recharge == null ? loadedUrl(AppDriver.start(web)) : recharge;
        }
        pot.findViewById(R.id.view_income_show_time).performClick();
        Intent income = next(pot, WebActivity.class);
        assertTrue(http(loadedUrl(AppDriver.start(income))).contains("收益时间说明"));

        // the recharge page, as a browser shows it and posts its form
        String page = http(recharge);
        // The form action is taken from the page's HTML and the session id from its hidden field.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, action.find());
        Matcher sid = Pattern.compile("name=\"session_id\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, sid.find());
        // The action's &amp; escapes are undone and the action is resolved against the recharge
        // URL, then 1234.5 is posted as a browser would post the form.
        String done = AppDriver.post(new URL(new URL(recharge), action.group(1).replace("&amp;", "&")).toString(),
                "session_id=" + sid.group(1) + "&amount=1234.5");
        assertTrue(done, done.contains("充值成功"));

        // Pausing and resuming makes the screen query again, and 1234.5 comes back formatted as
        // 1,234.50 in both the available and remain fields.
        controller.pause().resume();
        assertTrue(AppDriver.until(() -> text(pot, R.id.tv_account_available).equals("1,234.50"), 10000));
        assertEquals("1,234.50", text(pot, R.id.tv_account_remain));
    }

    /** The letters telling the user a quota application was accepted. */
    static int qualLetters() {
        // The third argument 0 is passed as written; each item whose title matches counts once,
        // repeats included.
        MessageListResponse letters = (MessageListResponse) AppDriver.call(
                l -> MessageListResponse.queryMessageList(new MessageListResponse.MessageListRequest(), l, 0));
        int passed = 0;
        for (MessageListResponse.MessageItem item : letters.res_data) {
            passed += item.message_title.equals("资质申请已通过") ? 1 : 0;
        }
        return passed;
    }

    /** Fills each template view the way a user does. */
    static void fill(Activity quota, AbsQuotaTemp temp, String amount) throws Exception {
        // Switches on the template type; a type outside 1 to 6 is left unfilled.
        switch (temp.getType()) {
            case 1:
                // The tag, set by filled, names the quiz option to pick, found by the radio
                // button's text.
                radio(temp, String.valueOf(temp.getTag())).performClick();
                break;
            case 2:
                // Every box is clicked, which toggles it, so a box already checked would end
                // unchecked.
                for (CheckBox box : views(temp, CheckBox.class)) {
                    box.performClick();
                }
                break;
            case 3:
                radio(temp, "1").performClick();
                ((EditText) temp.findViewById(R.id.et_type_3_fund)).setText(amount);
                break;
            case 4:
                ((EditText) temp.findViewById(R.id.et_type_4_name)).setText("张三");
                ((EditText) temp.findViewById(R.id.et_type_4_idcard)).setText("11010519491231002X");
                break;
            case 5:
                // one photo taken with the camera, one picked in the gallery
                Robolectric.setupContentProvider(MediaStore.class, "media");
                for (int button : new int[]{R.id.tv_take_photo, R.id.tv_take_picture}) {
                    // The first child opens a popup whose button chooses camera or gallery, and
                    // the app then starts an activity for its result.
                    temp.getChildAt(0).performClick();
                    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                            .findViewById(button).performClick();
                    Intent asked = shadowOf(quota).getNextStartedActivityForResult().intent;
                    Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                    // A camera request carries EXTRA_OUTPUT and the photo is written there; a
                    // gallery request has none, so a temp file is written and its Uri is returned
                    // as the result data.
                    File photo = out != null ? new File(out.getPath()) : File.createTempFile("proof", ".png");
                    try (OutputStream file = new FileOutputStream(photo)) {
                        // A 40 by 30 RGB image, all black, encoded as PNG through the desktop
                        // ImageIO.
                        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30,
                                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
                    }
                    shadowOf(quota).receiveResult(asked, Activity.RESULT_OK,
                            out != null ? null : new Intent().setData(Uri.fromFile(photo)));
                }
                // Both photos, one from each source, must show as children of the photo container.
                assertEquals(2, ((ViewGroup) temp.findViewById(R.id.container_type_5_photo)).getChildCount());
                break;
            case 6:
                ((EditText) temp.findViewById(R.id.et_type_6_input)).setText(amount);
                break;
        }
    }

    static <T extends View> List<T> views(View view, Class<T> type) {
        // Depth-first; a matching view is not searched further, so matches nested inside a match
        // are not returned.
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The radio button of the option with this id (its text is the option id). */
    static RadioButton radio(View temp, String id) {
        for (RadioButton button : views(temp, RadioButton.class)) {
            if (button.getText().toString().equals(id)) {
                return button;
            }
        }
        // Fails the test when no radio button's text is the option id.
        throw new AssertionError("no option " + id);
    }

    /** Opens the application for a template type as the app does and fills every template. */
    static Activity filled(int type, String amount, String... answers) throws Exception {
        // The TYPE extra selects which application the screen loads.
        Activity quota = AppDriver.start(intent(UserQuotaTempActivity.class).putExtra("com.renvevan.tpm.extra.TYPE", type));
        ViewGroup container = quota.findViewById(R.id.container);
        // The templates are added only after the screen's request answers.
        AppDriver.until(() -> container.getChildCount() > 0, 10000);
        List<AbsQuotaTemp> temps = views(container, AbsQuotaTemp.class);
        int quiz = 0;
        for (AbsQuotaTemp temp : temps) {
            // Quiz templates (type 1) take the answers in order, so with "3" and "2" the first
            // quiz gets option 3 and the second option 2; a form with more quizzes than answers
            // throws here, and other types get a null tag.
            temp.setTag(temp.getType() == 1 ? answers[quiz++] : null);
            fill(quota, temp, amount);
        }
        return quota;
    }

    @Test
    public void u9QuotaApplicationFillsEveryTemplateTypeAndTheStandInStoresIt() throws Exception {
        AppDriver.newUser("abc123");
        // Indexed by template type, so slots 1 to 6 are used and slot 0 stays zero.
        int[] kinds = new int[7];
        for (int type = 1; type <= 2; type++) {
            Activity quota = filled(type, "300000", "3", "2");
            assertTrue(AppDriver.texts(quota).contains(type == 1 ? "资金额度申请" : "风险评测"));
            View commit = quota.findViewById(R.id.btn_next_step);
            // Commit is enabled only once every template is filled.
            assertTrue(commit.isEnabled());
            commit.performClick();
            for (AbsQuotaTemp temp : views(quota.findViewById(R.id.container), AbsQuotaTemp.class)) {
                kinds[temp.getType()]++;
            }
            assertTrue(AppDriver.until(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(AppDriver.until(quota::isFinishing, 3000));
            // Resetting the toast makes the next application wait for its own confirmation.
            ShadowToast.reset();
        }
        // Across both applications the forms held two quiz templates and one of each other type.
        assertEquals("[0, 2, 1, 1, 1, 1, 1]", java.util.Arrays.toString(kinds));
        // Each accepted application sends one letter, so two in all.
        assertEquals(2, qualLetters());
    }

    @Test
    public void u10LogOutEndsTheSessionHereAndOnTheServer() {
        AppDriver.newUser("abc123");
        // The session id is kept so the server's view of it can be checked after logout.
        String session = App.getProductPrefs().getSessionId();
        Activity settings = AppDriver.start(intent(UserSettingsActivity.class));
        settings.findViewById(R.id.user_quit).performClick();
        Activity login = AppDriver.start(next(settings, LoginActivity.class));
        assertFalse(App.getProductPrefs().isLoggedIn());
        // back on the login screen leaves the settings for the main page
        login.onBackPressed();
        next(login, ProductActivity.class);
        assertTrue(settings.isFinishing());
        // The old id is put back locally, so the next query is sent with the logged-out session.
        App.getProductPrefs().saveSessionId(session);
        BaseMode[] reply = new BaseMode[1];
        // The query is repeated until it returns error code 110006, and reply holds the last
        // answer for the assertion.
        AppDriver.until(() -> (reply[0] = AppDriver.call(AccountQueryMode::query)).error_code == 110006, 5000);
        assertEquals(110006, reply[0].error_code);
    }

    @Test
    public void u11AboutShowsVersionAndOpensAgreementAndPrivacyPages() throws Exception {
        // No user is logged in for this test; the about screen shows the app's version name.
        Activity about = AppDriver.start(intent(UserAboutActivity.class));
        assertTrue(AppDriver.texts(about).contains(App.getInstance().getVersionName()));
        int[] items = {R.id.user_platform_agreement, R.id.user_privacy_clause};
        // titles are the headers the web screen shows; pages are texts found in the fetched page
        // bodies.
        String[] titles = {"平台服务协议", "隐私条款"};
        String[] pages = {"平台策略协议", "隐私政策"};
        for (int i = 0; i < 2; i++) {
            about.findViewById(items[i]).performClick();
            Activity web = AppDriver.start(next(about, WebActivity.class));
            assertTrue(AppDriver.texts(web).contains(titles[i]));
            assertTrue(http(loadedUrl(web)).contains(pages[i]));
        }
    }

    @Test
    public void w1WebScreenShowsEachPageWithItsTitleAndFollowsItsExtras() throws Exception {
        AppDriver.newUser("abc123");
        String session = App.getProductPrefs().getSessionId();
        // a page with a title: shown as handed over; back goes back through the pages opened in it
        Activity about = AppDriver.start(intent(UserAboutActivity.class));
        about.findViewById(R.id.user_privacy_clause).performClick();
        Activity web = AppDriver.start(next(about, WebActivity.class));
        assertTrue(AppDriver.texts(web).contains("隐私条款"));
        // A page with a title loads its URL unchanged, with no session added.
        assertEquals(unnamed.ApiAction.PRIVATE_POLICY.getUrl(), loadedUrl(web));
        // Once the WebView reports history, back steps it back once and leaves the screen open.
        shadowOf(webView(web.getWindow().getDecorView())).setCanGoBack(true);
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(webView(web.getWindow().getDecorView())).getGoBackInvocations());
        // POT_URL: the page acts for the user; FINISH_DIRECT: back closes the screen at once
        Activity pot = AppDriver.start(intent(UserPotAccountActivity.class));
        pot.findViewById(R.id.tv_account_recharge).performClick();
        Activity potWeb = AppDriver.start(next(pot, WebActivity.class));
        // With POT_URL the session id is appended after the type query, and with FINISH_DIRECT
        // back closes the screen even though the WebView could go back.
        assertTrue(loadedUrl(potWeb), loadedUrl(potWeb).endsWith("?type=1&session_id=" + session));
        shadowOf(webView(potWeb.getWindow().getDecorView())).setCanGoBack(true);
        potWeb.onBackPressed();
        assertTrue(potWeb.isFinishing());
        // HTTP_REQUEST 2: a server-issued page, opened for the user
        Activity payPwd = AppDriver.start(intent(UserPayPwdSettingActivity.class));
        payPwd.findViewById(R.id.user_pay_pwd_modify).performClick();
        Activity payWeb = AppDriver.start(next(payPwd, WebActivity.class));
        // The header is the item's string resource, and the session id is appended with & to a URL
        // that already has a query.
        assertTrue(AppDriver.texts(payWeb).contains(payPwd.getString(R.string.user_pay_pwd_modify)));
        assertTrue(loadedUrl(payWeb), loadedUrl(payWeb).endsWith("&session_id=" + session));
        assertTrue(http(loadedUrl(payWeb)).contains("修改交易密码"));
    }

    /** The device's media store: it knows no file a camera is asked to write. */
    public static class MediaStore extends android.content.ContentProvider {
        /**
         * Every call gets an empty bundle, queries a null cursor, and inserts, deletes and updates
         * do nothing, so the app finds no file in the store.
         */
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            return new android.os.Bundle();
        }

        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
