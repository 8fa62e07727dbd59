/*
 * Shows a read-only profile screen with the saved personal details, the assigned outlet's name and
 * address, and a per-day table of opening hours, break times and the preferred flag. Texts come
 * from CustomLabelsManager keys, and headings and icons are tinted with the theme's primary color.
 * Tapping the communication preference row opens its settings screen for result, and the
 * preference label is read again from SettingsPreferences when that screen returns. Everything is
 * filled once in onCreate, except that label.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.OutletAccount;
import com.ralrito.data.OutletAssignment;
import com.ralrito.data.Profile;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.util.CustomLabelsManager;

public class MyProfileActivity extends BaseActivity {

    /**
     * onActivityResult matches only this request code and ignores resultCode, so the label is
     * refreshed however the settings screen closes.
     */
    private static final int REQUEST_CP = 101;

    /**
     * Headings tinted with the primary color in onCreate; each id must exist in the a_my_profile
     * layout for the cast and setTextColor to work.
     */
    private static final int[] LABEL_IDS = {R.id.tv_first_name_label, R.id.tv_last_name_label,
                                            R.id.tv_region_label,
                                            R.id.tv_phone_label, R.id.tv_email_label,
                                            R.id.tv_communication_preference_label,
                                            R.id.tv_my_stores_label,
                                            R.id.tv_opening, R.id.tv_break, R.id.tv_preferred};

    /**
     * Label keys for day names, indexed by row: displayHoursBlock names row i with entry i.
     * Schedules are therefore read in Monday-first order, with at most seven entries.
     */
    private static final String[] DAY_LABELS = {
            "$CP_Settings_MyProfile_Mon",
            "$CP_Settings_MyProfile_Tue",
            "$CP_Settings_MyProfile_Wed",
            "$CP_Settings_MyProfile_Thu",
            "$CP_Settings_MyProfile_Fri",
            "$CP_Settings_MyProfile_Sat",
            "$CP_Settings_MyProfile_Sun"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_my_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(CustomLabelsManager.getLabel("$CP_Settings_MyProfile_MyProfile"));

        // Must be assigned before displayProfile and onActivityResult read the preference label
        // from it.
        settingsPreferences = new SettingsPreferences(this);

        final int primaryColor = getThemeManager().getPrimaryColor();
        ImageView ivLogo = (ImageView) findViewById(R.id.iv_logo);
        ivLogo.setColorFilter(primaryColor);

        for (int labelId : LABEL_IDS) {
            ((TextView) findViewById(labelId)).setTextColor(primaryColor);
        }

        View cph = findViewById(R.id.rl_communication_preference_holder);
        ImageView ivArrowForward = (ImageView) cph.findViewById(R.id.iv_arrow_forward);
        ivArrowForward.setColorFilter(primaryColor);
        cph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunicationPreferenceSettingsActivity.startActivityForResult(MyProfileActivity.this, REQUEST_CP);
            }
        });
        // Assigned before displayProfile, which writes the current preference label into it.
        communicationPreference = (TextView) cph.findViewById(R.id.tv_communication_preference);

        Profile profile = settingsPreferences.getProfile();
        displayProfile(profile);

        // This account supplies only the schedules; the outlet details come from a separate
        // getAssignmentAccount read.
        OutletAccount account = new OutletPreferences(this).getAccount();
        displayOutlet(new OutletPreferences(this).getAssignmentAccount());
        displayHoursBlocks(account.getSchedules());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CP) {
            communicationPreference.setText(settingsPreferences.getCommunicationPreferenceLabel());
        }
    }

    private TextView communicationPreference;

    private SettingsPreferences settingsPreferences;

    /**
     * The preference label is always written; the name and contact fields are written only when a
     * profile is stored, otherwise they keep their layout text.
     */
    private void displayProfile(Profile profile) {
        communicationPreference.setText(settingsPreferences.getCommunicationPreferenceLabel());
        if (profile != null) {
            ((TextView) findViewById(R.id.tv_first_name)).setText(profile.getFirstName());
            ((TextView) findViewById(R.id.tv_last_name)).setText(profile.getLastName());
            ((TextView) findViewById(R.id.tv_region)).setText(profile.getRegion());
            ((TextView) findViewById(R.id.tv_phone)).setText(profile.getPhoneNumber());
            ((TextView) findViewById(R.id.tv_email)).setText(profile.getEmailAddress());
        }
    }

    /**
     * With a null assignment the outlet views are left as laid out.
     */
    private void displayOutlet(OutletAssignment account) {
        // Outlet details
        if (account != null) {
            TextView shopName = (TextView) findViewById(R.id.tv_shop_name);
            TextView addressLine1 = (TextView) findViewById(R.id.tv_shop_address_1);
            TextView addressLine2 = (TextView) findViewById(R.id.tv_shop_address_2);
            TextView addressLine3 = (TextView) findViewById(R.id.tv_shop_address_3);

            shopName.setText(account.getName());
            addressLine1.setText(account.getAddressLine1());
            addressLine2.setText(account.getAddressLine2());
            // Example: city "Leeds" and postal code "LS1" give "Leeds, LS1". The separator shows
            // only between both, so with neither the text is empty and the row is hidden below.
            String city = TextUtils.isEmpty(account.getCity()) ? "" : account.getCity();
            String postalCode = TextUtils.isEmpty(account.getPostalCode()) ? "" : account.getPostalCode();
            addressLine3.setText(city.isEmpty() || postalCode.isEmpty() ? city + postalCode
                    : String.format("%s, %s", city, postalCode));

            // Address lines with empty text are hidden so that no blank rows show.
            addressLine1.setVisibility(TextUtils.isEmpty(addressLine1.getText()) ? View.GONE : View.VISIBLE);
            addressLine2.setVisibility(TextUtils.isEmpty(addressLine2.getText()) ? View.GONE : View.VISIBLE);
            addressLine3.setVisibility(TextUtils.isEmpty(addressLine3.getText()) ? View.GONE : View.VISIBLE);
        }
    }

    private void displayHoursBlocks(OutletAccount.DayWrapper[] dayWrappers) {
        // With no schedules the three blocks get no rows.
        if (dayWrappers == null || dayWrappers.length == 0) {
            return;
        }

        LinearLayout llOpening = (LinearLayout) findViewById(R.id.ll_opening);
        LinearLayout llBreak = (LinearLayout) findViewById(R.id.ll_break);
        LinearLayout llPreferred = (LinearLayout) findViewById(R.id.ll_preferred);

        // Three parallel arrays, one entry per day, each filling one block.
        String[] openings = new String[dayWrappers.length];
        String[] breaks = new String[dayWrappers.length];
        String[] prefers = new String[dayWrappers.length];
        for (int i = 0; i < dayWrappers.length; i++) {
            OutletAccount.DayWrapper day = dayWrappers[i];

            String openingsTime;
            // Example: a start of "09:00" and an end of "17:00" give "09:00 - 17:00"; if either
            // one is empty the cell shows "-". The break cell below follows the same rule.
            if (!TextUtils.isEmpty(day.getStartTime()) && !TextUtils.isEmpty(day.getEndTime())) {
                openingsTime = String.format("%s - %s", day.getStartTime(), day.getEndTime());
            } else {
                openingsTime = "-";
            }
            String breaksTime;
            if (!TextUtils.isEmpty(day.getBreakStartTime()) && !TextUtils.isEmpty(day.getBreakEndTime())) {
                breaksTime = String.format("%s - %s", day.getBreakStartTime(), day.getBreakEndTime());
            } else {
                breaksTime = "-";
            }
            openings[i] = openingsTime;
            breaks[i] = breaksTime;
            // The preferred flag is shown as the labels' localized yes or no.
            prefers[i] = day.isPreferred() ? CustomLabelsManager.getLabel("$CP_Settings_MyProfile_Yes")
                    : CustomLabelsManager.getLabel("$CP_Settings_MyProfile_No");
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        displayHoursBlock(layoutInflater, llOpening, openings);
        displayHoursBlock(layoutInflater, llBreak, breaks);
        displayHoursBlock(layoutInflater, llPreferred, prefers);
    }

    /**
     * Adds one name/value row per entry in items, with the day name taken from DAY_LABELS at the
     * same index.
     */
    private void displayHoursBlock(LayoutInflater layoutInflater, LinearLayout llayout, String[] items) {
        for (int i = 0; i < items.length; i++) {
            View v = layoutInflater.inflate(R.layout.i_outlet_day, null);
            TextView tvName = (TextView) v.findViewById(R.id.tv_name);
            TextView tvValue = (TextView) v.findViewById(R.id.tv_value);
            tvName.setText(CustomLabelsManager.getLabel(DAY_LABELS[i]));
            tvValue.setText(items[i]);
            // Inserting at index i puts row i before any children the layout already holds, so the
            // days keep their order.
            llayout.addView(v, i);
        }
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MyProfileActivity.class));
    }

}
