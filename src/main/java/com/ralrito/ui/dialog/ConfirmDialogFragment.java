/*
 * A two-button confirmation dialog. newInstance stores the title, message, button labels and
 * request code in the fragment arguments, so onCreateDialog can read them again after the fragment
 * is recreated. Button clicks and cancellation reach the host activity through ActionListener
 * along with the request code, which lets one activity tell several confirm dialogs apart. If the
 * host does not implement ActionListener, the buttons only dismiss the dialog.
 */
package com.ralrito.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

public class ConfirmDialogFragment extends BaseDialog {

    public static final String FRAGMENT_DIALOG_TAG = "confirm_dialog_fragment";

    protected static final String ARG_TITLE = "title";
    protected static final String ARG_MESSAGE = "message";
    private static final String ARG_REQUEST_CODE = "request_code";

    private static final String ARG_POSITIVE_BTN_TEXT = "positive_button_text";
    private static final String ARG_NEGATIVE_BTN_TEXT = "negative_button_text";


    /**
     * Build instances through this method. A fragment created without arguments makes
     * getArguments() null, and onCreateDialog then fails.
     */
    public static ConfirmDialogFragment newInstance(String title, String msg, int requestCode, String positiveButtonText, String negativeButtonText) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, msg);
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_NEGATIVE_BTN_TEXT, negativeButtonText);
        args.putString(ARG_POSITIVE_BTN_TEXT, positiveButtonText);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(getArguments().getString(ARG_MESSAGE));
        dialogBuilder.setTitle(getArguments().getString(ARG_TITLE));
        dialogBuilder.setPositiveButton(getArguments().getString(ARG_POSITIVE_BTN_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener is told, so the callback runs after
                // dismissal has started.
                dialog.dismiss();
                if(getActivity() instanceof ActionListener ){
                    ((ActionListener)getActivity()).onPositiveButtonClick(getArguments().getInt(ARG_REQUEST_CODE));
                }
            }
        });
        dialogBuilder.setNegativeButton(getArguments().getString(ARG_NEGATIVE_BTN_TEXT), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(getActivity() instanceof  ActionListener){
                    ((ActionListener)getActivity()).onNegativeButtonClick(getArguments().getInt(ARG_REQUEST_CODE));
                }
            }
        });
        return dialogBuilder.create();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_DIALOG_TAG;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // This is reached when the dialog is cancelled, for example by the back key. Button clicks
        // go through dismiss and do not report here.
        if (getActivity() instanceof ActionListener){
            ((ActionListener)getActivity()).onCancel(getArguments().getInt(ARG_REQUEST_CODE));
        }
    }

    /**
     * Implemented by the host activity. Each callback receives the request code passed to
     * newInstance.
     */
    public interface ActionListener {
        public void onPositiveButtonClick(int requestCode);

        public void onNegativeButtonClick(int requestCode);

        public void onCancel(int requestCode);
    }
}
