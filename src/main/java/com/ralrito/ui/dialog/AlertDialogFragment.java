/*
 * Builds a one-button alert from a title, message and request code kept in the fragment arguments,
 * so they survive the system recreating the fragment. newInstance fills the Bundle, and
 * onCreateDialog reads it again each time the dialog is built. The OK click and onCancel both read
 * the same request code when they notify the host.
 */
package com.ralrito.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * Shows a message with one OK button. Results go to the host activity only if it implements
 * ActionListener, together with the request code (0 when none was given).
 */
public class AlertDialogFragment extends BaseDialog {

    public static final String FRAGMENT_DIALOG_TAG = "alert_dialog_fragment";

    /**
     * Bundle keys shared by newInstance, onCreateDialog and onCancel; renaming one in only some
     * places makes those reads return null or 0.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_REQUEST_CODE = "request_code";

    /**
     * Delegates with a null title and request code 0.
     */
    public static AlertDialogFragment newInstance(String msg) {
        return newInstance(null, msg, 0);
    }

    public static AlertDialogFragment newInstance(String title, String msg) {
        return newInstance(title, msg, 0);
    }

    /**
     * Values go into arguments rather than fields because the system rebuilds a fragment with its
     * no-argument constructor and restores only its arguments.
     */
    public static AlertDialogFragment newInstance(String title, String msg, int requestCode) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, msg);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getArguments().getString(ARG_TITLE));
        dialogBuilder.setMessage(getArguments().getString(ARG_MESSAGE));
        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // instanceof is false for a null activity, so a detached fragment skips the
                // callback instead of failing.
                if (getActivity() instanceof ActionListener) {
                    ((ActionListener) getActivity()).onOkClick(getArguments().getInt(ARG_REQUEST_CODE));
                }
            }
        });
        return dialogBuilder.create();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_DIALOG_TAG;
    }

    /**
     * Only back press or an outside touch lands here; OK dismisses without cancelling.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() instanceof ActionListener) {
            ((ActionListener) getActivity()).onCancel(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }

    public interface ActionListener {
        void onOkClick(int requestCode);

        void onCancel(int requestCode);
    }
}
