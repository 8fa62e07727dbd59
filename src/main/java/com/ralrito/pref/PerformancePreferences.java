/*
 * Multi-process store for a single Performance object, which is turned into a JSON string with
 * Gson on write and parsed back on read.
 */
package com.ralrito.pref;

import android.content.Context;

import com.google.gson.Gson;
import com.ralrito.data.Performance;

public class PerformancePreferences extends BaseMultiProcessPreferences {

    public static final String PERFORMANCE_PREFERENCES_NAME = "performance_preferences";
    public static final String KEY_PERFORMANCE = "key_performance";
    private final Gson gson = new Gson();

    public PerformancePreferences(Context context) {
        super(context, PERFORMANCE_PREFERENCES_NAME);
    }

    public void putPerformance(Performance performance) {
        put(KEY_PERFORMANCE, gson.toJson(performance));
    }

    public Performance getPerformance() {
        Performance performance = null;
        try {
            // Returns null when nothing was stored, since the empty default parses to null, or
            // when parsing throws; callers must handle null.
            performance = gson.fromJson(getRawString(KEY_PERFORMANCE, ""), Performance.class);
        } catch (Exception e) {
            // Catching the exception to prevent from crashes and return null if there are some problems
        }
        return performance;
    }

}
