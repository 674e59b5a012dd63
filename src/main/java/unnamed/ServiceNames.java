/*
 * Static lookups for the display names of the trading platform, quote, user and web services, each
 * reading a string resource through UiHelper.getResString.
 */
package unnamed;

import com.renvevan.tpm.R;

/**
 * 类描述：获取服务商名字的类
 */
public class ServiceNames {
    /**
     * Shared by every getter, so each name comes from app resources.
     */
    private static String getString(int resId) {
        return UiHelper.getResString(resId);
    }

    /**
     * 交易平台
     */
    public static String getPlatformName() {
        return getString(R.string.service_platform);
    }

    /**
     * 行情服务
     */
    public static String getHqName() {
        return getString(R.string.service_hq);
    }

    /**
     * 用户服务
     */
    public static String getUserName() {
        return getString(R.string.service_user);
    }

    /**
     * 网页服务
     */
    public static String getH5Name() {
        return getString(R.string.service_h5);
    }
}
