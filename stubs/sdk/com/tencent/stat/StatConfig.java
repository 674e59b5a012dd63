/*
 * Stand-in for the usage-statistics SDK's StatConfig (no registry serves the SDK). It only keeps the
 * settings the app hands it.
 */
package com.tencent.stat;

public class StatConfig {
    private static boolean debugEnable;
    private static boolean statServiceEnabled;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setEnableStatService(boolean enable) {
        statServiceEnabled = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static boolean isEnableStatService() {
        return statServiceEnabled;
    }
}
