// Stand-in for HockeyApp's CrashManagerListener (not rebuilt): the app's choices for crash reporting.
package net.hockeyapp.android;

public abstract class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
