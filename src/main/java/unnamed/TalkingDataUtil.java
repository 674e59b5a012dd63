/*
 * Forwards app start, user registration and login to the TalkingData CPA tracking library, and
 * skips every call when the app config is in debug mode.
 */
package unnamed;

import android.content.Context;

import com.renvevan.tpm.App;
import com.tendcloud.appcpa.TalkingDataAppCpa;

public class TalkingDataUtil {
    public static void init(Context context) {
        if (!App.getConfig().isDebugMode()) {
            // The app id and the channel id both come from the same app config.
            TalkingDataAppCpa.init(context, App.getConfig().getTalkingDataAppId(), App.getConfig().getChannelId());
        }
    }

    public static void register(String userId) {
        if (!App.getConfig().isDebugMode()) {
            TalkingDataAppCpa.onRegister(userId);
        }
    }

    public static void login(String userId) {
        if (!App.getConfig().isDebugMode()) {
            TalkingDataAppCpa.onLogin(userId);
        }
    }
}
