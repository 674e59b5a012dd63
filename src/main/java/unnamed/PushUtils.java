/*
 * Starts the Baidu push service with the application context. It then registers a custom
 * notification layout, looked up by resource name, as notification builder 1.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;

public class PushUtils {

    /**
     * 初始化百度推送服务
     */
    public static void initPush(Context context) {

        // Push: 通过代码的方式启动服务
        PushManager.startWork(context.getApplicationContext(),
                0, "YOUR_BAIDU_PUSH_API_KEY");

        // Push: 设置自定义的通知样式
        Resources resource = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 for any name not found in this package, so a missing layout or
        // view id is not detected here.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout", packageName),
                resource.getIdentifier("notification_icon", "id", packageName),
                resource.getIdentifier("notification_title", "id", packageName),
                resource.getIdentifier("notification_text", "id", packageName));
        // Notifications built this way are removed when tapped and vibrate by default.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        // The application's own icon is used as the status bar icon.
        cBuilder.setStatusbarIcon(context.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", packageName));
        // 通知栏样式ID为1
        PushManager.setNotificationBuilder(context, 1, cBuilder);
    }
}
