// Stand-in for the Salesforce Mobile SDK's SalesforceSDKManager: holds the app's main and login activities and
// the settings read from the app's string resources (account_type, login_server); logs the user out.
package com.salesforce.androidsdk.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.rest.ClientManager;

public class SalesforceSDKManager {

    protected static SalesforceSDKManager INSTANCE;

    private final Context context;
    private final Class<? extends Activity> mainActivity;
    private final Class<? extends Activity> loginActivity;

    protected SalesforceSDKManager(Context context, Class<? extends Activity> mainActivity, Class<? extends Activity> loginActivity) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mainActivity = mainActivity;
        this.loginActivity = loginActivity;
    }

    public static void init(Context context, Class<? extends Activity> mainActivity, Class<? extends Activity> loginActivity) {
        INSTANCE = new SalesforceSDKManager(context, mainActivity, loginActivity);
    }

    public static SalesforceSDKManager getInstance() {
        if (INSTANCE == null) throw new IllegalStateException("SDK manager not initialised");
        return INSTANCE;
    }

    public Class<? extends Activity> getMainActivityClass() {
        return mainActivity;
    }

    public Class<? extends Activity> getLoginActivityClass() {
        return loginActivity;
    }

    private String appString(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public String getAccountType() {
        return appString("account_type");
    }

    public String getLoginServer() {
        return appString("login_server");
    }

    public ClientManager.LoginOptions getLoginOptions() {
        return new ClientManager.LoginOptions(getLoginServer());
    }

    public boolean shouldLogoutWhenTokenRevoked() {
        return true;
    }

    public UserAccountManager getUserAccountManager() {
        return new UserAccountManager(context, getAccountType());
    }

    /** Removes the signed-in account and opens the login activity in a fresh task. */
    public void logout(Activity frontActivity) {
        // This logout is local only: it just removes the accounts, whereas the SDK also revokes
        // the refresh token on the server and clears the user's stored data.
        AccountManager manager = AccountManager.get(context);
        for (Account account : manager.getAccountsByType(getAccountType())) {
            manager.removeAccountExplicitly(account);
        }
        context.startActivity(new Intent(context, loginActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (frontActivity != null) frontActivity.finish();
    }
}
