/*
 * Stand-in for the usage-statistics SDK's StatConfig (no registry serves the SDK). It only keeps
 * whether the app turned the service on.
 */
package com.tencent.stat;

public class StatConfig {
    private static boolean statServiceEnabled;

    public static void setDebugEnable(boolean enable) {
    }

    public static void setEnableStatService(boolean enable) {
        statServiceEnabled = enable;
    }

    public static boolean isEnableStatService() {
        return statServiceEnabled;
    }
}
