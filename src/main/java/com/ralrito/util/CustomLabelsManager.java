/*
 * Resolves display labels: an id that begins with '$' is looked up in a lazily created
 * CustomLabelsStorage, and any other id is returned unchanged. format builds on getLabel, and
 * clear empties the same shared storage.
 */
package com.ralrito.util;

import android.text.TextUtils;

import com.ralrito.ITGApplication;
import com.ralrito.pref.CustomLabelsStorage;

public class CustomLabelsManager {


    private static CustomLabelsStorage storage;

    public static String getLabel(String id) {
        return getLabel(id, null);
    }

    /**
     * The '$' is stripped for the storage key, and the full id is passed as the lookup default. An
     * empty result falls back to the given Android string resource when one is supplied. Null or
     * empty ids come back as they are.
     */
    public static String getLabel(String id, Integer application_string) {

        if (!TextUtils.isEmpty(id)) {

            if (id.charAt(0) == '$') {

                String s = getStorage().getLabel(id.substring(1), id);

                if (application_string != null && TextUtils.isEmpty(s)) {
                    s = ITGApplication.getApp().getString(application_string);
                }
                return s;
            } else {

                return id;
            }
        }
        return id;
    }

    public static String format(String id, Object... args) {

        try {

            String s = getLabel(id);

            // Converts "%@" placeholders to Java's "%s" so String.format accepts them. On any
            // failure the error is logged and the raw id is returned.
            s = s.replace("%@", "%s");

            return String.format(s, args);
        } catch (Throwable e) {

            L.log(e);
        }

        return id;
    }

    /**
     * Built on first use and reused by every later call.
     */
    public static CustomLabelsStorage getStorage() {
        if (storage == null) {
            storage = new CustomLabelsStorage(ITGApplication.getApp());
        }
        return storage;
    }

    public static void clear() {
        getStorage().clear();
    }
}
