// Stand-in for the Salesforce Mobile SDK's SmartSyncSDKManager: the SDK manager the app initialises.
package com.salesforce.androidsdk.smartsync.app;

import android.app.Activity;
import android.content.Context;

import com.salesforce.androidsdk.app.SalesforceSDKManager;

public class SmartSyncSDKManager extends SalesforceSDKManager {

    protected SmartSyncSDKManager(Context context, Class<? extends Activity> mainActivity, Class<? extends Activity> loginActivity) {
        super(context, mainActivity, loginActivity);
    }

    public static void initNative(Context context, Class<? extends Activity> mainActivity, Class<? extends Activity> loginActivity) {
        // This only sets INSTANCE; the SDK's initNative also runs its wider setup, which is
        // skipped here.
        INSTANCE = new SmartSyncSDKManager(context, mainActivity, loginActivity);
    }

    public static SmartSyncSDKManager getInstance() {
        return (SmartSyncSDKManager) SalesforceSDKManager.getInstance();
    }
}
