// Stand-in for the Salesforce Mobile SDK's UserAccount: the signed-in user as stored in AccountManager.
package com.salesforce.androidsdk.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;

public class UserAccount {

    public static final String INSTANCE_URL = "instance_url";
    public static final String USER_ID = "user_id";
    public static final String USERNAME = "username";
    public static final String LOGIN_SERVER = "login_server";

    private final String authToken;
    private final String instanceServer;
    private final String loginServer;
    private final String userId;
    private final String username;

    public UserAccount(AccountManager manager, Account account) {
        // The token is read from the account's stored password as is, whereas the SDK stores it
        // encrypted and decrypts it with its key.
        authToken = manager.getPassword(account);
        instanceServer = manager.getUserData(account, INSTANCE_URL);
        loginServer = manager.getUserData(account, LOGIN_SERVER);
        userId = manager.getUserData(account, USER_ID);
        String name = manager.getUserData(account, USERNAME);
        username = name != null ? name : account.name;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getInstanceServer() {
        return instanceServer;
    }

    public String getLoginServer() {
        return loginServer;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
