/*
 * Shows switches for email, SMS and call contact preferences, each set from locally stored
 * settings. A change to any switch sends the whole set of checked channels to the server as one
 * request. The local store is written only after a successful response. On a failed response or an
 * error, the switches are reset from the stored values, so the store keeps the last choice the
 * server accepted.
 */
package com.ralrito.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralrito.R;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.api.request.SettingsRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.view.SettingsOptionView;
import com.ralrito.util.CustomLabelsManager;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.util.ArrayList;
import java.util.List;

public class CommunicationPreferenceSettingsActivity extends BaseActivity
        implements SettingsOptionView.OnCheckedChangeListener {

    /**
     * Holds the last choices the server accepted. setupOptions reads from it and storeOptions
     * writes to it.
     */
    private SettingsPreferences mSettingsPreferences;

    private SettingsOptionView mEmailOption;
    private SettingsOptionView mSmsOption;
    private SettingsOptionView mCallOption;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_communication_preference_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(CustomLabelsManager.getLabel("$CP_Settings_CP_CommunicationPreference"));

        mSettingsPreferences = new SettingsPreferences(this);

        mEmailOption = (SettingsOptionView) findViewById(R.id.pnov_email);
        mSmsOption = (SettingsOptionView) findViewById(R.id.pnov_sms);
        mCallOption = (SettingsOptionView) findViewById(R.id.pnov_call);

        // All three switches share this activity as their listener, so a change to any one of them
        // submits the state of all three.
        mEmailOption.setOnCheckedChangeListener(this);
        mSmsOption.setOnCheckedChangeListener(this);
        mCallOption.setOnCheckedChangeListener(this);

        setupOptions();
    }

    /**
     * Puts the stored values back on the switches. It runs at start-up and again to undo a change
     * the server did not accept.
     */
    private void setupOptions() {
        mEmailOption.setChecked(mSettingsPreferences.isCpEmailEnabled());
        mSmsOption.setChecked(mSettingsPreferences.isCpSmsEnabled());
        mCallOption.setChecked(mSettingsPreferences.isCpCallEnabled());
    }

    private void storeOptions() {
        mSettingsPreferences.storeCpEmailOption(mEmailOption.isChecked());
        mSettingsPreferences.storeCpSmsOption(mSmsOption.isChecked());
        mSettingsPreferences.storeCpCallOption(mCallOption.isChecked());
    }

    @Override
    public void onCheckedChanged(final View view, final boolean isChecked) {
        submitCommunicationPreferences();
    }

    public static void startActivityForResult(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent(activity, CommunicationPreferenceSettingsActivity.class), requestCode);
    }

    /**
     * Adds the checked channels in the fixed order email, sms, call and joins them with
     * semicolons. For example, email and call checked gives "email;call", and nothing checked
     * gives an empty string. The 2 is passed on to createPreferencesRequest as it is.
     */
    private void submitCommunicationPreferences() {
        List<String> prefs = new ArrayList<>();
        if (mEmailOption.isChecked()) {
            prefs.add("email");
        }
        if (mSmsOption.isChecked()) {
            prefs.add("sms");
        }
        if (mCallOption.isChecked()) {
            prefs.add("call");
        }
        String value = TextUtils.join(";", prefs);
        Request request = SettingsRequest.createPreferencesRequest(this, getRestClient(), 2, value);
        executeSalesforceRequest(request, new SalesforceRequestCallback(this) {
            @Override
            public void onSuccess(final RestRequest request, final RestResponse response) {
                // onSuccess can also receive a response that is not a success, so the body is
                // checked before anything is saved.
                if (response.isSuccess()) {
                    storeOptions();
                } else {
                    setupOptions();
                }
            }

            @Override
            public void onError(final Exception exception) {
                // The base callback handles the error first, and then the switches go back to the
                // stored state.
                super.onError(exception);
                setupOptions();
            }
        });
    }
}
