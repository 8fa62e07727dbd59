/*
 * Wraps one SharedPreferences file with typed getters and putters; every put goes through apply,
 * which updates the in-memory values at once and writes the file in the background. Objects pass
 * through putString and getString, so they share the key space with plain strings.
 */
package com.ralrito.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One SharedPreferences file. Objects are kept as Gson JSON text.
 */
public class BasePreferences {

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    public BasePreferences(Context context, String fileName) {
        this(context, fileName, false);
    }

    /**
     * @param multiProcess reload the file on open when another process may have written it
     */
    @SuppressWarnings("deprecation")
    public BasePreferences(Context context, String fileName, boolean multiProcess) {
        // Keeps the application context when there is one, so holding this object does not keep an
        // activity alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = context.getSharedPreferences(fileName,
                multiProcess ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    protected Context getContext() {
        return mContext;
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * Gson turns a null value into the text null, which getObject later reads back as null.
     */
    public void putObject(String key, Object value) {
        putString(key, mGson.toJson(value));
    }

    /**
     * Null when nothing is stored under the key.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = getString(key, null);
        // Stored text that does not fit the type makes Gson throw rather than return null.
        return json == null ? null : mGson.fromJson(json, type);
    }

    public void clear() {
        // Removes every key in this file only; other preference files are untouched.
        mPreferences.edit().clear().apply();
    }
}
