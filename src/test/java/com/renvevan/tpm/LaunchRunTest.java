/*
 * Starts the app as the launcher does and checks that it lands on the product screen with four
 * bottom tabs, printing the reached screen's texts along the way.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvevan.tpm.activity.ProductActivity;
import com.renvevan.tpm.ui.CTabBarBottom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: App, then LaunchActivity from the launcher, which goes on to ProductActivity with its
 * four tabs. Run alone it prints each screen the app reaches with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchRunTest {
    @Test
    public void startReachesProductPageWithFourTabs() {
        Activity product = AppDriver.launch();
        // The printout does not decide the result; the two assertions after it do.
        AppDriver.print(product);
        assertTrue(product instanceof ProductActivity);
        CTabBarBottom tabs = product.findViewById(R.id.frame_tab_bar);
        assertEquals(4, tabs.getChildCount());
    }
}
