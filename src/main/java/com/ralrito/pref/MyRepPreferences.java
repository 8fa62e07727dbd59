/*
 * Stores a single MyRep object under one key in its own preferences file using the base class's
 * object helpers.
 */
package com.ralrito.pref;

import android.content.Context;

import com.ralrito.data.MyRep;

public class MyRepPreferences extends BasePreferences {
    public static final String MY_REP_PREFERENCES_NAME = "my_rep_preferences";
    public static final String KEY_MY_REP = "key_my_rep";

    public MyRepPreferences(Context context) {
        super(context, MY_REP_PREFERENCES_NAME, true);
    }

    public void putMyRep(MyRep myRep) {
        putObject(KEY_MY_REP, myRep);
    }

    public MyRep getMyRep() {
        // The class literal tells getObject which type to rebuild from the stored value.
        return getObject(KEY_MY_REP, MyRep.class);
    }
}
