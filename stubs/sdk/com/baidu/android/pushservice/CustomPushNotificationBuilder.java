/*
 * Stand-in for the push SDK's notification builder (no registry serves the SDK): it holds the
 * layout, ids and flags the app gives it.
 */
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {
    public final int layoutId;
    public final int iconId;
    public final int titleId;
    public final int textId;
    public int flags;
    public int defaults;
    public int statusbarIcon;
    public int layoutDrawable;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int flags) {
        this.flags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        this.statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        this.layoutDrawable = drawable;
    }
}
