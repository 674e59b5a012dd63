/*
 * Robolectric checks of the quota application screens, driven through MineSettingsJobsTest's
 * helpers and AppDriver against BackendServer. The first test types amounts into a funding quota
 * form built for option 1. It checks that out-of-range amounts only raise a message on submit, and
 * that the bounds themselves go through. The second test walks a risk evaluation and a funding
 * quota form. It shows the submit button is enabled only once every template's input is valid:
 * answers, ticked boxes, a chosen option and a well-formed ID number. qualLetters counts the
 * applications the backend holds, so each test proves whether anything was sent.
 */
package com.renvevan.tpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renvevan.tpm.activity.mine.UserQuotaTempActivity;
import com.renvevan.tpm.ui.quota.AbsQuotaTemp;
import com.renvevan.tpm.ui.quota.QuotaTempType2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The rules the settings, pot account, quota and web screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsRulesTest {

    @Test
    public void quotaAmountsOutsideTheChosenOptionRangeShowTheMessageAndSendNothing() throws Exception {
        // A new user has no applications yet, so qualLetters below starts at zero for this test
        // alone.
        AppDriver.newUser("abc123");
        // filled prepares a type 1 form with option 1 and fills its templates with 300000, which
        // is inside the range, so only the two fields changed below decide each case.
        Activity quota = MineSettingsJobsTest.filled(1, "300000");
        EditText fund = quota.findViewById(R.id.et_type_3_fund);
        EditText assets = quota.findViewById(R.id.et_type_6_input);
        View commit = quota.findViewById(R.id.btn_next_step);
        // option 1 allows 100000..500000, for the amount and for the assets checked against it
        String[][] outside = {{"99999", "300000"}, {"300000", "500001"}, {"500001", "99999"},
                {"3000000000", "300000"}, {"300000", "3000000000"}};
        // Each pair has at least one value out of range: 99999 is one below the minimum, 500001 is
        // one above the maximum, and 3000000000 is past the largest int (2147483647), which covers
        // the overflowing case.
        for (String[] amounts : outside) {
            fund.setText(amounts[0]);
            assets.setText(amounts[1]);
            // The button stays enabled for out-of-range text, so the range is enforced when the
            // button is clicked, not by the enabled state.
            assertTrue(commit.isEnabled());
            commit.performClick();
            AppDriver.run(500);
            // The pair goes into the assertion message so a failure names the case. reset clears
            // the latest toast, so the next pass cannot match the toast left by this one.
            assertEquals(amounts[0] + "/" + amounts[1], "输入的数值超出允许范围", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Still zero after all five clicks: none of the rejected submissions reached the backend.
        assertEquals(0, MineSettingsJobsTest.qualLetters());
        // The bounds 100000 and 500000 are accepted, so the range check is inclusive at both ends.
        fund.setText("100000");
        assets.setText("500000");
        commit.performClick();
        assertTrue(AppDriver.until(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, MineSettingsJobsTest.qualLetters());
    }

    @Test
    public void quotaSubmitStaysOffUntilEveryTemplateIsValid() throws Exception {
        AppDriver.newUser("abc123");
        // risk evaluation: a wrong answer, then a box left unticked
        Activity risk = MineSettingsJobsTest.filled(2, "", "1", "2");
        View commit = risk.findViewById(R.id.btn_next_step);
        assertFalse(commit.isEnabled());
        List<AbsQuotaTemp> temps = MineSettingsJobsTest.views(risk.findViewById(R.id.container), AbsQuotaTemp.class);
        // Choosing answer 3 on the first template is enough to enable submit, which shows that
        // answer was the only invalid input.
        MineSettingsJobsTest.radio(temps.get(0), "3").performClick();
        assertTrue(commit.isEnabled());
        QuotaTempType2 boxes = (QuotaTempType2) temps.get(2);
        // Clicking the second box flips it, so one required box is now clear and submit turns off
        // again.
        MineSettingsJobsTest.views(boxes, CheckBox.class).get(1).performClick();
        assertFalse(commit.isEnabled());
        // getVal lists the ticked boxes as 1-based index and value pairs joined by "|". With only
        // the first box ticked it reads "1:1", and with both ticked it reads "1:1|2:1".
        assertEquals("1:1", boxes.getVal());
        MineSettingsJobsTest.views(boxes, CheckBox.class).get(1).performClick();
        assertEquals("1:1|2:1", boxes.getVal());
        // funding quota: the amount typed before its option is chosen
        Activity quota = AppDriver.start(MineSettingsJobsTest.intent(UserQuotaTempActivity.class)
                .putExtra("com.renvevan.tpm.extra.TYPE", 1));
        ViewGroup container = quota.findViewById(R.id.container);
        // The templates are added to the container after the screen starts, so the loop waits for
        // the first child before looking for them.
        AppDriver.until(() -> container.getChildCount() > 0, 10000);
        for (AbsQuotaTemp temp : MineSettingsJobsTest.views(container, AbsQuotaTemp.class)) {
            if (temp.getType() == 3) {
                ((EditText) temp.findViewById(R.id.et_type_3_fund)).setText("300000");
            } else {
                MineSettingsJobsTest.fill(quota, temp, "300000");
            }
        }
        // The amount is already typed, but no option is chosen, so the form stays invalid.
        assertFalse(quota.findViewById(R.id.btn_next_step).isEnabled());
        // Clicking option 1 afterwards enables submit, so an amount typed before its option is
        // checked again once the option is chosen.
        MineSettingsJobsTest.radio(container, "1").performClick();
        assertTrue(quota.findViewById(R.id.btn_next_step).isEnabled());
        // then an ID number with a lowercase x, then 17 digits
        EditText id = quota.findViewById(R.id.et_type_4_idcard);
        // Both values keep submit off: an 18-character number ending in a lowercase x, and a
        // 17-digit number one character short.
        for (String bad : new String[]{"11010519491231002x", "11010519491231002"}) {
            id.setText(bad);
            assertFalse(bad, quota.findViewById(R.id.btn_next_step).isEnabled());
        }
        // Nothing is submitted in this test, so the count stays zero.
        assertEquals(0, MineSettingsJobsTest.qualLetters());
    }
}
