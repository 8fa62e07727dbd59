/*
 * Robolectric tests of the settings area: profile, communication preference, rep contact,
 * feedback, legal pages, logout, language, data sync, push toggles and the app update dialog.
 * setUp signs a user in and keeps the local server for tearDown to stop. Most tests reach their
 * screen from the drawer through the Screens helpers and assert on the activity that next()
 * builds. Server data is read or changed through query, rest and setMarketSetting. Host.sync or
 * Host.runRequestedSync is called wherever the app must have exchanged data before the next check.
 */
package com.ralrito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.ralrito.Screens.*;

import android.accounts.Account;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.ui.CommunicationPreferenceSettingsActivity;
import com.ralrito.ui.FeedbackActivity;
import com.ralrito.ui.FeedbackConfirmationActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.InitialLoadingActivity;
import com.ralrito.ui.ItgLoginActivity;
import com.ralrito.ui.MyProfileActivity;
import com.ralrito.ui.MyRepActivity;
import com.ralrito.ui.PrivacyPolicyActivity;
import com.ralrito.ui.ProfileActivity;
import com.ralrito.ui.PushNotificationSettingsActivity;
import com.ralrito.ui.SettingsActivity;
import com.ralrito.ui.SettingsDataSyncActivity;
import com.ralrito.ui.TermsOfServiceActivity;
import com.ralrito.ui.view.SettingsOptionView;
import com.ralrito.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myProfileShowsContactOutletHoursAndPreferences() {
        SettingsActivity settings = fromDrawer(R.id.ib_settings, SettingsActivity.class);
        MyProfileActivity profile = click(settings, R.id.rl_my_profile_holder, MyProfileActivity.class);
        assertEquals("Sam", text(profile, R.id.tv_first_name));
        assertEquals("retailer@example.com", text(profile, R.id.tv_email));
        assertEquals("Corner Shop Leeds", text(profile, R.id.tv_shop_name));
        assertEquals("12 High Street", text(profile, R.id.tv_shop_address_1));
        assertEquals("Leeds, LS1 4AB", text(profile, R.id.tv_shop_address_3));
        ViewGroup opening = profile.findViewById(R.id.ll_opening);
        assertEquals("07:00 - 20:00", text(opening.getChildAt(0), R.id.tv_value));
        // The opening-hours row at index 6 has no hours and shows a dash.
        assertEquals("-", text(opening.getChildAt(6), R.id.tv_value));
        assertEquals("13:00 - 13:30", text(((ViewGroup) profile.findViewById(R.id.ll_break)).getChildAt(0), R.id.tv_value));
        assertEquals(label("$CP_Settings_MyProfile_Yes"), text(((ViewGroup) profile.findViewById(R.id.ll_preferred)).getChildAt(1), R.id.tv_value));
        assertEquals(label("$CP_Settings_CP_Email") + ", " + label("$CP_Settings_CP_SMS"), text(profile, R.id.tv_communication_preference));

        // A deep link in the launch extras makes Home start Settings and then My Profile, in that
        // order, so two next() calls are needed.
        Intent link = new Intent(profile, HomeActivity.class).putExtra("_od", "itg://my_connect/my_profile");
        Robolectric.buildActivity(HomeActivity.class, link).setup();
        next(SettingsActivity.class);
        assertEquals("Sam", text(next(MyProfileActivity.class), R.id.tv_first_name));

        // The profile screen opened directly shows the store id, and continue leads to Home.
        ProfileActivity own = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("GB-1001", text(own, R.id.tfv_store_id));
        own.findViewById(R.id.b_continue).performClick();
        next(HomeActivity.class);
    }

    @Test
    public void communicationPreferenceIsKeptByServerAndRevertsOnFailure() throws Exception {
        MyProfileActivity profile = click(fromDrawer(R.id.ib_settings, SettingsActivity.class), R.id.rl_my_profile_holder, MyProfileActivity.class);
        CommunicationPreferenceSettingsActivity cp = click(profile, R.id.rl_communication_preference_holder, CommunicationPreferenceSettingsActivity.class);
        SettingsOptionView call = cp.findViewById(R.id.pnov_call);
        SettingsPreferences prefs = new SettingsPreferences(cp);
        assertFalse(call.isChecked());
        // Turning call on writes the preference locally and sends it; the server's contact row
        // then holds all three values.
        call.performClick();
        Host.waitFor(prefs::isCpCallEnabled);
        assertTrue(query("SELECT Communication_Preference__c FROM Contact WHERE Id = '003000000000001AAA'").contains("\"email;sms;call\""));
        // Host.sync(105), the action that the user-profile row sends in the data sync test,
        // reloads the profile, so the stored profile also shows call enabled.
        Host.sync(105);
        assertTrue(prefs.getProfile().isCpCallEnabled());

        server.stop();
        // With the server stopped the second click cannot be sent, so the switch goes back to
        // checked and the preference stays enabled: a failure keeps the earlier value.
        call.performClick();
        Host.waitFor(call::isChecked);
        assertTrue(prefs.isCpCallEnabled());
    }

    @Test
    public void myRepCallsEmailsAndTextsTheRep() {
        MyRepActivity rep = fromDrawer(R.id.mi_my_rep, MyRepActivity.class);
        assertEquals("Chris Morgan", text(rep, R.id.tv_full_name));
        rep.findViewById(R.id.ll_phone_button).performClick();
        // The phone button opens a choice dialog. Its call row asks for confirmation, and only the
        // positive button starts the dial intent.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.tv_call_call_centre).performClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        Intent dial = shadowOf(rep).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 20 7946 0000", dial.getDataString());

        rep.findViewById(R.id.ll_email_button).performClick();
        assertEquals("mailto:chris.morgan@example.com", shadowOf(rep).getNextStartedActivity().getDataString());
        // With checkActivities(true), Robolectric fails any start that no installed app can
        // handle, so the SMS button finds no client and the app shows the toast instead.
        shadowOf(ITGApplication.getApp()).checkActivities(true);
        rep.findViewById(R.id.ll_sms_button).performClick();
        assertEquals(rep.getString(R.string.my_rep__missing_sms_client), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackNeedsEveryFieldThenCreatesServiceRequest() throws Exception {
        FeedbackActivity feedback = fromDrawer(R.id.mi_help_center, FeedbackActivity.class);
        Spinner category = feedback.findViewById(R.id.s_category);
        assertEquals(5, category.getCount());
        ((EditText) feedback.findViewById(R.id.et_subject)).setText("Shelf strip");
        ((EditText) feedback.findViewById(R.id.et_desc)).setText("Please send a new one.");
        // Subject and description are filled but the category is still at its first entry, so the
        // send is refused with the warning dialog.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals(label("$CP_HelpCentre_Warning"), text(dialog(feedback, "alert_dialog_fragment"), android.R.id.message));

        category.setSelection(2);
        click(feedback, R.id.btn_send, FeedbackConfirmationActivity.class);
        // The requested sync uploads the feedback. Afterwards the server holds the request with
        // its sub-category and the local feedback table is empty, so sent rows are removed.
        assertTrue(Host.runRequestedSync());
        assertTrue(query("SELECT Sub_Category__c, Category__c FROM Service_Request__c WHERE Subject__c = 'Shelf strip'")
                .contains("\"Product question\""));
        try (Cursor c = feedback.getContentResolver().query(SyncContract.Feedback.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        // Rotated, the loader hands the walked cursor back: the categories stay.
        ActivityController<FeedbackActivity> again = Robolectric.buildActivity(FeedbackActivity.class).setup();
        // Waiting until the loader has delivered makes sure the check after recreate tests the
        // cursor that is handed back, not a first load.
        Host.waitFor(() -> ((Spinner) again.get().findViewById(R.id.s_category)).getCount() == 5);
        again.recreate();
        assertEquals(5, ((Spinner) again.get().findViewById(R.id.s_category)).getCount());
    }

    @Test
    public void settingsShowVersionLegalPagesAndLogOut() {
        SettingsActivity settings = fromDrawer(R.id.ib_settings, SettingsActivity.class);
        assertEquals("2.2", text(settings, R.id.tv_version_summary));
        TermsOfServiceActivity terms = click(settings, R.id.rl_terms_holder, TermsOfServiceActivity.class);
        assertEquals("Terms of Service", terms.getTitle().toString());
        assertTrue(text(terms, R.id.tv_body).startsWith("Orders placed in the app"));
        PrivacyPolicyActivity privacy = click(settings, R.id.rl_policy_holder, PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", privacy.getTitle().toString());

        // Periodic sync is set first so that logout can be seen removing it. After the
        // confirmation, login opens, the account is gone, and the saved account has no periodic
        // syncs left.
        SyncHelper.setPeriodicSync(settings);
        Account account = Host.account();
        settings.findViewById(R.id.ll_logout).performClick();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        next(ItgLoginActivity.class);
        assertEquals(null, Host.account());
        assertTrue(ContentResolver.getPeriodicSyncs(account, SyncHelper.AUTHORITY).isEmpty());
    }

    @Test
    public void languageChangeIsSentThenAllDataComesInTheNewLanguage() throws Exception {
        SettingsActivity settings = fromDrawer(R.id.ib_settings, SettingsActivity.class);
        Spinner languages = settings.findViewById(R.id.s_languages);
        assertEquals("English", ((TextView) languages.getSelectedView()).getText().toString());
        // Choosing row 1 sends the change and starts the loading screen for a full reload.
        languages.setSelection(1);
        InitialLoadingActivity loading = next(InitialLoadingActivity.class);
        // Home's own sync may still be waiting; the host runs each request until the refresh has come in German.
        Host.waitFor(() -> Host.runRequestedSync() && "Einstellungen".equals(label("$CP_Menu_Settings")));
        // Once the reload is done, the profile stores the de_DE code.
        assertEquals("de_DE", new SettingsPreferences(loading).getProfile().getLanguage());
    }

    @Test
    public void storedLanguageWithoutRowSendsNoChange() throws Exception {
        // Sets the contact's language on the server and syncs the profile, so the app starts with
        // fr_FR stored before the screen opens.
        rest("sobjects/Contact/003000000000001AAA?_HttpMethod=PATCH", "{\"LanguageISOCode__c\":\"fr_FR\"}");
        Host.sync(105);
        // Cleared so that any start seen below can only come from the settings screen.
        shadowOf(ITGApplication.getApp()).clearNextStartedActivities();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Host.waitFor(() -> ((Spinner) settings.get().findViewById(R.id.s_languages)).getCount() == 2);
        // Two seconds of real time, with the looper run on each step, give any background send
        // time to happen before the null check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            idle();
        }
        // The first row shows, but no change is sent, so no refresh of all data starts.
        assertNull(shadowOf(ITGApplication.getApp()).getNextStartedActivity());
        assertEquals("fr_FR", new SettingsPreferences(settings.get()).getProfile().getLanguage());
        // Rotated, the loader hands the walked cursor back: the languages stay.
        settings.recreate();
        assertEquals(2, ((Spinner) settings.get().findViewById(R.id.s_languages)).getCount());
    }

    @Test
    public void dataSyncRowsShowRunningTimeOrError() throws Exception {
        SettingsDataSyncActivity sync = click(fromDrawer(R.id.ib_settings, SettingsActivity.class), R.id.ll_refresh_all, SettingsDataSyncActivity.class);
        // Clicking the content row marks it pending before any status arrives.
        sync.findViewById(R.id.ll_content).performClick();
        assertEquals(label("$CP_Sync_Pending"), text(sync, R.id.tv_content_summary));
        // A start broadcast for action 101 switches the row to running and shows its progress bar.
        SyncStatusReceiver.send(sync, SyncStatusReceiver.SyncStatus.SYNC_START, 101);
        idle();
        assertEquals(label("$CP_Sync_Running"), text(sync, R.id.tv_content_summary));
        assertEquals(View.VISIBLE, sync.findViewById(R.id.pb_content).getVisibility());
        assertTrue(Host.runRequestedSync());
        idle();
        // After the sync the row shows the stored content sync time, formatted as the UI does, and
        // can be clicked again.
        assertEquals(Util.getFormattedDateTimeForUi(new CommonPreferences(sync).getContentSyncTime()), text(sync, R.id.tv_content_summary));
        assertTrue(sync.findViewById(R.id.ll_content).isEnabled());

        // Rows and actions line up by index: clicking ll_rewards, for example, must request a sync
        // whose sync_action extra is 106.
        int[] rows = {R.id.ll_user_profile, R.id.ll_rewards, R.id.ll_challenges, R.id.ll_products, R.id.ll_order_history, R.id.ll_outlet};
        int[] actions = {105, 106, 100, 102, 108, 103};
        for (int i = 0; i < rows.length; i++) {
            sync.findViewById(rows[i]).performClick();
            assertEquals(actions[i], ShadowContentResolver.getStatus(Host.account(), SyncHelper.AUTHORITY).syncExtras.get("sync_action"));
        }
        sync.findViewById(R.id.ll_all).performClick();
        assertTrue(Host.runRequestedSync());
        idle();
        assertEquals(Util.getFormattedDateTimeForUi(new CommonPreferences(sync).getAllSyncTime()), text(sync, R.id.tv_all_summary));

        server.stop();
        // With the server stopped the full sync fails: the row shows the cannot-sync label and
        // stays enabled for a retry.
        sync.findViewById(R.id.ll_all).performClick();
        assertTrue(Host.runRequestedSync());
        idle();
        assertEquals(label("$CP_Sync_CantSync"), text(sync, R.id.tv_all_summary));
        assertTrue(sync.findViewById(R.id.ll_all).isEnabled());

        // Wiping asks for confirmation, then restarts on the loading screen and leaves the
        // products table empty.
        sync.findViewById(R.id.ll_wipe_all_data).performClick();
        positive(dialog(sync, "confirm_dialog_fragment"));
        next(InitialLoadingActivity.class);
        try (Cursor c = sync.getContentResolver().query(SyncContract.Products.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void pushNotificationRowsAreLabelledAndTogglesKept() {
        PushNotificationSettingsActivity push = Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
        assertEquals("Knowledge", text(push.findViewById(R.id.pnov_knowledge), R.id.tv_label));
        assertEquals("Products", text(push.findViewById(R.id.pnov_product), R.id.tv_label));
        assertEquals("Challenges", text(push.findViewById(R.id.pnov_challenge), R.id.tv_label));
        push.findViewById(R.id.pnov_knowledge).performClick();
        push.findViewById(R.id.pnov_challenge).performClick();
        // A freshly built screen shows that the toggles are stored, not just kept in the views;
        // products, left untouched, is still on.
        push = Robolectric.buildActivity(PushNotificationSettingsActivity.class).setup().get();
        assertFalse(((SettingsOptionView) push.findViewById(R.id.pnov_knowledge)).isChecked());
        assertTrue(((SettingsOptionView) push.findViewById(R.id.pnov_product)).isChecked());
        assertFalse(((SettingsOptionView) push.findViewById(R.id.pnov_challenge)).isChecked());
    }

    /** App start: the warning dialog, then the profile with the market's build settings. */
    private static InitialLoadingActivity startApp() {
        InitialLoadingActivity loading = Robolectric.buildActivity(InitialLoadingActivity.class).setup().get();
        // The warning dialog must be accepted before the update check runs. The wait ends only
        // once the update dialog fragment exists, so callers can read it straight away.
        positive(dialog(loading, "confirm_dialog_fragment"));
        Host.waitFor(() -> loading.getFragmentManager().findFragmentByTag("update_app_dialog_fragment") != null);
        return loading;
    }

    @Test
    public void newerBuildOffersInstallOrSkip() throws Exception {
        // The actual build on the server is higher than the 2.2 shown in settings, so the update
        // is offered but can be skipped.
        setMarketSetting("{\"Actual_Build_Version_Android__c\": 2.3}");
        InitialLoadingActivity loading = startApp();
        Dialog update = dialog(loading, "update_app_dialog_fragment");
        assertEquals(label("$CP_GeneralMessage_BuildNotNewest"), text(update, R.id.tv_message));
        update.findViewById(R.id.b_install).performClick();
        // Install opens the market page for the app's package; skip then dismisses the dialog.
        assertEquals("market://details?id=com.ralrito.mobile", shadowOf(loading).getNextStartedActivity().getDataString());
        update.findViewById(R.id.b_skip).performClick();
        idle();
        assertFalse(update.isShowing());
    }

    @Test
    public void minimumBuildAboveOrInvalidBuildForcesInstall() throws Exception {
        // A minimum allowed build above the installed one makes the update mandatory, so the skip
        // button is hidden.
        setMarketSetting("{\"Min_Allowed_Build_Version_Android__c\": 2.3}");
        Dialog update = dialog(startApp(), "update_app_dialog_fragment");
        assertEquals(label("$CP_GeneralMessage_BuildNotSupported"), text(update, R.id.tv_message));
        assertEquals(View.GONE, update.findViewById(R.id.b_skip).getVisibility());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(ITGApplication.getApp()).clearNextStartedActivities();
        // The server starts demanding build 2.3 while the settings screen is open. After sync 101
        // the app goes back to the loading screen, and its update dialog again offers no skip.
        server.setMinimumApiBuild("2.3");
        Host.sync(101);
        update = dialog(next(InitialLoadingActivity.class), "update_app_dialog_fragment");
        assertEquals(View.GONE, update.findViewById(R.id.b_skip).getVisibility());
    }
}
