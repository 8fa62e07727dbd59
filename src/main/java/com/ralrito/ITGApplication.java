package com.ralrito;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrito.ui.InitialLoadingActivity;
import com.ralrito.ui.ItgLoginActivity;
import com.renmelia.etpushsdk.ETPush;
import com.salesforce.androidsdk.smartsync.app.SmartSyncSDKManager;

/**
 * Sets up the SDK, the image loader and the push manager in every process of the app.
 */
public class ITGApplication extends Application {

    private static ITGApplication sApp;
    private Tracker mTracker;

    /**
     * Usable as a Context from the moment the base context is attached, so content providers
     * created before onCreate can already use it.
     */
    public static ITGApplication getApp() {
        return sApp;
    }

    public static boolean isDebugMode() {
        return BuildConfig.DEBUG;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sApp = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SmartSyncSDKManager.initNative(this, InitialLoadingActivity.class, ItgLoginActivity.class);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        ETPush.init(this);
    }

    public synchronized void initGoogleAnalytics() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
    }

    public Tracker getTracker() {
        initGoogleAnalytics();
        return mTracker;
    }
}
