/*
 * Maps numeric comparisons to the app's gain and loss colors, parses "0x"-prefixed hex strings
 * into opaque color ints, and wraps text in a foreground color span. The color constants are read
 * through UiHelper once, when the class is first loaded. Every comparison method returns one of
 * those constants or a caller-supplied default.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.renvevan.tpm.R;

public class ColorUtils {
    public static final int gainColor = UiHelper.getColor(R.color.gain_color);
    public static final int lossColor = UiHelper.getColor(R.color.loss_color);
    public static final int titleColor = UiHelper.getColor(R.color.text_color_title);
    public static final int lineColor = UiHelper.getColor(R.color.color_cccccc);
    public static final int textColor = UiHelper.getColor(R.color.text_color_normal);
    public static final int orangeColor = UiHelper.getColor(R.color.color_ff7814);
    public static final int blueColor = UiHelper.getColor(R.color.color_508cee);
    public static final int transparentColor = UiHelper.getColor(R.color.transparent);

    /**
     * A non-negative change, zero included, gets gainColor. Only a value below zero gets
     * lossColor.
     */
    public static int colorForChange(double d) {
        return colorForCompare(d, 0.0d);
    }

    public static int colorForCompare(double d0, double d1) {
        int color;

        // Ties go to gainColor. A NaN on either side fails the test and gets lossColor.
        if (d0 >= d1) {
            color = gainColor;
        } else {
            color = lossColor;
        }
        return color;
    }

    /**
     * Unlike colorForCompare, equal values return defaultValue, and so does a NaN on either side.
     */
    public static int colorForCompareOr(double d1, double d2, int defaultValue) {
        int color = defaultValue;
        if (d1 > d2) {
            color = gainColor;
        } else if (d1 < d2) {
            color = lossColor;
        }
        return color;
    }

    public static int parseColor(String hexColor) {
        int color = 0;

        if (!StringUtils.isBlank(hexColor) && hexColor.startsWith("0x")) {
            try {
                // Swapping "0x" for "#ff" forces full alpha, so "0x508cee" becomes "#ff508cee". A
                // string without the prefix, or one that Color.parseColor rejects, returns 0.
                hexColor = "#ff" + hexColor.substring(2);
                color = Color.parseColor(hexColor);
            } catch (IllegalArgumentException e) {
            }
        }
        return color;
    }

    public static CharSequence colorSpan(CharSequence on, int start, int end, int color) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        SpannableString ss = new SpannableString(on);
        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static int colorForCompareGray(double upDown, double totalUpDown) {
        return colorForCompareOr(upDown, totalUpDown, lineColor);
    }

}
