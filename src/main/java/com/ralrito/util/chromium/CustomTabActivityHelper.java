/*
 * Opens web links in a browser's Custom Tab and keeps an optional connection to that browser's
 * Custom Tabs service. openCustomTab is static and works without any binding: it picks a browser
 * package, pins the intent to it and launches, or hands the link to the fallback when no browser
 * qualifies. bindCustomTabsService and unbindCustomTabsService bracket the connection. The
 * connected callback fills mClient, getSession turns it into one cached session, and a disconnect
 * or an unbind clears both.
 */
package com.ralrito.util.chromium;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a connection to the browser's Custom Tabs service while bound, and opens links in a
 * Custom Tab, or through the fallback when no installed browser supports Custom Tabs.
 */
public class CustomTabActivityHelper {

    /**
     * Set only by the connected callback; a disconnect or an unbind clears it back to null.
     */
    private CustomTabsClient mClient;
    private CustomTabsSession mCustomTabsSession;
    private CustomTabsServiceConnection mConnection;
    private ConnectionCallback mConnectionCallback;

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = getPackageNameToUse(activity);
        // When there is no fallback either, the link is dropped without any message.
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package makes launchUrl go to the chosen browser rather than to a
            // chooser or to a browser without Custom Tabs.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    /**
     * The default browser when it supports Custom Tabs, else the first browser that does, else null.
     */
    private static String getPackageNameToUse(Context context) {
        List<String> browsers = new ArrayList<>();
        // A bare http URI makes the package manager list the activities that handle web links, so
        // the list holds the installed browsers.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(view, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }

    public void setConnectionCallback(ConnectionCallback connectionCallback) {
        mConnectionCallback = connectionCallback;
    }

    /**
     * Null until the service is connected; one session is kept per connection.
     */
    public CustomTabsSession getSession() {
        if (mClient == null) {
            // Clearing the cached session here means a session from a lost connection is not
            // handed out after the client goes away.
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(null);
        }
        return mCustomTabsSession;
    }

    public void bindCustomTabsService(Activity activity) {
        // A live client or a pending connection means a bind already happened, so repeated calls
        // do nothing until unbind clears both fields.
        if (mClient != null || mConnection != null) {
            return;
        }
        String packageName = getPackageNameToUse(activity);
        if (packageName == null) {
            return;
        }
        mConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                mClient = client;
                // Asks the browser to start its process ahead of a launch so the first tab opens
                // faster; 0 means no flags.
                mClient.warmup(0L);
                if (mConnectionCallback != null) {
                    mConnectionCallback.onCustomTabsConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
                mCustomTabsSession = null;
                if (mConnectionCallback != null) {
                    mConnectionCallback.onCustomTabsDisconnected();
                }
            }
        };
        // On a failed bind the connection is dropped so the guard above lets a later call try
        // again.
        if (!CustomTabsClient.bindCustomTabsService(activity, packageName, mConnection)) {
            mConnection = null;
        }
    }

    public void unbindCustomTabsService(Activity activity) {
        if (mConnection == null) {
            return;
        }
        activity.unbindService(mConnection);
        // Clearing all three fields here, not just in the disconnect callback, lets the next
        // bindCustomTabsService call get past its guard.
        mClient = null;
        mCustomTabsSession = null;
        mConnection = null;
    }

    public interface ConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    /**
     * Opens the link when no browser supports Custom Tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }
}
