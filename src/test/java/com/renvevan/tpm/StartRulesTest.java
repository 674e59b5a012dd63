/*
 * Robolectric checks of the rules behind launch and the main frame. They cover version comparison,
 * skipping and forced updates, the launch screen's timed check, offline start and the logged-out
 * main page with its ad. They also cover the letter badge, deep links and the two-second back
 * exit. BackendServer is told which version to offer and whether to send the download length, and
 * every test that changes these restores them in finally. Update offers are recognised as shown
 * dialogs holding a notice view, which upgradeDialog and offers count.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.tpm.activity.LaunchActivity;
import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.activity.launch.LoginActivity;
import com.renvevan.tpm.activity.launch.RegisterActivity;
import com.renvevan.tpm.activity.mine.UserLetterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppUtil;

/** The rules the start and frame jobs rest on: the update offer, the main page's login, ad, badge and back rules. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void updateOfferComparesVersionsRemembersSkipAndForces() {
        // Versions compare field by field as numbers: 1.10 beats 1.9 even though "1.10" sorts
        // lower as text. Equal versions are not newer, and an extra field makes 1.0.1 newer than
        // 1.0.
        assertTrue(AppUtil.isVersionNewer("1.10", "1.9"));
        assertFalse(AppUtil.isVersionNewer("1.9", "1.10"));
        assertFalse(AppUtil.isVersionNewer("1.0", "1.0"));
        assertTrue(AppUtil.isVersionNewer("1.0.1", "1.0"));

        BackendServer.ensureStarted();
        BackendServer.setAppVersion("9.2");
        try {
            Activity launch = AppDriver.start(launcher());
            Dialog offer = upgradeDialog(10000);
            // btn_positive is "later": it closes the offer, and the launch screen then goes on to
            // the main screen.
            offer.findViewById(R.id.btn_positive).performClick();
            assertFalse(offer.isShowing());
            assertTrue(AppDriver.follow(launch, 1000) instanceof ProductActivity);

            // the skipped version is not offered again
            int shown = ShadowDialog.getShownDialogs().size();
            // Launching again with 9.2 still offered, the new dialogs since the count above must
            // hold no notice, so the skipped version is remembered.
            assertTrue(AppDriver.launch() instanceof ProductActivity);
            // Only dialogs shown after the earlier count are checked, because the list keeps every
            // dialog shown in the test.
            for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
                assertNull(d.findViewById(R.id.tv_notice));
            }

            // a newer, forced version is offered without "later"
            BackendServer.setAppVersion("9.3", 1, "必须更新");
            // 9.3 is newer than the skipped 9.2, so it is offered again. Force flag 1 hides
            // "later" and leaves only the update button.
            Activity again = AppDriver.start(launcher());
            Dialog forced = upgradeDialog(10000);
            assertFalse(forced.findViewById(R.id.btn_positive).isShown());
            assertTrue(forced.findViewById(R.id.btn_negative).isShown());

            // a package sent without its length downloads with no made-up progress
            BackendServer.setDownloadLength(false);
            // Without a length the download cannot compute a share, so the dialog keeps showing 0%
            // up to the install intent.
            forced.findViewById(R.id.btn_negative).performClick();
            assertTrue(AppDriver.until(() -> shadowOf(again).getNextStartedActivity() != null, 20000));
            assertEquals("0%", ((TextView) forced.findViewById(R.id.tv_percent)).getText().toString());
        } finally {
            // Both settings are restored even on failure, so later tests download with a length
            // and see no update.
            BackendServer.setDownloadLength(true);
            BackendServer.setAppVersion("1.0");
        }
    }

    @Test
    public void launchChecksOnlyWhileShownAndOnce() {
        BackendServer.ensureStarted();
        BackendServer.setAppVersion("9.5");
        try {
            // left within the wait, the screen checks nothing until it is back
            int before = offers();
            // setup runs create, start and resume, so the launch screen's wait begins here.
            ActivityController<LaunchActivity> left = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
            AppDriver.run(1000);
            // Leaving after one second of the wait, and letting four seconds pass, must show no
            // offer: the check only runs while the screen is shown.
            left.pause().stop();
            AppDriver.run(4000);
            assertEquals(before, offers());
            // Coming back starts the check, which adds exactly one offer.
            left.restart().resume();
            assertTrue(AppDriver.until(() -> offers() == before + 1, 10000));

            // left and back within the wait, it checks once
            ActivityController<LaunchActivity> back = Robolectric.buildActivity(LaunchActivity.class, launcher()).setup();
            AppDriver.run(1000);
            // A pause and resume within the wait still yields one check. The extra four seconds
            // prove no second offer follows.
            back.pause().resume();
            assertTrue(AppDriver.until(() -> offers() == before + 2, 10000));
            AppDriver.run(4000);
            assertEquals(before + 2, offers());
        } finally {
            BackendServer.setAppVersion("1.0");
        }
    }

    @Test
    public void noServerStillReachesMainPage() {
        BackendServer.ensureStarted();
        // a newer version waits on the stand-in, but the app cannot reach it
        BackendServer.setAppVersion("9.4");
        try {
            // Inside offline the server cannot be reached, yet the launch still ends on
            // ProductActivity, so a failed version check does not block start.
            AppDriver.offline(() -> assertTrue(AppDriver.launch() instanceof ProductActivity));
        } finally {
            BackendServer.setAppVersion("1.0");
        }
    }

    @Test
    public void loggedOutMainPageAsksForLoginAndShowsAd() {
        BackendServer.ensureStarted();
        // Logged out, the main page shows an ad dialog; its image view marks the dialog apart from
        // others.
        App.getProductPrefs().logout();
        ProductActivity product = AppDriver.start(new Intent(App.getInstance(), ProductActivity.class));
        assertTrue(AppDriver.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad_info) != null, 10000));
        // The ad opens RegisterActivity with ACTIVITY_FROM 5.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_ad_info).performClick();
        Intent ad = shadowOf(product).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(5, ad.getIntExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 0));

        // Tabs 2 and 3 need a login. A click starts LoginActivity with ACTIVITY_FROM 2 and leaves
        // the home tab selected with its title.
        for (int index : new int[]{2, 3}) {
            tab(product, index).performClick();
            Intent login = shadowOf(product).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(2, login.getIntExtra("com.renvevan.tpm.extra.ACTIVITY_FROM", 0));
            assertTrue(tab(product, 0).isSelected() && !tab(product, index).isSelected());
            assertEquals("首页", title(product));
        }
        // The title bar button also asks for login while logged out.
        product.findViewById(R.id.frame_title_bar_right).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void letterBadgeClearsOnceLettersAreOpened() {
        AppDriver.newUser("a123456");
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class,
                new Intent(App.getInstance(), ProductActivity.class)).setup();
        ProductActivity product = controller.get();
        // The new user's welcome letter is unread, so the badge icon shows until the letters are
        // opened.
        assertTrue(AppDriver.until(() -> rightIcon(product) == R.drawable.nav_letter_new, 10000));
        product.findViewById(R.id.frame_title_bar_right).performClick();
        Activity letters = AppDriver.follow(product, 10000);
        assertTrue(letters instanceof UserLetterActivity);
        // Pausing and resuming the main screen makes it fetch the letter state again, which now
        // shows the plain icon.
        controller.pause().resume();
        assertTrue(AppDriver.until(() -> rightIcon(product) == R.drawable.nav_letter, 10000));
    }

    @Test
    public void deepLinksOpenTabAndCategory() {
        AppDriver.newUser("a123456");
        // WHICH_FRAGMENT 4 and 5 open the stock tab on two different categories. 7 opens the trade
        // tab on its second page, item 1.
        ProductActivity rank = AppDriver.start(deepLink(4));
        assertEquals("股票", title(rank));
        assertEquals(rank.getString(R.string.fragment_stock_category_hot_stock_rank), text(rank, R.id.tv_category));
        assertEquals(rank.getString(R.string.fragment_stock_category_buy_on_point),
                text(AppDriver.start(deepLink(5)), R.id.tv_category));
        ProductActivity settled = AppDriver.start(deepLink(7));
        assertEquals("交易", title(settled));
        assertEquals(1, ((ViewPager) settled.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void backExitsOnlyWhenPressedTwiceWithinTwoSeconds() {
        // frames move the clock only as the test lets it run, so the gaps between presses are exact
        ShadowChoreographer.setPaused(true);
        // With frames paused the clock moves only through AppDriver.run, so each gap below is
        // exact.
        Activity product = AppDriver.launch();
        product.onBackPressed();
        assertEquals(product.getString(R.string.quit_confirm), ShadowToast.getTextOfLatestToast());
        // The second press comes 2100 ms after the first, past the two-second window, so it shows
        // the message again instead of exiting.
        AppDriver.run(2100);
        product.onBackPressed();
        AppDriver.run(100);
        assertFalse(product.isFinishing());
        // The third press comes 100 + 1800 = 1900 ms after the second, inside the window, so the
        // screen finishes.
        AppDriver.run(1800);
        product.onBackPressed();
        AppDriver.run(100);
        assertTrue(product.isFinishing());
    }

    // ---- helpers ----

    private static Intent launcher() {
        // The same intent the home screen sends, so LaunchActivity starts as it does for a user.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.renvevan.tpm", "com.renvevan.tpm.activity.LaunchActivity");
    }

    /**
     * which is the WHICH_FRAGMENT value; the values used here are 4, 5 and 7.
     */
    private static Intent deepLink(int which) {
        return new Intent(App.getInstance(), ProductActivity.class).putExtra("com.renvevan.tpm.extra.WHICH_FRAGMENT", which);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Polls for a showing dialog with a notice view and returns it, or fails after millis.
     */
    private static Dialog upgradeDialog(long millis) {
        Dialog[] found = new Dialog[1];
        AppDriver.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The assignment inside the condition records the dialog; it only runs once d is known
            // non-null, so the condition's result is unchanged.
            return d != null && d.isShowing() && d.findViewById(R.id.tv_notice) != null && (found[0] = d) != null;
        }, millis);
        if (found[0] == null) {
            throw new AssertionError("no update offer shown");
        }
        return found[0];
    }

    /** How many update offers have been shown. */
    private static int offers() {
        // Every dialog shown during the test is counted, so callers compare against a count taken
        // earlier.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += d.findViewById(R.id.tv_notice) != null ? 1 : 0;
        }
        return n;
    }

    private static View tab(Activity product, int index) {
        return ((ViewGroup) product.findViewById(R.id.frame_tab_bar)).getChildAt(index);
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
}
