/*
 * Tells the user to update the app, in one of two modes chosen by the can-skip argument. The
 * skippable mode shows a skip button and the "not newest" message. The other mode hides the skip
 * button and shows the "not supported" message. Texts come from CustomLabelsManager labels, with
 * string resources as fallback, and colors come from ThemeManager. Install, skip and cancel are
 * forwarded to the host activity's ActionListener.
 */
package com.ralrito.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;

public class UpdateAppDialogFragment extends BaseDialog {

    /**
     * When this argument is missing, onCreateDialog reads false and uses the non-skippable mode.
     */
    public static final String EXTRA_CAN_SKIP = "can_skip";
    public static final String FRAGMENT_DIALOG_TAG = "update_app_dialog_fragment";

    @SuppressWarnings("NoSimilarMethodsInspection")
    public static UpdateAppDialogFragment newInstance(boolean canSkip) {
        UpdateAppDialogFragment fragment = new UpdateAppDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CAN_SKIP, canSkip);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        ThemeManager themeManager = ThemeManager.getInstance();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The view is inflated with no parent because the AlertDialog supplies its container
        // through setView.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.d_update_app, null);
        view.setBackgroundColor(themeManager.getBackgroundColor());

        TextView messageTV = (TextView) view.findViewById(R.id.tv_message);
        messageTV.setTextColor(themeManager.getTextColor());

        AppCompatButton installBtn = (AppCompatButton) view.findViewById(R.id.b_install);
        AppCompatButton skipBtn = (AppCompatButton) view.findViewById(R.id.b_skip);
        dialogBuilder.setView(view);

        boolean canSkip = getArguments().getBoolean(EXTRA_CAN_SKIP, false);
        String msg;
        if (canSkip) {
            msg = CustomLabelsManager.getLabel("$CP_GeneralMessage_BuildNotNewest");
            // TextUtils.isEmpty covers both null and "", so either value falls back to the bundled
            // string.
            if (TextUtils.isEmpty(msg)){
                msg = getString(R.string.update_app__install_new_update);
            }
        } else {
            msg = CustomLabelsManager.getLabel("$CP_GeneralMessage_BuildNotSupported");
            if (TextUtils.isEmpty(msg)){
                msg = getString(R.string.update_app__build_is_not_supported_any_more);
            }
        }
        messageTV.setText(msg);

        // Install does not dismiss the dialog, so it stays open until the host acts.
        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ActionListener) {
                    ((ActionListener) getActivity()).onInstallClick();
                }
            }
        });
        // A label already set in the layout is kept. The default is applied only when the text is
        // empty.
        if (TextUtils.isEmpty(installBtn.getText())){
            installBtn.setText(R.string.update_app__install);
        }

        // Unlike install, the skip handler casts the activity directly. A host that shows this
        // dialog with canSkip true must therefore implement ActionListener, or a skip click throws
        // ClassCastException.
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActionListener) getActivity()).onSkipClick();
            }
        });
        if (TextUtils.isEmpty(skipBtn.getText())){
            skipBtn.setText(R.string.update_app__skip);
        }
        // GONE also removes the button's space, so the install button stands alone in the
        // non-skippable mode.
        skipBtn.setVisibility(canSkip ? View.VISIBLE : View.GONE);

        AlertDialog dialog = dialogBuilder.create();
        // Touches outside no longer cancel the dialog, but the back key still can, and that
        // reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling is reported separately from skip, so the host can tell dismissing the dialog
        // apart from choosing to skip.
        if (getActivity() instanceof ActionListener) {
            ((ActionListener) getActivity()).onCancelUpdate();
        }
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_DIALOG_TAG;
    }

    public interface ActionListener {
        void onSkipClick();

        void onInstallClick();

        void onCancelUpdate();
    }
}
