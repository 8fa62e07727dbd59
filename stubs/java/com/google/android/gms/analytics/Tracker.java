// Stand-in for Google Analytics' Tracker (not rebuilt): hits are written to the Android log with the screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private String mScreenName;

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> params = new HashMap<>(hit);
        params.put("&cd", mScreenName);
        Log.i("Analytics", params.toString());
    }
}
