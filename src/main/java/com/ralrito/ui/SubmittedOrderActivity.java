/*
 * Shows the result screen after an order is submitted, for one of three outcomes carried in the
 * Status enum. startActivity packs the status and the back button's text into the launching
 * Intent, and onCreate reads them back. The three private lookups then switch on the stored
 * mStatus to choose the title label, the description label and the icon. The primary theme color
 * tints both the button background and the icon. Tapping the button just closes the screen.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.util.CustomLabelsManager;

public class SubmittedOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The outcome passed through the Intent; as an enum it is Serializable, which is how
     * startActivity can store it with putExtra and onCreate can read it back with
     * getSerializableExtra.
     */
    public enum Status {
        SUCCESS,
        NO_CONNECTIVITY,
        SERVER_ERROR
    }

    private static final String EXTRA_STATUS = "extra_status";
    private static final String EXTRA_BUTTON_TEXT = "extra_button_text";

    /**
     * Set once in onCreate from the Intent and read by getStatusIconResId, getTitleString and
     * getStatusDesc, so those three may only run after this assignment.
     */
    private Status mStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_submitted_order, false, false);

        // Must be read before the setText and setImageResource calls below, since each of them
        // switches on mStatus.
        mStatus = (Status) getIntent().getSerializableExtra(EXTRA_STATUS);
        String mBackButtonText = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);

        int primaryColor = getThemeManager().getPrimaryColor();

        TextView tvThanksLabel = ((TextView) findViewById(R.id.tv_thanks_label));
        TextView tvEmailNotificationLabel = ((TextView) findViewById(R.id.tv_email_notification_label));
        TextView tvBackButton = ((TextView) findViewById(R.id.tv_back_button));

        tvThanksLabel.setText(getTitleString());
        tvEmailNotificationLabel.setText(getStatusDesc());

        // MULTIPLY blends the primary color into the existing background drawable instead of
        // replacing it, so the button keeps its shape and takes the theme color.
        tvBackButton.getBackground().setColorFilter(primaryColor, PorterDuff.Mode.MULTIPLY);
        tvBackButton.setText(mBackButtonText);
        tvBackButton.setOnClickListener(this);

        ImageView imageView = (ImageView) findViewById(R.id.iv_check);
        imageView.setImageResource(getStatusIconResId());
        // Tinting after setImageResource acts on the drawable just loaded for this status, so the
        // icon follows the theme whatever the outcome.
        DrawableCompat.setTint(imageView.getDrawable(), primaryColor);
    }

    /**
     * Maps each status to its icon drawable; for example NO_CONNECTIVITY yields
     * ic_signal_wifi_off, and any status outside the three cases yields 0.
     */
    private int getStatusIconResId() {
        int resId;
        switch (mStatus) {
            case SUCCESS:
                resId = R.drawable.ic_check;
                break;
            case NO_CONNECTIVITY:
                resId = R.drawable.ic_signal_wifi_off;
                break;
            case SERVER_ERROR:
                resId = R.drawable.ic_exclamation_mark;
                break;
            default:
                resId = 0;
        }
        return resId;
    }

    /**
     * Looks up the heading through CustomLabelsManager with one key per status; strId holds the
     * returned label text itself, and an unmatched status gives an empty string.
     */
    private String getTitleString() {
        String strId;
        switch (mStatus) {
            case SUCCESS:
                strId = CustomLabelsManager.getLabel("$CP_App_Success_Message_Title");
                break;
            case NO_CONNECTIVITY:
                strId = CustomLabelsManager.getLabel("$CP_App_Network_Unavailable_Message_Title");
                break;
            case SERVER_ERROR:
                strId = CustomLabelsManager.getLabel("$CP_App_Server_Error_Message_Title");
                break;
            default:
                strId = "";
        }
        return strId;
    }

    /**
     * Same pattern as getTitleString but with the _Text keys, filling the explanatory line under
     * the heading.
     */
    private String getStatusDesc() {
        String strId;
        switch (mStatus) {
            case SUCCESS:
                strId = CustomLabelsManager.getLabel("$CP_App_Success_Message_Text");
                break;
            case NO_CONNECTIVITY:
                strId = CustomLabelsManager.getLabel("$CP_App_Network_Unavailable_Message_Text");
                break;
            case SERVER_ERROR:
                strId = CustomLabelsManager.getLabel("$CP_App_Server_Error_Message_Text");
                break;
            default:
                strId = "";
        }
        return strId;
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    /**
     * Static entry point: screenButtonText becomes the back button label, and status drives the
     * icon, heading and description.
     */
    public static void startActivity(Context context, Status status, String screenButtonText) {
        Intent statusIntent = new Intent(context, SubmittedOrderActivity.class);
        statusIntent.putExtra(EXTRA_STATUS, status);
        statusIntent.putExtra(SubmittedOrderActivity.EXTRA_BUTTON_TEXT, screenButtonText);
        context.startActivity(statusIntent);
    }
}
