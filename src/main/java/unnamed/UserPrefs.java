/*
 * Holds per-user counters, reminder timestamps and flags, plus a popup message list kept in
 * memory. getInstance replaces the instance whenever a different userId is requested, but every
 * instance opens the same "UserPrefs" file. Stored values therefore carry across users unless
 * clearAll runs, while the message list is lost with the replaced instance.
 */
package unnamed;

import android.content.Context;

public class UserPrefs extends PrefsHelper {
    private static UserPrefs instance;

    private long userId;
    private PopupMessageMode messageList;

    public static UserPrefs getInstance(Context context, long userId) {
        if (instance == null || instance.userId != userId) {
            instance = new UserPrefs(context, userId);
        }
        return instance;
    }

    public long getSystemMsg() {
        return this.getLong("system_msg", 0);
    }

    public void ignoreRiskNotice() {
        this.putBoolean("ignore_risk_notice", true);
        this.commit();
    }

    public boolean isRiskNoticeIgnored() {
        return this.getBoolean("ignore_risk_notice", false);
    }

    /**
     * True when the reminder was never marked (0) or when the last mark is more than 7 days old,
     * which is 604,800,000 ms. A negative stored value gives false.
     */
    public boolean needAuthInform() {
        long tmp = this.getLong("auth_inform", 0);
        return tmp == 0 || tmp > 0 && (System.currentTimeMillis() - tmp) > 7 * 24 * 60 * 60 * 1000l;
    }

    public void markAuthInform() {
        this.putLong("auth_inform", System.currentTimeMillis());
        this.commit();
    }

    /**
     * Same rule with one day, which is 86,400,000 ms.
     */
    public boolean needShowAuthC() {
        long tmp = this.getLong("show_auth_c", 0);
        return tmp == 0 || tmp > 0 && (System.currentTimeMillis() - tmp) > 1 * 24 * 60 * 60 * 1000l;
    }

    public void markShowAuthC() {
        this.putLong("show_auth_c", System.currentTimeMillis());
        this.commit();
    }

    /**
     * Returns true at most once per DateUtil.formatDate string of the current time, and records
     * that string when it does, so later calls with the same string return false.
     */
    public boolean shouldShowActivePot() {
        String flag = this.getString("show_active_pot", "");
        String nowDate = DateUtil.formatDate(System.currentTimeMillis());
        if (flag == null || !flag.equals(nowDate)) {
            this.putString("show_active_pot", nowDate);
            this.commit();
            return true;
        }
        return false;
    }

    public void clearAll() {
        // The seven writes are queued under batchMode and written by the single commit at the end.
        // The zeroed timestamps make both reminder checks true again.
        this.batchMode = true;
        this.putLong("mine_msg", 0);
        this.putLong("notice_msg", 0);
        this.putLong("system_msg", 0);
        this.putLong("auth_inform", 0);
        this.putLong("show_auth_c", 0);
        this.putBoolean("ignore_risk_notice", false);
        this.putString("show_active_pot", "");
        this.batchMode = false;
        this.messageList = null;
        this.commit();
    }

    private UserPrefs(Context context, long userId) {
        super(context, "UserPrefs");
        this.userId = userId;
    }

    public void setMineMsg(long mineMsg) {
        this.putLong("mine_msg", mineMsg);
        this.commit();
    }

    public synchronized void removeMessage(int id) {
        if (this.messageList != null && !AppUtil.isEmpty(this.messageList.res_data)) {
            for (PopupMessageMode.PopupMessageItem item : this.messageList.res_data) {
                if (item.id == id) {
                    // The break right after remove ends the for-each loop before its iterator can
                    // throw ConcurrentModificationException, so only the first item with that id
                    // is removed.
                    this.messageList.res_data.remove(item);
                    break;
                }
            }
        }
    }

    public long getMineMsg() {
        return this.getLong("mine_msg", 0);
    }

    public void setNoticeMsg(long noticeMsg) {
        this.putLong("notice_msg", noticeMsg);
        this.commit();
    }

    public void setSystemMsg(long systemMsg) {
        this.putLong("system_msg", systemMsg);
        this.commit();
    }

    public synchronized void setMessageList(PopupMessageMode messageList) {
        this.messageList = messageList;
    }

    public synchronized PopupMessageMode getMessageList() {
        return this.messageList;
    }
}
