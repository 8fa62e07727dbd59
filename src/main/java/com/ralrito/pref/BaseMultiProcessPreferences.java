package com.ralrito.pref;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralrito.util.Util;

import net.grandcentrix.tray.TrayModulePreferences;

/**
 * A Tray module, so the sync and UI processes see the same values. Objects are kept as Gson JSON
 * text; getString decodes a stored JSON string, getRawString returns the text as stored.
 */
public class BaseMultiProcessPreferences extends TrayModulePreferences {

    private static final int VERSION = 1;
    private final Gson mGson = new Gson();

    public BaseMultiProcessPreferences(Context context, String module) {
        super(context, module, VERSION);
    }

    public void putObject(String key, Object value) {
        put(key, mGson.toJson(value));
    }

    public String getRawString(String key, String defValue) {
        return super.getString(key, defValue);
    }

    @Override
    public String getString(String key, String defValue) {
        String value = super.getString(key, defValue);
        if (value != null && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            try {
                return mGson.fromJson(value, String.class);
            } catch (JsonParseException e) {
                return Util.trimQuotes(value);
            }
        }
        return value;
    }
}
