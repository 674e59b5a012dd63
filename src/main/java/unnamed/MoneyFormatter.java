/*
 * Formats doubles as fixed-decimal, signed, percent and thousands-grouped strings using
 * java.text.DecimalFormat, and can append the money symbol or percent unit from string resources.
 * DecimalFormat rounds half-even and uses the default locale's symbols.
 */
package unnamed;

import com.renvevan.tpm.R;

import java.text.DecimalFormat;

public class MoneyFormatter {
    public static String formatMoney(double value) {
        return formatWith("0.00", value);
    }

    public static String withMoneySymbol(String s) {
        return UiHelper.getResString(R.string.money_symbol) + s;
    }

    public static String formatWith(String format, double value) {
        DecimalFormat df = new DecimalFormat(format);
        return df.format(value);
    }

    public static String formatInteger(double value) {
        return formatWith("0", value);
    }

    public static String formatOneDecimal(double value) {
        return formatWith("0.0", value);
    }

    public static String formatSigned(double value) {
        // Zero gets "+". The sign is added by hand because the absolute value is what gets
        // formatted, so -1.5 gives "-1.50".
        String prefix = value >= 0 ? "+" : "-";
        return prefix + formatMoney(Math.abs(value));
    }

    public static String formatPercent(double value) {
        // Expects a fraction, so 0.1234 becomes "12.34" followed by the percent unit.
        value *= 100.0;
        return formatMoney(value) + UiHelper.getResString(R.string.percent_unit);
    }

    public static String formatPercentInteger(double value) {
        value *= 100.0;
        return formatInteger(value) + UiHelper.getResString(R.string.percent_unit);
    }

    public static String formatSignedPercent(double value) {
        String prefix = value >= 0 ? "+" : "-";
        return prefix + formatMoney(Math.abs(value * 100.0))
                + UiHelper.getResString(R.string.percent_unit);
    }

    public static String formatThousands(double value) {
        // For example, 1234567.891 gives "1,234,567.89" with the default separators.
        return formatWith("###,##0.00", value);
    }
}
