/*
 * Keeps interface state in the "interface_prefs" file: search and browse histories as JSON, the
 * last typed phone number, a verify flag and a first-launch marker. Every save writes and commits
 * immediately. The tips-bar flag is the exception: it lives only in the field, so it starts false
 * in each new process.
 */
package unnamed;

import android.content.Context;

public class InterfacePrefs extends PrefsHelper {
    private static InterfacePrefs instance;
    private boolean tipsBarAllowed;

    public static InterfacePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new InterfacePrefs(context);
        }
        return instance;
    }

    public void saveSearchStock(StockHistory stockHistory) {
        this.putObject("search_stock", stockHistory);
        this.commit();
    }

    public void saveLastPhoneInput(String phone) {
        this.putString("last_phone_input", phone);
        this.commit();
    }

    public void saveNeedVerify(boolean flag) {
        this.putBoolean("need_verify", flag);
        this.commit();
    }

    public void allowTipsBar() {
        this.tipsBarAllowed = true;
    }

    /**
     * Read-modify-write: loads the stored history (or an empty one), lets StockHistory.addRecent
     * update it, then writes the whole object back.
     */
    public void saveBrowseStock(String stock) {
        StockHistory stockHistory = this.getBrowseStock();
        stockHistory.addRecent(stock);
        this.putObject("browse_stock", stockHistory);
        this.commit();
    }

    public void setTipsBarAllowed(boolean allowed) {
        this.tipsBarAllowed = allowed;
    }

    public void saveFirstOpenDone() {
        this.putBoolean("first_open_app", true);
        this.commit();
    }

    /**
     * True until saveFirstOpenDone has run.
     */
    public boolean isFirstOpen() {
        return !this.getBoolean("first_open_app", false);
    }

    public boolean isNeedVerify() {
        return this.getBoolean("need_verify", false);
    }

    /**
     * Returns an empty string, not null, when no phone number was saved.
     */
    public String getLastPhoneInput() {
        return this.getString("last_phone_input", "");
    }

    public void clearNeedVerify() {
        this.saveNeedVerify(false);
        this.commit();
    }

    public boolean isTipsBarAllowed() {
        return this.tipsBarAllowed;
    }

    /**
     * Never returns null: a missing or unparsable entry yields a fresh empty StockHistory, which
     * is not stored until a save call writes it.
     */
    public StockHistory getBrowseStock() {
        StockHistory result = this.getObject("browse_stock", StockHistory.class);
        return result == null ? new StockHistory() : result;
    }

    public StockHistory getSearchStock() {
        StockHistory result = this.getObject("search_stock", StockHistory.class);
        return result == null ? new StockHistory() : result;
    }

    private InterfacePrefs(Context context) {
        super(context, "interface_prefs");
    }
}
