/*
 * Configures the Tencent statistics SDK and its crash reporting, and forwards activity resume and
 * pause events to it, in non-debug builds only. The SDK's debug flag always mirrors App.isDebug.
 */
package unnamed;

import android.content.Context;

import com.renvevan.tpm.App;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatService;

public class StatUtils {
    public static void initStats(Context ctx) {
        StatConfig.setDebugEnable(App.getInstance().isDebug());
        if (!App.getInstance().isDebug()) {
            StatConfig.setEnableStatService(true);
            // Turns on crash capture for both Java and native (JNI) crashes, with instant
            // reporting enabled.
            StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(ctx);
            crashReporter.setEnableInstantReporting(true);
            crashReporter.setJavaCrashHandlerStatus(true);
            crashReporter.setJniNativeCrashStatus(true);
        }
    }

    public static void onResume(Context context) {
        if (!App.getInstance().isDebug()) {
            StatService.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (!App.getInstance().isDebug()) {
            StatService.onPause(context);
        }
    }
}
