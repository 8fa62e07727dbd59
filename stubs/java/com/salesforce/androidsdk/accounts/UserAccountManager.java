// Stand-in for the Salesforce Mobile SDK's UserAccountManager: reads the signed-in user from AccountManager.
package com.salesforce.androidsdk.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class UserAccountManager {

    private final Context context;
    private final String accountType;

    public UserAccountManager(Context context, String accountType) {
        this.context = context;
        this.accountType = accountType;
    }

    public UserAccount getCurrentUser() {
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(accountType);
        // The first account of the type is taken as current, whereas the SDK picks the account
        // that matches the user and org ids it saved as current.
        return accounts.length == 0 ? null : new UserAccount(manager, accounts[0]);
    }

    public String getStoredUserId() {
        UserAccount user = getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    public Account buildAccount(UserAccount user) {
        return user == null ? null : new Account(user.getUsername(), accountType);
    }
}
