/*
 * Wraps one private SharedPreferences file for the singleton subclasses. Typed getters read the
 * file directly, while putters queue changes into one lazily created Editor. Nothing queued
 * reaches storage until commit runs. While batchMode is true, commit returns early, so a subclass
 * can group several saves and write them with one commit after clearing the flag. Objects are
 * stored as JSON strings through Gson.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.Serializable;

public class PrefsHelper {
    protected Context context;
    protected boolean batchMode = false;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    protected PrefsHelper(Context context, String fileName) {
        this.prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        this.context = context;
    }

    private void ensureEditor() {
        if (editor == null)
            editor = prefs.edit();
    }

    protected int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    protected long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    /**
     * Returns null for a missing key, for a blank string (what putObject writes for null), or for
     * JSON that Gson rejects with either caught exception, so callers must check for null.
     */
    protected <T> T getObject(String key, Class<T> clazz) {
        T result = null;
        String json = this.getString(key, null);
        if (!StringUtils.isBlank(json)) {
            try {
                result = new Gson().fromJson(json, clazz);
            } catch (JsonParseException | NumberFormatException e) {
            }
        }
        return result;
    }

    protected String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    protected void commit() {
        if (batchMode) {
            return;
        }
        // A null editor means no put call has happened yet, so there is nothing to write.
        if (this.editor != null) {
            this.editor.commit();
        }
    }

    protected void putObject(String key, Serializable value) {
        if (value == null) {
            this.putString(key, "");
        } else {
            String output = new Gson().toJson(value);
            this.putString(key, output);
        }
    }

    protected boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    protected void putInt(String key, int value) {
        ensureEditor();
        this.editor.putInt(key, value);
    }

    protected void putLong(String key, long value) {
        ensureEditor();
        this.editor.putLong(key, value);
    }

    protected void putString(String key, String value) {
        ensureEditor();
        this.editor.putString(key, value);
    }

    protected void putBoolean(String key, boolean value) {
        ensureEditor();
        this.editor.putBoolean(key, value);
    }
}
