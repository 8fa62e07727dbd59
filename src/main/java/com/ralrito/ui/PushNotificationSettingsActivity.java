/*
 * Lets the user switch three kinds of push notifications on or off. Each option view starts from
 * its stored value in SettingsPreferences. The activity listens to all three views and writes each
 * change straight back to the matching preference, chosen by view id.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralrito.R;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.view.SettingsOptionView;
import com.ralrito.util.CustomLabelsManager;

public class PushNotificationSettingsActivity extends BaseActivity implements SettingsOptionView.OnCheckedChangeListener {
	/**
	 * Created in onCreate before any listener is attached, so it is set whenever onCheckedChanged
	 * runs.
	 */
	private SettingsPreferences settingsPreferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_notifications_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Settings_Notifications"));
        settingsPreferences = new SettingsPreferences(this);

        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setColorFilter(getThemeManager().getPrimaryColor());
        
        SettingsOptionView cbKnowledgeOption = (SettingsOptionView) findViewById(R.id.pnov_knowledge);
        // The stored state is applied before the listener is attached, so this setChecked cannot
        // reach onCheckedChanged and write the same value back.
        cbKnowledgeOption.setChecked(settingsPreferences.isNotificationsContentEnabled());
        cbKnowledgeOption.setOnCheckedChangeListener(this);

        SettingsOptionView cbProductOption = (SettingsOptionView) findViewById(R.id.pnov_product);
        cbProductOption.setChecked(settingsPreferences.isNotificationsProductEnabled());
        cbProductOption.setOnCheckedChangeListener(this);

        SettingsOptionView cbChallengeOption = (SettingsOptionView) findViewById(R.id.pnov_challenge);
        cbChallengeOption.setChecked(settingsPreferences.isNotificationsChallengeEnabled());
        cbChallengeOption.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(View view, boolean isChecked) {
		// One listener serves all three views, and an id outside these three stores nothing.
		switch (view.getId()) {
		case R.id.pnov_knowledge:
			settingsPreferences.storeNotificationsContentOption(isChecked);
			break;
		case R.id.pnov_product:
			settingsPreferences.storeNotificationsProductOption(isChecked);
			break;
		case R.id.pnov_challenge:
			settingsPreferences.storeNotificationsChallengeOption(isChecked);
			break;
		}
	}
	
	public static void startActivity(Context context) {
		context.startActivity(new Intent(context, PushNotificationSettingsActivity.class));
	}
}
