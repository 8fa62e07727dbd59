/*
 * Keeps two independent objects, the outlet account and the outlet assignment, each under its own
 * key in a dedicated preferences file. Writes use putObject, and reads use getObject with a class
 * literal.
 */
package com.ralrito.pref;

import android.content.Context;

import com.ralrito.data.OutletAccount;
import com.ralrito.data.OutletAssignment;

public class OutletPreferences extends BasePreferences {

    public static final String OUTLET_PREFERENCES_NAME = "outlet_preferences";
    public static final String KEY_ACCOUNT = "key_account";
    public static final String KEY_ASSIGNMENT_ACCOUNT = "key_assignment_account";

    public OutletPreferences(Context context) {
        super(context, OUTLET_PREFERENCES_NAME, true);
    }


    public void putAccount(OutletAccount account) {
        putObject(KEY_ACCOUNT, account);
    }

    public OutletAccount getAccount() {
        return getObject(KEY_ACCOUNT, OutletAccount.class);
    }


    public void putAssignmentAccount(OutletAssignment account) {
        // Stored under a separate key, so saving an assignment never replaces the account, and
        // saving the account never replaces the assignment.
        putObject(KEY_ASSIGNMENT_ACCOUNT, account);
    }

    public OutletAssignment getAssignmentAccount() {
        return getObject(KEY_ASSIGNMENT_ACCOUNT, OutletAssignment.class);
    }


}
