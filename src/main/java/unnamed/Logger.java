/*
 * Thin static wrappers over android.util.Log with a tag. d and debug both log at debug level, log
 * writes at verbose level, and both exception overloads log the message with its stack trace.
 */
package unnamed;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, Exception e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Exception e) {
        Log.e(tag, e.getMessage(), e);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
