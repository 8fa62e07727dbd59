// Stand-in for the Salesforce Mobile SDK's ClientManager: makes a RestClient from the signed-in account
// stored in AccountManager, or sends the user to the login activity when there is none.
package com.salesforce.androidsdk.rest;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.app.SalesforceSDKManager;

public class ClientManager {

    public interface RestClientCallback {
        void authenticatedRestClient(RestClient client);
    }

    public static class LoginOptions {
        public final String loginUrl;

        public LoginOptions(String loginUrl) {
            this.loginUrl = loginUrl;
        }
    }

    public static class AccountInfoNotFoundException extends RuntimeException {
        public AccountInfoNotFoundException(String msg) {
            super(msg);
        }
    }

    private final Context context;
    private final String accountType;

    public ClientManager(Context context, String accountType, LoginOptions loginOptions, boolean revokedTokenShouldLogout) {
        this.context = context;
        this.accountType = accountType;
    }

    public Account getAccount() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        return accounts.length == 0 ? null : accounts[0];
    }

    public RestClient peekRestClient(Account account) {
        UserAccount user = account == null ? null : new UserAccount(AccountManager.get(context), account);
        if (user == null || user.getAuthToken() == null || user.getInstanceServer() == null) {
            throw new AccountInfoNotFoundException("No sign-in data for account " + account);
        }
        return new RestClient(new RestClient.ClientInfo(user.getInstanceServer(), user.getUserId()),
                user.getAuthToken());
    }

    /** Hands over the signed-in user's client; with no account, opens the login activity instead. */
    public void getRestClient(Activity activity, RestClientCallback callback) {
        Account account = getAccount();
        if (account != null) {
            RestClient client = null;
            try {
                client = peekRestClient(account);
            } catch (AccountInfoNotFoundException e) {
                // An account without its sign-in data yields no client; the caller logs out.
            }
            callback.authenticatedRestClient(client);
            return;
        }
        activity.startActivity(new Intent(activity, SalesforceSDKManager.getInstance().getLoginActivityClass()));
        activity.finish();
    }
}
