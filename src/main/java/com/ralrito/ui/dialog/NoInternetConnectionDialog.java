package com.ralrito.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.ralrito.R;
import com.ralrito.util.CustomLabelsManager;

/**
 * Tells the user the device is offline. It only informs: OK or back just close it, and the host
 * gets no callback.
 */
public class NoInternetConnectionDialog extends BaseDialog {

    public static final String FRAGMENT_DIALOG_TAG = "no_internet_connection_dialog";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_signal_wifi_off)
                .setTitle(CustomLabelsManager.getLabel("$CP_Sync_ConnectionProblems", R.string.error__internet_connection_problems))
                .setMessage(CustomLabelsManager.getLabel("$CP_Sync_CheckConnection", R.string.error__no_internet_connection))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_DIALOG_TAG;
    }
}
