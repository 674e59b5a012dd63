/*
 * Converts between date strings and epoch times using SimpleDateFormat in the default locale and
 * time zone. Parsing returns milliseconds, or 0 on failure. Formatting accepts seconds or
 * milliseconds and turns 0 into an empty string, so a failed parse formats as blank.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static long parseTime(String dateTime) {
        return parseTime(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    public static long parseTime(String dateTime, String pattern) {
        // A fresh formatter on each call means no instance is shared between threads, which
        // SimpleDateFormat does not support.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // This stays 0 when the text does not match the pattern.
        long time = 0;
        try {
            Date date = format.parse(dateTime);
            time = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static String formatTime(long time) {
        return formatTime(time, "HH:mm");
    }

    public static String formatTime(long time, String pattern) {
        String result;
        // 0 is the no-time marker and gives an empty string rather than the epoch date.
        if (time == 0) {
            result = "";
        } else {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
            // Values below 10^12 are taken as seconds, so 1500000000 becomes 1500000000000 ms. A
            // millisecond value such as 1500000000000 passes through unchanged.
            date.setTime(time < 1000000000000L ? time * 1000 : time);
            result = sdf.format(date);
        }

        return result;
    }

    public static String formatTimeSeconds(long time) {
        return formatTime(time, "HH:mm:ss");
    }

    public static String formatMonthDay(long time) {
        return formatTime(time, "MM-dd");
    }

    public static String formatMonthDayTime(long time) {
        return formatTime(time, "MM-dd HH:mm");
    }

    public static String formatMonthDayTimeSeconds(long time) {
        return formatTime(time, "MM-dd HH:mm:ss");
    }

    public static String formatDateTime(long time) {
        return formatTime(time, "yyyy-MM-dd HH:mm");
    }

    public static String formatDate(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

}
