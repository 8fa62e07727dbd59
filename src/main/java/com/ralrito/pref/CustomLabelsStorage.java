/*
 * Multi-process store for label strings kept under caller-supplied keys, plus an initialized flag
 * and category translations saved as Gson JSON.
 */
package com.ralrito.pref;

import android.content.Context;

import com.google.gson.Gson;
import com.ralrito.api.response.PickListData;

public class CustomLabelsStorage extends BaseMultiProcessPreferences {

    public static final String KEY_CUSTOM_LABELS = "custom_labels";
    public static final String KEY_INITIALIZED = "key.initialized";
    public static final String KEY_CATEGORY_TRANSLATIONS = "key.category_translations";

    private final Gson gson = new Gson();

    public CustomLabelsStorage(Context context) {
        super(context, KEY_CUSTOM_LABELS);
    }

    public void setAsInitialized() {
        put(KEY_INITIALIZED, true);
    }

    public boolean isInitialized() {
        // Stays false until setAsInitialized has been called.
        return getBoolean(KEY_INITIALIZED, false);
    }

    /**
     * Caller keys share one namespace with the two fixed keys, so a label key equal to either of
     * them would overwrite that entry.
     */
    public void putLabel(String key, String value) {
        putObject(key, value);
    }

    public String getLabel(String key, String defValue) {
        return getString(key, defValue);
    }

    public void setCategoryTranslations(PickListData response) {
        put(KEY_CATEGORY_TRANSLATIONS, gson.toJson(response));
    }

    public PickListData getCategoryTranslations() {
        PickListData pickListData = null;
        try {
            // Gives null both when nothing is stored, because Gson returns null for empty input,
            // and when the stored text fails to parse; callers must check for null.
            pickListData = gson.fromJson(getRawString(KEY_CATEGORY_TRANSLATIONS, ""), PickListData.class);
        } catch (Exception e) {
            // Catching the exception to prevent from crashes and return null if there are some problems
        }
        return pickListData;
    }


}
