/*
 * Application subclass that keeps static handles to itself, a main-thread Handler, and the Config
 * and DeviceManager objects, so any class can reach preferences, the trade store and the UI thread
 * through static calls. onCreate sets instance and handler before anything else, so the static
 * accessors that use them need onCreate to have run first. ProductPrefs and TradeStore are fetched
 * from their own getInstance on each call, with this Application as context.
 */
package com.renvevan.tpm;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import unnamed.ProductPrefs;
import unnamed.StatUtils;
import unnamed.TalkingDataUtil;
import unnamed.TradeStore;
import unnamed.UiHelper;

public class App extends Application {
    /**
     * Set in onCreate and null before it, so getProductPrefs and getTradeStore called earlier pass
     * null as the context.
     */
    private static App instance;
    private static Handler handler;
    private static Config config = new Config();
    private static DeviceManager deviceManager = new DeviceManager();

    private NoticeManager noticeManager = new NoticeManager();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Bound to the main looper, so runOnUiThread and postDelayed run their Runnables on the UI
        // thread whatever thread posts them.
        handler = new Handler(Looper.getMainLooper());
        UiHelper.init(this);
        StatUtils.initStats(this);
        TalkingDataUtil.init(this);
        // The tips bar flag lives in memory only; each process starts with the bar allowed.
        getProductPrefs().getInterfacePrefs().allowTipsBar();
    }

    public static App getInstance() {
        return instance;
    }

    public static ProductPrefs getProductPrefs() {
        return ProductPrefs.getInstance(instance);
    }

    public static TradeStore getTradeStore() {
        return TradeStore.getInstance(instance);
    }

    public static void runOnUiThread(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static Config getConfig() {
        return config;
    }

    public static DeviceManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * Reads the versionName of this app's own package and returns an empty string if the package
     * manager cannot find it.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public boolean isDebug() {
        return config.isDebugMode();
    }

    public NoticeManager getNoticeManager() {
        return noticeManager;
    }

    public static class Config {
        public boolean isDebugMode() {
            return false;
        }

        public String getTalkingDataAppId() {
            return "YOUR_TALKINGDATA_APP_ID";
        }

        public String getChannelId() {
            return "default";
        }
    }

    public static class DeviceManager {
        /**
         * The same id the login screens send as UUID, so a captcha image and its check match.
         */
        public String getUuid() {
            return getProductPrefs().getUUID();
        }
    }

    public static class NoticeManager {
        public void onNoticeDismissed() {
        }
    }
}
