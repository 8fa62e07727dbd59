// Stand-in for Tray's TrayModulePreferences: a versioned preference module shared by all processes of the app.
// Values are kept as strings in one SharedPreferences file per module, re-read on every access and written
// synchronously; each change is announced on TrayContract's content URI.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.accessor.ItemNotFoundException;
import net.grandcentrix.tray.provider.TrayContract;

public abstract class TrayModulePreferences {

    private static final String VERSION_KEY = "__tray_module_version";

    private final Context mContext;
    private final String mModule;
    private final int mVersion;
    private boolean mVersionChecked;

    public TrayModulePreferences(Context context, String module, int version) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mModule = module;
        mVersion = version;
    }

    /** Called once, on the first use of a module that has no stored data yet. */
    protected void onCreate(int initialVersion) {
    }

    /** Called on the first use after the module's version changed. */
    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    @SuppressWarnings("deprecation")
    private SharedPreferences prefs() {
        // Tray itself keeps module data in a database behind a ContentProvider rather than in
        // SharedPreferences.
        SharedPreferences prefs = mContext.getSharedPreferences("tray_" + mModule, Context.MODE_MULTI_PROCESS);
        if (!mVersionChecked) {
            mVersionChecked = true;
            int old = prefs.getInt(VERSION_KEY, 0);
            if (old != mVersion) {
                prefs.edit().putInt(VERSION_KEY, mVersion).commit();
                if (old == 0) onCreate(mVersion); else onUpgrade(old, mVersion);
            }
        }
        return prefs;
    }

    private void changed(SharedPreferences.Editor editor) {
        editor.commit();
        mContext.getContentResolver().notifyChange(
                TrayContract.generateContentUri(mContext).buildUpon().appendPath(mModule).build(), null);
    }

    public void put(String key, String value) {
        changed(prefs().edit().putString(key, value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, float value) {
        put(key, String.valueOf(value));
    }

    public void clear() {
        changed(prefs().edit().clear().putInt(VERSION_KEY, mVersion));
    }

    public String getString(String key) throws ItemNotFoundException {
        String value = prefs().getString(key, null);
        if (value == null) throw new ItemNotFoundException("No value for " + key + " in module " + mModule);
        return value;
    }

    public String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public int getInt(String key, int defaultValue) {
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public long getLong(String key, long defaultValue) {
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public float getFloat(String key, float defaultValue) {
        String value = prefs().getString(key, null);
        return value == null ? defaultValue : Float.parseFloat(value);
    }
}
