// Stand-in for HockeyApp's CrashManager (not rebuilt): once registered, uncaught crashes are written to the
// Android log under the app id, then handed on to the previous handler.
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager {

    private static boolean sRegistered;

    public static synchronized void register(Context context, final String appId, CrashManagerListener listener) {
        if (sRegistered) return;
        sRegistered = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final boolean upload = listener != null && listener.shouldAutoUploadCrashes();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e("HockeyApp", "Crash in " + appId + (upload ? " (auto upload)" : ""), e);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}
