/*
 * Stand-in for the usage-statistics SDK's StatService (no registry serves the SDK). It counts the
 * screen sessions the app opens instead of sending them anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {
    private static int resumed;

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
    }

    public static synchronized int getResumeCount() {
        return resumed;
    }
}
