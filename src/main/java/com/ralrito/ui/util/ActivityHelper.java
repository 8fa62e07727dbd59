/*
 * Shows dialog fragments on behalf of one activity and does nothing once the activity is finishing
 * or destroyed. Before a dialog is added, any fragment already registered under the same tag is
 * removed, so only one dialog per tag is shown. The transaction is added to the back stack. It is
 * then either handed to the dialog's show method or committed with state loss allowed.
 */
package com.ralrito.ui.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.ralrito.ui.dialog.BaseDialog;

public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void showDialog(BaseDialog dialog) {
        showDialog(dialog, false);
    }

    /**
     * Pass true for allowingStateLoss when the dialog may be shown after the activity's state has
     * been saved.
     */
    public void showDialog(BaseDialog dialog, boolean allowingStateLoss) {
        if(! (activity.isFinishing() || activity.isDestroyed())) {
            FragmentManager fragManager = activity.getFragmentManager();
            FragmentTransaction fragTransaction = fragManager.beginTransaction();
            Fragment prev = fragManager.findFragmentByTag(dialog.getFragmentTag());
            if (prev != null) {
                fragTransaction.remove(prev);
            }
            fragTransaction.addToBackStack(null);

            if (!allowingStateLoss) {
                dialog.show(fragTransaction, dialog.getFragmentTag());
            } else {
                fragTransaction.add(dialog,dialog.getFragmentTag());
                fragTransaction.commitAllowingStateLoss();
            }
        }
    }
}
