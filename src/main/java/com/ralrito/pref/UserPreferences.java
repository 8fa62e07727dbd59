/*
 * Keeps the user's login string in a preferences file named "UserPreferences" through the
 * two-argument base constructor; getLogin returns null if no login was set.
 */
package com.ralrito.pref;

import android.content.Context;

/**
 * Stores login.
 */
public class UserPreferences extends BasePreferences {

    private static final String KEY_LOGIN = "key_user_login";

    public UserPreferences(Context context) {
        super(context, "UserPreferences");
    }

    public void setLogin(String login) {
        putString(KEY_LOGIN, login);
    }

    public String getLogin() {
        return getString(KEY_LOGIN, null);
    }
}
