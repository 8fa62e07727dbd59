/*
 * Shows the stored rep's profile in a header and wires its phone, email and SMS buttons to other
 * apps. onCreate reads the rep from MyRepPreferences and the call-centre number from
 * SettingsPreferences; when no rep is stored, the header gets neither a profile nor listeners. The
 * phone button opens a chooser dialog, kept in alertDialog, whose two rows each lead to a
 * confirmation dialog and then to the dialer. Each launch of another app catches
 * ActivityNotFoundException and shows a long toast instead.
 */
package com.ralrito.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrito.R;
import com.ralrito.data.MyRep;
import com.ralrito.pref.MyRepPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.util.ToolbarColorizeHelper;
import com.ralrito.ui.view.RepHeaderView;
import com.ralrito.util.CustomLabelsManager;
import com.salesforce.androidsdk.rest.RestClient;

public class MyRepActivity extends BaseActivity {

    /**
     * Holds the current call chooser so its row listeners can dismiss it. handlePhoneClick assigns
     * it before show(), so a row can only be tapped once it is set.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_rep, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Toolbar toolbar = getToolbar();
        // The toolbar takes the theme's primary colour as its background, and its icons and text
        // are tinted white to stay readable on it.
        toolbar.setBackgroundColor(getThemeManager().getPrimaryColor());
        ToolbarColorizeHelper.colorizeToolbar(this, toolbar, Color.WHITE);

        final RepHeaderView header = (RepHeaderView) findViewById(R.id.rhv_my_rep);

        final MyRep myRep = new MyRepPreferences(this).getMyRep();
        final SettingsPreferences settingsPreferences = new SettingsPreferences(this);
        final String callCentrePhoneNumber = settingsPreferences.getCallCentrePhoneNumber();

        if (myRep != null) {
            header.setProfile(myRep, callCentrePhoneNumber);

            header.setOnPhoneButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handlePhoneClick(myRep, callCentrePhoneNumber);
                }
            });

            header.setOnEmailButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openEmailApplication(myRep.getEmailAddress());
                }
            });

            header.setOnSmsButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMessagingApplication(myRep.getPhoneNumber());
                }
            });
        }
    }

    @Override
    public void onResume(RestClient client) {

    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MyRepActivity.class);
        context.startActivity(intent);
    }

    private void handlePhoneClick(final MyRep myRep, final String callCentre) {
        // Builds the chooser between calling the rep and calling the call centre. Each row is
        // enabled only when its number is non-empty; an empty or null number greys the row and
        // leaves it unclickable, so the dialog can appear with both rows inactive.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.d_call, null);
        dialogBuilder.setView(dialogView);

        TextView callRepTextView = (TextView) dialogView
                .findViewById(R.id.tv_call_rep);
        String callRepMsg = CustomLabelsManager
                .getLabel("$CP_MyRep_CallYourRep");
        // A label that still contains "$" is treated as unresolved and replaced by an English
        // default. The chosen text is a format string, so "Call your rep %s" becomes "Call your
        // rep " followed by the rep's name.
        callRepTextView.setText(String.format(
                callRepMsg.contains("$") ? "Call your rep %s"
                        : callRepMsg, myRep.getName()));

        TextView callCallCentreTextView = (TextView) dialogView
                .findViewById(R.id.tv_call_call_centre);
        String callCenterMsg = CustomLabelsManager
                .getLabel("$CP_MyRep_CallTheCallCenter");
        callCallCentreTextView.setText(callCenterMsg.contains("$") ? "Call the call centre" : callCenterMsg);

        if (!TextUtils.isEmpty(myRep.getPhoneNumber())) {
            callRepTextView.setTextColor(ThemeManager.getInstance().getPrimaryColor());
            callRepTextView.setClickable(true);
            callRepTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneCall(myRep.getPhoneNumber());
                    // The chooser is closed right after the confirmation dialog opens, so only the
                    // confirmation stays on screen.
                    alertDialog.dismiss();
                }
            });
        } else {
            callRepTextView.setTextColor(Color.GRAY);
            callRepTextView.setClickable(false);
        }

        if (!TextUtils.isEmpty(callCentre)) {
            callCallCentreTextView.setTextColor(ThemeManager.getInstance().getPrimaryColor());
            callCallCentreTextView.setClickable(true);
            callCallCentreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneCall(callCentre);
                    alertDialog.dismiss();
                }
            });
        } else {
            callCallCentreTextView.setTextColor(Color.GRAY);
            callCallCentreTextView.setClickable(false);
        }

        alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Asks for confirmation first, with the number filled into the my_rep__call_question string.
     * Only the positive button goes on to the dialer; the negative button just closes the dialog.
     */
    private void phoneCall(final String phoneNumber) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.my_rep__call_question, phoneNumber))
                .setPositiveButton(getString(R.string.my_rep__call), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPhoneApplication(phoneNumber);
                    }
                })
                .setNegativeButton(getString(R.string.my_rep__cancel), null)
                .show();
    }

    private void openPhoneApplication(final String phoneNumber) {
        try {
            // ACTION_DIAL opens the dialer with the number from the tel: URI filled in, rather
            // than placing the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.my_rep__missing_call_application), Toast.LENGTH_LONG).show();
        }
    }

    private void openEmailApplication(final String emailAddress) {
        try {
            // ACTION_SENDTO with a mailto: URI opens a mail composer addressed to the rep.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/plain");
            intent.setData(Uri.parse(String.format("mailto:%s", emailAddress)));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.my_rep__missing_email_client), Toast.LENGTH_LONG).show();
        }
    }

    private void openMessagingApplication(final String phoneNumber) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            // The sms: URI passes the rep's number to a messaging app as the recipient.
            sendIntent.setData(Uri.parse(String.format("sms:%s", phoneNumber)));
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.my_rep__missing_sms_client), Toast.LENGTH_LONG).show();
        }
    }
}
