/*
 * Displays the stored user profile and communication preference, and leads on to the home screen.
 * setProfile fills the text fields from SettingsPreferences. Tapping the preference row opens its
 * settings screen for a result, and on return the row's label is read again from the same
 * preferences. The continue button starts HomeActivity and finishes this one, so going back does
 * not return here.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.pref.SettingsPreferences;

public class ProfileActivity extends BaseActivity {
	/**
	 * Request code matched in onActivityResult to tell that the preference screen has closed.
	 */
	private static final int REQUEST_CP = 101;
	private TextView firstName;
	private TextView lastName;
	private TextView email;
	private TextView phone;
	private TextView storeId;
	private TextView cpButton;
	private SettingsPreferences settingsPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_profile);

		settingsPreferences = new SettingsPreferences(this);

		Button continueButton = (Button) findViewById(R.id.b_continue);
		continueButton.setTextColor(getThemeManager().getNavigationTextColor());
		continueButton.getBackground().setColorFilter(getThemeManager().getButtonColor(), PorterDuff.Mode.MULTIPLY);
		continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.startActivity(ProfileActivity.this);
                finish();
            }
        });

		firstName = (TextView) findViewById(R.id.tfv_first_name);
		lastName = (TextView) findViewById(R.id.tfv_last_name);
		email = (TextView) findViewById(R.id.tfv_email);
		phone = (TextView) findViewById(R.id.tfv_phone);
		storeId = (TextView) findViewById(R.id.tfv_store_id);
		cpButton = (TextView) findViewById(R.id.tfv_communication_preference);
		cpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunicationPreferenceSettingsActivity.startActivityForResult(ProfileActivity.this, REQUEST_CP);
			}
		});

		// Runs only after every field has been found, since setProfile writes into each of them.
		setProfile();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The label is refreshed whatever resultCode says, because it is read again from
		// preferences rather than from data.
		switch (requestCode) {
			case REQUEST_CP:
				cpButton.setText(getString(R.string.profile_communication_preference, settingsPreferences.getCommunicationPreferenceLabel()));
				break;
		}
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, ProfileActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a ProfileActivity is already in the task, the
		// activities above it are finished instead of a second copy being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	private void setProfile() {
		Profile profile = settingsPreferences.getProfile();
		firstName.setText(profile.getFirstName());
		lastName.setText(profile.getLastName());
		email.setText(profile.getEmailAddress());
		phone.setText(profile.getPhoneNumber());
		storeId.setText(profile.getStoreId());
		cpButton.setText(getString(R.string.profile_communication_preference, settingsPreferences.getCommunicationPreferenceLabel()));
	}
}
