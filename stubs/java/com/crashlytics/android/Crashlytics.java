// Stand-in for Crashlytics (not rebuilt): crash notes and caught exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }

    public static class Core {
        public void log(String message) {
            Log.i(TAG, message);
        }

        public void logException(Throwable throwable) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }
}
