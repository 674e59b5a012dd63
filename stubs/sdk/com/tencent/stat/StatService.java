/*
 * Stand-in for the usage-statistics SDK's StatService (no registry serves the SDK). It counts the
 * screen sessions the app opens and closes instead of sending them anywhere.
 */
package com.tencent.stat;

import android.content.Context;

public class StatService {
    private static int resumed;
    private static int paused;

    public static synchronized void onResume(Context context) {
        resumed++;
    }

    public static synchronized void onPause(Context context) {
        paused++;
    }

    public static synchronized int getResumeCount() {
        return resumed;
    }

    public static synchronized int getPauseCount() {
        return paused;
    }
}
