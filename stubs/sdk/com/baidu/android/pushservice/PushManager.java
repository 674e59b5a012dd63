/*
 * Stand-in for the push SDK's PushManager (no registry serves the SDK). It keeps the registration
 * and the notification builder the app hands it; no push server is reached.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {
    private static String apiKey;
    private static final Map<Integer, CustomPushNotificationBuilder> BUILDERS = new HashMap<>();

    public static synchronized void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static synchronized void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        BUILDERS.put(id, builder);
    }

    public static synchronized String getApiKey() {
        return apiKey;
    }

    public static synchronized CustomPushNotificationBuilder getNotificationBuilder(int id) {
        return BUILDERS.get(id);
    }
}
