/*
 * Central preferences object for account and app state in the "ProductPrefs" file, and the way to
 * reach the sibling DataCachePrefs, InterfacePrefs and per-user UserPrefs. Constructing it also
 * creates the two sibling singletons and makes sure a persistent device id exists. Login state is
 * the stored uid: setUid marks a login, while logout clears the per-user data and the session
 * fields in one commit. selectFund and tempCache live in memory, and selectFund reaches storage
 * only through saveSelectFund.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ProductPrefs extends PrefsHelper {
    private static ProductPrefs instance;

    private DataCachePrefs dataCachePrefs;
    private InterfacePrefs interfacePrefs;
    private int selectFund;
    private Map<String, Object> tempCache = new HashMap<String, Object>();

    public static ProductPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new ProductPrefs(context);
        }
        return instance;
    }

    public void setSelectFund(int selectFund) {
        this.selectFund = selectFund;
    }

    public void saveRid(long rid) {
        this.putLong("rid", rid);
        this.commit();
    }

    public void saveUserInfo(UserInfoResponse res) {
        this.putObject("user_info", res);
        this.commit();
    }

    public void saveSessionId(String sessionId) {
        this.putString("session_id", sessionId);
        this.commit();
    }

    public String getUUID() {
        return this.getString("open_udid", "");
    }

    public void saveUid(long uid) {
        this.putLong("uid", uid);
        this.commit();
    }

    public void saveLastIgnoredVersion(String version) {
        this.putString("last_ignored_version", version);
        this.commit();
    }

    public long getRid() {
        return this.getLong("rid", 0l);
    }

    /**
     * Unlike saveUid, this also clears the need-verify flag in InterfacePrefs and reports the
     * login to TalkingDataUtil with the uid as a string.
     */
    public void setUid(long uid) {
        this.putLong("uid", uid);
        this.commit();
        interfacePrefs.clearNeedVerify();

        TalkingDataUtil.login(Long.toString(uid));
    }

    public void saveStockListVersion(String version) {
        this.putString("stock_list_version", version);
        this.commit();
    }

    public String getSessionId() {
        return this.getString("session_id", "");
    }

    public long getUid() {
        return this.getLong("uid", 0l);
    }

    /**
     * Any positive uid counts as logged in. logout writes 0, the same value getUid returns when
     * nothing was saved.
     */
    public boolean isLoggedIn() {
        return this.getUid() > 0;
    }

    public UserInfoResponse getUserInfo() {
        return this.getObject("user_info", UserInfoResponse.class);
    }

    public String getLastIgnoredVersion() {
        return this.getString("last_ignored_version", "");
    }

    public String getStockListVersion() {
        return this.getString("stock_list_version", "0");
    }

    /**
     * Overwrites the in-memory selectFund with the stored value (0 if never saved), discarding any
     * setSelectFund change that was not yet saved.
     */
    public int loadSelectFund() {
        this.selectFund = this.getInt("select_fund", 0);
        return this.selectFund;
    }

    public void saveSelectFund() {
        this.putInt("select_fund", this.selectFund);
        this.commit();
    }

    public UserPrefs getUserPrefs() {
        return UserPrefs.getInstance(this.context, getUid());
    }

    public DataCachePrefs getDataCachePrefs() {
        return dataCachePrefs;
    }

    public InterfacePrefs getInterfacePrefs() {
        return interfacePrefs;
    }

    public Map<String, Object> getTempCache() {
        return tempCache;
    }

    public void logout() {
        // Must run before uid is zeroed, because getUserPrefs picks the instance by the current
        // uid.
        this.getUserPrefs().clearAll();
        // With batchMode set, the four saves below only queue writes, and the commit after
        // clearing the flag writes them together. saveUserInfo(null) stores an empty string.
        batchMode = true;
        this.saveSessionId("");
        this.saveRid(0);
        this.saveUid(0);
        this.saveUserInfo(null);
        batchMode = false;
        this.commit();
    }

    private ProductPrefs(Context context) {
        super(context, "ProductPrefs");

        dataCachePrefs = DataCachePrefs.getInstance(context);
        interfacePrefs = InterfacePrefs.getInstance(context);

        ensureOpenUdid();
    }

    // Creates the persistent device id once, from the device id and a random UUID.
    private void ensureOpenUdid() {
        String tmp = getUUID();
        if (StringUtils.isBlank(tmp)) {
            tmp = readDeviceId();
            tmp += UUID.randomUUID().toString();
            tmp = Md5Util.md5(tmp);
            this.putString("open_udid", tmp);
            this.commit();
        }
    }

    /**
     * Returns null when the telephony service is unavailable, and an empty string when it reports
     * no device id.
     */
    private String readDeviceId() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        if (tm != null) {
            deviceId = tm.getDeviceId();
            if (deviceId == null) {
                deviceId = "";
            }
        }
        return deviceId;
    }
}
