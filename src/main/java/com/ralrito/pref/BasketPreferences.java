/*
 * Persists the basket as a map from string keys to doubles under a single key in its own
 * preferences file. Writes go through putObject, and reads parse the string under the same key
 * back into a map with Gson.
 */
package com.ralrito.pref;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class BasketPreferences extends BasePreferences {

    public static final String BASKET_PREFERENCES_NAME = "key.basket_preferences";
    public static final String KEY_BASKET = "key.basket";

    public BasketPreferences(Context context) {
        super(context, BASKET_PREFERENCES_NAME, true);
    }

    public void putBasket(Map<String, Double> map) {
        putObject(KEY_BASKET, map);
    }

    public Map<String, Double> getBasket() {
        // The anonymous TypeToken subclass captures the generic type Map<String, Double>, which a
        // class literal cannot express, so Gson can build a map with the right types.
        Type type = new TypeToken<Map<String, Double>>() {
        }.getType();

        Map<String, Double> map = null;
        String storedRaw = getString(KEY_BASKET, null);
        // A missing or empty stored string gives null, not an empty map, so callers must handle
        // null.
        if (!TextUtils.isEmpty(storedRaw)) {
            map = new Gson().fromJson(storedRaw, type);
        }
        return map;
    }
}
