/*
 * Settings file holding the profile, retailer and user id, the cache-size choice, notification and
 * communication toggles, currency, custom product field names, call-centre number and
 * order-quantity options. Saving a profile also copies its id to a separate key, and clear() is
 * overridden to keep that id across wipes. All toggles default to true.
 * getCommunicationPreferenceLabel joins the labels of the enabled channels, and getMinQuantity
 * derives from the stored profile's region.
 */
package com.ralrito.pref;

import android.content.Context;
import android.text.TextUtils;

import com.ralrito.data.Profile;
import com.ralrito.data.Retailer;
import com.ralrito.util.CustomLabelsManager;

import java.util.ArrayList;
import java.util.List;

public class SettingsPreferences extends BasePreferences {

    public static final String KEY_PROFILE = "key_profile";
    public static final String SETTINGS_PREFERENCES_NAME = "settings_preferences";

    private static final String KEY_CACHE_SIZE = "key_cache_size";
    private static final String KEY_USER_ID = "key_user_id";
    private static final String KEY_RETAILER = "key_retailer";

    private static final String KEY_NOTIFICATIONS_CONTENT = "key_notifications_content";
    private static final String KEY_NOTIFICATIONS_PRODUCT = "key_notifications_product";
    private static final String KEY_NOTIFICATIONS_CHALLENGE = "key_notifications_challenge";

    private static final String KEY_CP_EMAIL = "key_cp_email";
    private static final String KEY_CP_SMS = "key_cp_sms";
    private static final String KEY_CP_CALL = "key_cp_call";

    private static final String KEY_CURRENCY = "key_currency";
    private static final String KEY_PRODUCT_FIELD_NAMES = "key_product_field_names";
    private static final String KEY_CALL_CENTRE = "key_call_centre";
    private static final String KEY_EXPIRY_TOLERANCE_DAYS = "key_expiry_tolerance_days";
    private static final String KEY_IS_QUANTITIES_ENTER_IN_ORDERS = "key_is_quantities_enter_in_orders";
    private static final String KEY_INCREMENT_QUANTITY = "key_increment_quantity";

    public SettingsPreferences(Context context) {
        super(context, SETTINGS_PREFERENCES_NAME, true);
    }

    public void putProfile(Profile profile) {
        putObject(KEY_PROFILE, profile);
        // profile must be non-null; its id is also kept under KEY_USER_ID, which survives clear().
        putString(KEY_USER_ID, profile.getId());
    }

    public Profile getProfile() {
        return getObject(KEY_PROFILE, Profile.class);
    }

    /**
     * Stores the int as given; getChosenCacheSize returns 2 when nothing has been stored.
     */
    public void storeChosenCacheSize(int position) {
        putInt(KEY_CACHE_SIZE, position);
    }

    public void storeNotificationsContentOption(boolean isEnabled) {
        putBoolean(KEY_NOTIFICATIONS_CONTENT, isEnabled);
    }

    public void storeNotificationsProductOption(boolean isEnabled) {
        putBoolean(KEY_NOTIFICATIONS_PRODUCT, isEnabled);
    }

    public void storeNotificationsChallengeOption(boolean isEnabled) {
        putBoolean(KEY_NOTIFICATIONS_CHALLENGE, isEnabled);
    }

    public void storeCpEmailOption(boolean isEnabled) {
        putBoolean(KEY_CP_EMAIL, isEnabled);
    }

    public void storeCpSmsOption(boolean isEnabled) {
        putBoolean(KEY_CP_SMS, isEnabled);
    }

    public void storeCpCallOption(boolean isEnabled) {
        putBoolean(KEY_CP_CALL, isEnabled);
    }

    public int getChosenCacheSize() {
        return getInt(KEY_CACHE_SIZE, 2);
    }

    public String getUserId() {
        // Returns "" until a profile has been saved; the value survives clear().
        return getString(KEY_USER_ID, "");
    }

    public boolean isNotificationsContentEnabled() {
        return getBoolean(KEY_NOTIFICATIONS_CONTENT, true);
    }

    public boolean isNotificationsProductEnabled() {
        return getBoolean(KEY_NOTIFICATIONS_PRODUCT, true);
    }

    public boolean isNotificationsChallengeEnabled() {
        return getBoolean(KEY_NOTIFICATIONS_CHALLENGE, true);
    }

    public boolean isCpEmailEnabled() {
        return getBoolean(KEY_CP_EMAIL, true);
    }

    public boolean isCpSmsEnabled() {
        return getBoolean(KEY_CP_SMS, true);
    }

    public boolean isCpCallEnabled() {
        return getBoolean(KEY_CP_CALL, true);
    }

    /**
     * Adds labels in a fixed order (email, SMS, call) for each enabled channel and joins them with
     * ", ". Since all channels default to enabled, the default result has three labels. With SMS
     * off it is the email and call labels, and with all off it is "".
     */
    public String getCommunicationPreferenceLabel() {
        List<String> labels = new ArrayList<>();
        if (isCpEmailEnabled()) {
            labels.add(CustomLabelsManager.getLabel("$CP_Settings_CP_Email"));
        }
        if (isCpSmsEnabled()) {
            labels.add(CustomLabelsManager.getLabel("$CP_Settings_CP_SMS"));
        }
        if (isCpCallEnabled()) {
            labels.add(CustomLabelsManager.getLabel("$CP_Settings_CP_Call"));
        }
        return TextUtils.join(", ", labels);
    }

    public void putRetailer(Retailer retailer) {
        putObject(KEY_RETAILER, retailer);
    }

    public Retailer getRetailer() {
        return getObject(KEY_RETAILER, Retailer.class);
    }

    public void storeCurrency(String currencySymbol) {
        putString(KEY_CURRENCY, currencySymbol);
    }

    public String getCurrencySymbol() {
        return getString(KEY_CURRENCY, "");
    }

    public int getMinQuantity() {
        // Returns 20 when a stored profile's region equals "ireland" ignoring case; otherwise,
        // including when no profile is stored, it returns 1.
        return getProfile() != null && "ireland".equalsIgnoreCase(getProfile().getRegion()) ? 20 : 1;
    }


    @Override
    public void clear() {
        // The id must be read before super.clear() wipes the file; reading it afterwards would
        // give "" and the id would be lost.
        String userId = getUserId();
        super.clear();
        putString(KEY_USER_ID, userId);
    }

    public void putCustomProductFieldNames(String[] customProductFieldNames) {
        putObject(KEY_PRODUCT_FIELD_NAMES, customProductFieldNames);
    }

    /**
     * The array is written through putObject and rebuilt by passing String[].class to getObject.
     */
    public String[] getCustomProductFieldNames() {
        return getObject(KEY_PRODUCT_FIELD_NAMES, String[].class);
    }

    public void putCallCentrePhoneNumber(String phoneNumber) {
        putString(KEY_CALL_CENTRE, phoneNumber);
    }

    public String getCallCentrePhoneNumber() {
        // The null default lets callers tell an unset number apart from a stored one.
        return getString(KEY_CALL_CENTRE, null);
    }

    public void putExpiryToleranceDays(int expiryToleranceDays) {
        putInt(KEY_EXPIRY_TOLERANCE_DAYS, expiryToleranceDays);
    }

    public int getExpiryToleranceDays() {
        // Uses 19 days when no value has been stored.
        return getInt(KEY_EXPIRY_TOLERANCE_DAYS, 19);
    }

    public void putIsQuantitiesEnterInOuters(boolean isOuters) {
        putBoolean(KEY_IS_QUANTITIES_ENTER_IN_ORDERS, isOuters);
    }

    /**
     * The stored key string differs from the method names; changing it would stop reading values
     * already saved under it.
     */
    public boolean isQuantitiesEnterInOuters() {
        return getBoolean(KEY_IS_QUANTITIES_ENTER_IN_ORDERS, false);
    }

    public void putIncrementQuantity(String type) {
        putString(KEY_INCREMENT_QUANTITY, type);
    }

    public String getIncrementQuantity() {
        // Returns "DEFAULT" when no increment type has been stored.
        return getString(KEY_INCREMENT_QUANTITY, "DEFAULT");
    }
}
