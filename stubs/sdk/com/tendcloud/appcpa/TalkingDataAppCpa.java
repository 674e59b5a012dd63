/*
 * Stand-in for the ad-tracking SDK (no registry serves the SDK). It keeps the app id and the last
 * user registered or logged in instead of sending them anywhere.
 */
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {
    private static String appId;
    private static String registeredUser;
    private static String loggedInUser;

    public static synchronized void init(Context context, String id, String channel) {
        appId = id;
    }

    public static synchronized void onRegister(String userId) {
        registeredUser = userId;
    }

    public static synchronized void onLogin(String userId) {
        loggedInUser = userId;
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getRegisteredUser() {
        return registeredUser;
    }

    public static synchronized String getLoggedInUser() {
        return loggedInUser;
    }
}
