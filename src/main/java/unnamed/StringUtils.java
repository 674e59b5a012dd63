/*
 * String helpers for safe integer parsing, joining and blank checks, plus regex validators for
 * phone numbers, alphanumeric codes, Chinese names and 18-character ID numbers.
 */
package unnamed;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    public static int toIntSafe(String s) {
        int n = 0;

        try {
            // Null, blank, non-numeric and out-of-range input all throw NumberFormatException and
            // return 0. A real 0 therefore cannot be told apart from a failure.
            n = Integer.parseInt(s);
        } catch (NumberFormatException e) {
        }

        return n;
    }

    public static String join(String sep, List<String> list) {
        StringBuffer sb = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // The separator goes only between elements, so ["a","b","c"] joined with "," gives
            // "a,b,c". An empty list gives "".
            if (i == size - 1) {
                sb.append(list.get(i));
            } else {
                sb.append(list.get(i)).append(sep);
            }
        }
        return new String(sb);
    }

    public static String join(String sep, String[] strs) {
        StringBuffer sb = new StringBuffer();
        int len = strs.length;
        for (int i = 0; i < len; i++) {
            if (i == len - 1) {
                sb.append(strs[i]);
            } else {
                sb.append(strs[i]).append(sep);
            }
        }
        return new String(sb);
    }

    public static boolean isBlank(String string) {
        // Whitespace-only strings count as blank. trim removes characters up to and including
        // U+0020.
        if ((string == null) || (string.trim().length() == 0))
            return true;
        return false;
    }

    public static boolean isPhoneNumber(String number) {
        if (number == null) {
            return false;
        }
        // matches requires the whole string to match, so this accepts exactly 11 ASCII digits
        // starting with 1.
        return number.matches("^1[0-9]{10}");
    }

    public static boolean isAlnum4(String text) {
        if (text == null)
            return false;
        return text.matches("[a-zA-Z0-9]{4}");
    }


    public static boolean isAlnum6To18(String text) {
        if (text == null)
            return false;
        return text.matches("[a-zA-Z0-9]{6,18}");
    }

    public static boolean isChineseName(String name) {
        if (name == null)
            return false;

        // Two to six characters, each in the range U+4E00 to U+9FA5. The anchors make find behave
        // as a whole-string match.
        String ZH_PATTERN = "^[\u4e00-\u9fa5]{2,6}$";
        Pattern p = Pattern.compile(ZH_PATTERN);
        Matcher m = p.matcher(name);
        return m.find();
    }

    public static boolean containsChinese(String value) {
        if (value == null)
            return false;

        // True if the trimmed value holds at least one character in the range U+4E00 to U+9FBF.
        Pattern p = Pattern.compile("[\\u4E00-\\u9FBF]+");
        Matcher m = p.matcher(value.trim());
        return m.find();
    }

    public static boolean isAlnum6(String input) {
        if (input == null)
            return false;

        return input.matches("[a-zA-Z0-9]{6}");
    }

    public static boolean isDigits(String input) {

        // Accepts one or more ASCII digits and nothing else. The empty string returns false.
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(input);

        return m.matches();
    }

    public static boolean isIdCard(String text) {
        if (text == null)
            return false;

        // Exactly 18 characters: 17 digits followed by a final digit or an uppercase X. In Java,
        // \d matches only ASCII digits by default.
        Pattern p = Pattern.compile("^(\\d{17})([0-9]|X)$");
        Matcher m = p.matcher(text);
        return m.find();
    }

    /**
     * 转义String
     */
    public static String encodeText(String text) {
        return TextEncoder.encode(text);
    }

    public static String nullToEmpty(String text) {
        if (text == null) {
            return "";
        }
        return text;
    }

}
