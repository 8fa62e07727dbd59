/*
 * Holds app-wide flags and timestamps in a multi-process preferences file: the initial-sync flag,
 * onboarding and tutorial flags, the last notification-open time and sync times for each area.
 * Each per-area sync-time getter falls back to the last sync time when its own key was never
 * written, so a single setLastSyncTime seeds all of them until each area records its own. Tutorial
 * flags default to true, so each tutorial shows until it is turned off. Onboarding and
 * initial-sync flags default to false.
 */
package com.ralrito.pref;

import android.content.Context;

public class CommonPreferences extends BaseMultiProcessPreferences {

    private static final String COMMON_PREFERENCES_NAME = "common_preferences";
    private static final String KEY_LAST_SYNC = "key_last_sync";
    private static final String KEY_NEW_DATA_SYNC_TIME = "key_new_data_sync_time";
    private static final String KEY_WAS_INITIAL_SYNC = "key_was_initial_sync";
    private static final String KEY_ONBOARDING_OPENED = "key_onboarding_opened";
    private static final String KEY_SHOW_HOME_TUTORIAL = "key_show_home_tutorial";
    private static final String KEY_SHOW_PRODUCTS_TUTORIAL = "key_show_products_tutorial";
    private static final String KEY_SHOW_QUIZ_TUTORIAL = "key_show_quiz_tutorial";
    private static final String KEY_SHOW_ORDER_TUTORIAL = "key_show_order_tutorial";
    /**
     * These keys are public, unlike the ones above, so code outside this class can address the
     * same entries by name.
     */
    public static final String KEY_NOTIFICATION_OPEN_TIME = "key_notification_open_time";

    public static final String KEY_USER_PROFILE_SYNC_TIME = "key_user_profile_sync_time";
    public static final String KEY_CONTENT_SYNC_TIME = "key_content_sync_time";
    public static final String KEY_REWARDS_SYNC_TIME = "key_rewards_sync_time";
    public static final String KEY_CHALLENGES_SYNC_TIME = "key_challenges_sync_time";
    public static final String KEY_ORDER_HISTORY_SYNC_TIME = "key_order_history_sync_time";
    public static final String KEY_PRODUCTS_SYNC_TIME = "key_products_sync_time";
    public static final String KEY_OUTLET_SYNC_TIME = "key_outlet_sync_time";
    public static final String KEY_ALL_SYNC_TIME = "key_all_sync_time";

    public CommonPreferences(Context context) {
        super(context, COMMON_PREFERENCES_NAME);
    }

    /**
     * Defaults to false, so a fresh install reports that no initial sync has happened.
     */
    public boolean wasInitialSync() {
        return getBoolean(KEY_WAS_INITIAL_SYNC, false);
    }

    public void setWasInitialSync(boolean value) {
        put(KEY_WAS_INITIAL_SYNC, value);
    }

    public void setLastSyncTime(long milliseconds) {
        put(KEY_LAST_SYNC, milliseconds);
    }

    /**
     * Returns 0 when no sync time was ever stored, which is also the fallback value of every
     * per-area getter below.
     */
    public long getLastSyncTime() {
        return getLong(KEY_LAST_SYNC, 0);
    }

    public void setNewDataSyncTime(long milliseconds) {
        put(KEY_NEW_DATA_SYNC_TIME, milliseconds);
    }

    public long getNewDataSyncTime() {
        return getLong(KEY_NEW_DATA_SYNC_TIME, 0);
    }

    /**
     * Defaults to true until setShowHomeTutorial(false) is stored; the other tutorial getters
     * follow the same rule.
     */
    public boolean showHomeTutorial() {
        return getBoolean(KEY_SHOW_HOME_TUTORIAL, true);
    }

    public void setShowHomeTutorial(boolean show) {
        put(KEY_SHOW_HOME_TUTORIAL, show);
    }


    public boolean showProductsTutorial() {
        return getBoolean(KEY_SHOW_PRODUCTS_TUTORIAL, true);
    }

    public void setShowProductsTutorial(boolean show) {
        put(KEY_SHOW_PRODUCTS_TUTORIAL, show);
    }

    public boolean showOrderTutorial() {
        return getBoolean(KEY_SHOW_ORDER_TUTORIAL, true);
    }

    public void setShowOrderTutorial(boolean show) {
        put(KEY_SHOW_ORDER_TUTORIAL, show);
    }

    public boolean showQuizTutorial() {
        return getBoolean(KEY_SHOW_QUIZ_TUTORIAL, true);
    }

    public void setShowQuizTutorial(boolean show) {
        put(KEY_SHOW_QUIZ_TUTORIAL, show);
    }

    public boolean wasOnboardingOpened() {
        return getBoolean(KEY_ONBOARDING_OPENED, false);
    }

    public void setOnboardingOpened(boolean opened) {
        put(KEY_ONBOARDING_OPENED, opened);
    }

    /**
     * Stores the time when notifications were last opened.
     *
     * @param timeMs time in milliseconds
     */
    public void setLastTimeWhenNotificationsWasOpened(long timeMs) {
        put(KEY_NOTIFICATION_OPEN_TIME, timeMs);
    }

    /**
     * Returns 0 when notifications have never been recorded as opened.
     */
    public long getLastTimeWhenNotificationsWasOpened() {
        return getLong(KEY_NOTIFICATION_OPEN_TIME, 0);
    }


    public void setUserProfileSyncTime(long milliseconds) {
        put(KEY_USER_PROFILE_SYNC_TIME, milliseconds);
    }

    public long getUserProfileSyncTime() {
        // Example: after setLastSyncTime(1000) with no profile time stored, this returns 1000.
        // After setUserProfileSyncTime(2000), it returns 2000 whatever the last sync time later
        // becomes.
        return getLong(KEY_USER_PROFILE_SYNC_TIME, getLastSyncTime());
    }

    public void setContentSyncTime(long milliseconds) {
        put(KEY_CONTENT_SYNC_TIME, milliseconds);
    }

    public long getContentSyncTime() {
        return getLong(KEY_CONTENT_SYNC_TIME, getLastSyncTime());
    }

    public void setRewardsSyncTime(long milliseconds) {
        put(KEY_REWARDS_SYNC_TIME, milliseconds);
    }

    public long getRewardsSyncTime() {
        return getLong(KEY_REWARDS_SYNC_TIME, getLastSyncTime());
    }

    public void setChallengesSyncTime(long milliseconds) {
        put(KEY_CHALLENGES_SYNC_TIME, milliseconds);
    }

    public long getChallengesSyncTime() {
        return getLong(KEY_CHALLENGES_SYNC_TIME, getLastSyncTime());
    }

    public void setProductsSyncTime(long milliseconds) {
        put(KEY_PRODUCTS_SYNC_TIME, milliseconds);
    }

    public long getProductsSyncTime() {
        return getLong(KEY_PRODUCTS_SYNC_TIME, getLastSyncTime());
    }

    public void setOrderHistorySyncTime(long milliseconds) {
        put(KEY_ORDER_HISTORY_SYNC_TIME, milliseconds);
    }

    public long getOrderHistorySyncTime() {
        return getLong(KEY_ORDER_HISTORY_SYNC_TIME, getLastSyncTime());
    }

    public void setOutletSyncTime(long milliseconds) {
        put(KEY_OUTLET_SYNC_TIME, milliseconds);
    }

    public long getOutletSyncTime() {
        return getLong(KEY_OUTLET_SYNC_TIME, getLastSyncTime());
    }

    public void setAllSyncTime(long milliseconds) {
        put(KEY_ALL_SYNC_TIME, milliseconds);
    }

    public long getAllSyncTime() {
        // Follows the same fallback as the other per-area getters; storing the "all" time does not
        // update any single area's time.
        return getLong(KEY_ALL_SYNC_TIME, getLastSyncTime());
    }
}
