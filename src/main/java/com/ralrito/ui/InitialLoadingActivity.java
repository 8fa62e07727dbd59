/*
 * Splash screen that runs after sign-in and decides whether local data must be wiped. It fetches
 * the user profile and picks a language, checks the app version, runs a full sync with a progress
 * bar, and then opens HomeActivity. onCreate picks a path from the intent extras and the stored
 * labels, and sets flags that onResume(RestClient) acts on once. Sync broadcasts move the progress
 * bar and trigger the final navigation. Dialog button callbacks are routed by request code to the
 * next step of the same flow.
 */
package com.ralrito.ui;

import android.accounts.Account;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.crashlytics.android.Crashlytics;
import com.renmelia.etpushsdk.ETException;
import com.renmelia.etpushsdk.ETPush;
import com.ralrito.R;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.api.request.SettingsRequest;
import com.ralrito.api.request.UserProfileRequest;
import com.ralrito.data.Language;
import com.ralrito.data.Profile;
import com.ralrito.database.DatabaseHelper;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.pref.MyRepPreferences;
import com.ralrito.pref.PointsPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.pref.UserPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.sync.downloader.UserProfileDownloader;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.dialog.BaseDialog;
import com.ralrito.ui.dialog.ConfirmDialogFragment;
import com.ralrito.ui.dialog.NoInternetConnectionDialog;
import com.ralrito.ui.dialog.UpdateAppDialogFragment;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.accounts.UserAccountManager;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;
import com.salesforce.androidsdk.smartsync.app.SmartSyncSDKManager;

import java.io.IOException;
import java.util.Locale;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

public class InitialLoadingActivity extends BaseActivity implements SyncStatusReceiver.SyncStatusListener, ConfirmDialogFragment.ActionListener, AlertDialogFragment.ActionListener, UpdateAppDialogFragment.ActionListener,LoaderManager.LoaderCallbacks<Cursor>{

    /**
     * Request codes handed to dialogs and matched in the dialog callbacks to tell which dialog a
     * button press came from.
     */
    private static final int REQUEST_CODE_WELCOME_MESSAGE = 100;
    private static final int REQUEST_CODE_INVALID_RESPONSE = 101;
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 102;
    private static final int REQUEST_CODE_WARN_DIALOG = 103;
    private static final int REQUEST_CODE_NOT_CONFIRMED = 104;

    /**
     * Extras set by the two static starters below and read in onCreate to choose the startup path.
     */
    private static final String EXTRA_INVALID_BUILD = "invalid_build";
    private static final String EXTRA_REFRESH_ALL = "refresh_all";
    private SyncStatusReceiver mSyncStatusReceiver;
    private SyncCancelledReceiver mSyncCancelledReceiver;
    private ProgressBar mProgressBarHorizontal;

    private ProgressBar mProgressBarIndeterminate;
    private TextView mProgressTextView;
    private Profile mProfile;

    private CommonPreferences mPref;
    private UserPreferences mUserPref;
    /**
     * Last sync phase seen; starts null and is used to ignore repeated finish or error broadcasts.
     */
    private SyncStatusReceiver.SyncStatus mSyncStatus;
    /**
     * Set in onCreate when the custom-labels sync must run first; onResume consumes it once.
     */
    private boolean executeBaseRequests;
    /**
     * Queues the profile request for onResume; cleared after it runs so later resumes do not
     * repeat it.
     */
    private boolean executeUiGraphRequest;
    /**
     * Tracks whether mSyncStatusReceiver was registered, because unregistering a receiver that was
     * never registered throws IllegalArgumentException.
     */
    private boolean isReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHockeyAppCrashReporting();
        setContentView(R.layout.a_initial_loading);
        mProgressBarHorizontal = (ProgressBar) findViewById(R.id.pb_progress_horizontal);
        mProgressBarIndeterminate = (ProgressBar) findViewById(R.id.pb_progress_indeterminate);
        getToolbar().setVisibility(View.GONE);
        mProgressTextView = (TextView) findViewById(R.id.tv_progress);

        mSyncStatusReceiver = new SyncStatusReceiver(this);
        mPref = new CommonPreferences(this);
        mUserPref = new UserPreferences(this);
        mSyncCancelledReceiver = new SyncCancelledReceiver();
        CustomLabelsStorage customLabelsStorage = new CustomLabelsStorage(this);
        // Registered for the whole life of the activity, which is why onDestroy unregisters it
        // without a check.
        registerReceiver(mSyncCancelledReceiver, new IntentFilter("com.ralrito.sync_canceled"));
        if (getIntent().hasExtra(EXTRA_REFRESH_ALL)) {
            // The extra is removed so a later read of this intent no longer asks for a full wipe.
            getIntent().removeExtra(EXTRA_REFRESH_ALL);
            clearUserData();
            // The profile request is not sent here; onResume(RestClient) runs it when this flag is
            // set.
            executeUiGraphRequest = true;
        } else if (getIntent().hasExtra(EXTRA_INVALID_BUILD)) {
            showDialog(UpdateAppDialogFragment.newInstance(false));
            executeUiGraphRequest = true;
        } else {
            UserAccount curAccount = SmartSyncSDKManager.getInstance().getUserAccountManager().getCurrentUser();
            // A signed-in user whose custom labels are already stored goes straight to the warning
            // dialog. Otherwise the labels are synced first, and onSyncFinish shows the same
            // dialog once that sync ends.
            if (curAccount != null && customLabelsStorage.isInitialized()) {
                showWarningDialog();
            } else {
                executeBaseRequests = true;
            }
        }

        // The hero icon comes from theme storage, which may still be empty on first run; it is set
        // again after the profile arrives.
        setHeroIconSplash();

    }

    private void enableHockeyAppCrashReporting() {
        // Crashes found at startup are uploaded without asking the user, because
        // shouldAutoUploadCrashes returns true.
        CrashManager.register(this, getString(R.string.hockey_app_id), new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    @Override
    public void onResume(RestClient client) {
        super.onResume(client);
        UserAccount curAccount = SmartSyncSDKManager.getInstance().getUserAccountManager().getCurrentUser();
        // The labels sync is started only with a current user; both flags are cleared so a later
        // resume does not start it again.
        if (curAccount != null) {
            if (executeBaseRequests) {
                registerReceiver(mSyncStatusReceiver, SyncStatusReceiver.getIntentFilter());
                isReceiverRegistered = true;
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CUSTOM_LABELS, this);
                executeUiGraphRequest = false;
                executeBaseRequests = false;
            }
        }
        // Runs for the refresh-all and invalid-build paths, whether or not a user is present.
        if (executeUiGraphRequest) {
            executeUiGraphRequest();
            executeUiGraphRequest = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        String prevLogin = mUserPref.getLogin();
        SmartSyncSDKManager instance = SmartSyncSDKManager.getInstance();
        UserAccountManager userAccountManager = instance.getUserAccountManager();
        UserAccount curAccount = userAccountManager.getCurrentUser();
        if (curAccount != null) {
            // The login key has the form "user|server". A different stored key means another
            // account signed in, so all local data is wiped before the new key is saved; with no
            // stored key (first run) nothing is wiped.
            String curLogin = curAccount.getUsername() + "|" +
                    curAccount.getLoginServer();
            if (prevLogin != null && !prevLogin.equals(curLogin)) {
                clearUserData();
            }
            mUserPref.setLogin(curLogin);
        }
    }

    @Override
    public void onDestroy() {
        if (getRestClient() != null){
            // The filter accepts every request, so all pending Volley requests are cancelled and
            // their callbacks are not delivered to the destroyed activity.
            getRestClient().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
        if (isReceiverRegistered) {
            unregisterReceiver(mSyncStatusReceiver);
        }
        unregisterReceiver(mSyncCancelledReceiver);
        super.onDestroy();
    }


    @Override
    protected void onChangeProgressBarVisibility(boolean visible) {
        mProgressBarIndeterminate.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Wipes the database tables, the theme, the labels and every preference store, including the
     * stored login key. It is used for an account change, for refresh-all and for a profile
     * language change.
     */
    private void clearUserData() {
        new DatabaseHelper(this).clearAllTables();
        ThemeManager.getInstance().clearThemeStorage();
        CustomLabelsManager.clear();
        new SettingsPreferences(this).clear();
        new PointsPreferences(this).clear();
        new MyRepPreferences(this).clear();
        mPref.clear();
        mUserPref.clear();
    }

    /**
     * Fetches the profile for the stored user id. Before that, the push subscriber key is set to
     * the username; if that fails, the failure is only logged and the request still goes out. Any
     * exception from handleResponse is turned into onError, where an InvalidBuildException shows
     * the update dialog built with false.
     */
    private void executeUiGraphRequest() {
        String userId = SalesforceSDKManager.getInstance().getUserAccountManager().getStoredUserId();
        com.ralrito.api.request.common.Request request = new UserProfileRequest(1, userId);
        try {
            String userName = SalesforceSDKManager.getInstance().getUserAccountManager().getCurrentUser().getUsername();
            ETPush pushManager = ETPush.pushManager();
            pushManager.setSubscriberKey(userName);
        } catch (ETException e) {
            L.logToCrashlytics(e,"Can't set SubscriberKey!");
        }
        executeSalesforceRequestWithProgress(request, new SalesforceRequestCallback(this) {
            @Override
            public void onSuccess(RestRequest request, RestResponse response) {
                try {
                    handleResponse(response);
                } catch (Exception e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Exception exception) {
                if (exception instanceof InvalidBuildException) {
                    showDialog(UpdateAppDialogFragment.newInstance(false));
                } else {
                    super.onError(exception);
                }
            }
        }, true);
    }

    /**
     * Compares the built-in version 2.2 with the actual and minimum versions from the theme, and
     * returns true when it showed an update dialog. The 0.001 tolerance treats float equality.
     * Actual 2.5 with minimum 2.2: current equals minimum, so newInstance(true). Actual 2.5 with
     * minimum 2.4: 2.4 > 2.2, so newInstance(false). Actual 2.2 with minimum 2.0: no dialog, and
     * it returns false.
     */
    private boolean checkAppVersion() {
        boolean isShow = true;
        float actualBuildVersion = getThemeManager().getActualBuildVersion();
        float minAllowedBuildVersion = getThemeManager().getMinAllowedBuildVersion();
        float currentVersion = Float.valueOf("2.2");
        if (actualBuildVersion > currentVersion && ((currentVersion > minAllowedBuildVersion)
                || (Math.abs(currentVersion - minAllowedBuildVersion) < 0.001))) {
            showDialog(UpdateAppDialogFragment.newInstance(true));
        } else if (minAllowedBuildVersion > currentVersion) {
            showDialog(UpdateAppDialogFragment.newInstance(false));
        } else {
            isShow = false;
        }
        return isShow;
    }

    /**
     * Starts the full download. Any running sync is cancelled and periodic sync is scheduled. If a
     * sync is already active or pending, the progress bar shows at once through onSyncStart(null).
     * A fresh sync is then requested, relaunch on cancellation is turned on, and the initial-sync
     * flag is saved before that sync completes.
     */
    private void downloadAllData() {
        registerReceiver(mSyncStatusReceiver, SyncStatusReceiver.getIntentFilter());
        isReceiverRegistered = true;
        SyncHelper.cancelSync(this);
        SyncHelper.setPeriodicSync(this);
        if (isSyncActiveOrPending()) {
            onSyncStart(null);
        }
        SyncHelper.requestSync(this);
        mSyncCancelledReceiver.enableSyncRelaunch();
        mPref.setWasInitialSync(true);
    }

    /**
     * Returns false when no sync account can be created; otherwise it checks the account against
     * the sync provider authority.
     */
    private boolean isSyncActiveOrPending() {
        boolean result = false;
        Account account = SyncHelper.createSyncAccount(this);
        if (account != null) {
            boolean isActive = ContentResolver.isSyncActive(account, "com.ralrito.sync.provider");
            boolean isPending = ContentResolver.isSyncPending(account, "com.ralrito.sync.provider");
            if (isActive || isPending) {
                result = true;
            }
        }
        return result;
    }

    private void handleResponse(RestResponse response)
            throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        // A null or failed response shows the no-connection dialog, and the flow stops until the
        // user acts.
        if (response != null && response.isSuccess()) {
            RestUtil.invalidBuildChecking(response);
            SettingsPreferences settingsPreferences = new SettingsPreferences(this);
            Profile profile = settingsPreferences.getProfile();
            // The previous language is read before handleUserProfileResponse overwrites the stored
            // profile, so the two can be compared.
            String prevProfileLanguage = profile != null ? profile.getLanguage() : null;
            UserProfileDownloader.handleUserProfileResponse(response, this);
            // The theme may have changed with the new profile, so the progress colors and the hero
            // icon are applied again.
            Util.setProgressBarDrawable(mProgressBarHorizontal, getThemeManager().getSecondaryColor());
            mProgressTextView.setTextColor(getThemeManager().getTextColor());
            setHeroIconSplash();
            mProfile = settingsPreferences.getProfile();
            String newProfileLanguage = mProfile.getLanguage();
            // An empty language is chosen from the device locale through the loader. A changed
            // language wipes the data and runs a full sync with no version check. In every other
            // case the version check runs, and the full sync is skipped only when an earlier
            // language existed and the initial sync was done. On first run prevProfileLanguage is
            // null, so the full sync always runs.
            if (TextUtils.isEmpty(newProfileLanguage)){
                setDefaultLanguageForUser();
            } else if (prevProfileLanguage != null && !newProfileLanguage.equals(prevProfileLanguage)) {
                clearUserData();
                downloadAllData();
            } else {
                checkAppVersionAndDownloadRestData(prevProfileLanguage != null && mPref.wasInitialSync());
            }
        } else {
            showInvalidResponseDialog();
        }
    }

    private void setHeroIconSplash() {
        String heroIconPath = ThemeManager.getInstance().getHeroIconPath();
        if (!TextUtils.isEmpty(heroIconPath)) {
            ImageLoader.getInstance().displayImage(heroIconPath,
                    (ImageView)findViewById(R.id.iv_logo), new DisplayOptionsFactory().getBasicDisplayOptions());
        }
    }

    private void setDefaultLanguageForUser() {
        // forceLoad starts the language query at once; the rows arrive in onLoadFinished.
        getLoaderManager().initLoader(0,null,this).forceLoad();
    }

    /**
     * After the language is saved on the server, the flow always continues with a full sync. A
     * failure while building the request is only logged.
     */
    private void executeSetLanguageRequest(String language) {
        try {
            com.ralrito.api.request.common.Request request = SettingsRequest.createLanguageRequest(this, getRestClient(), 0, language);
            executeSalesforceRequest(request, new SalesforceRequestCallback(this) {
                @Override
                public void onSuccess(RestRequest request, RestResponse response) {
                    checkAppVersionAndDownloadRestData(false);
                }
            });
        } catch (Exception e) {
            L.log(e);
        }
    }

    /**
     * When checkAppVersion showed a dialog, nothing happens here, and the flow continues from
     * onSkipClick, onInstallClick or onCancelUpdate.
     */
    private void checkAppVersionAndDownloadRestData(boolean skipFullSync) {
        if (!checkAppVersion()) {
            if (skipFullSync) {
                startHomeActivity();
            } else {
                downloadAllData();
            }
        }
    }

    private void showInvalidResponseDialog() {

        showDialog(new NoInternetConnectionDialog());
    }

    @Override
    public void onSyncStart(Intent intent) {
        // A null intent comes from downloadAllData. The start of a custom-labels sync is ignored,
        // so the progress bar appears only for the full sync.
        if (intent == null) {
            startSync();
        } else {
            int syncAction = intent.getIntExtra("sync_action", 0);
            if (syncAction != SyncAdapter.SYNC_ACTION_SYNC_CUSTOM_LABELS) {
                startSync();
            }
        }
    }

    @Override
    public void onSyncFinish(Intent intent) {
        int syncAction = intent.getIntExtra("sync_action", 0);
        // The end of the labels sync leads to the login warning. Any other sync finishes the flow
        // only on its first finish broadcast, then shows the welcome message or opens
        // HomeActivity.
        if (syncAction == SyncAdapter.SYNC_ACTION_SYNC_CUSTOM_LABELS) {
            onChangeProgressBarVisibility(false);
            showWarningDialog();
        }
        else if (mSyncStatus != SyncStatusReceiver.SyncStatus.SYNC_FINISH) {
            mSyncStatus = SyncStatusReceiver.SyncStatus.SYNC_FINISH;
            if (getThemeManager().isDisplayWelcomeMessage()) {
                showWelcomeDialog();
            } else {
                startHomeActivity();
            }
        }
    }

    private void startSync() {
        mSyncStatus = SyncStatusReceiver.SyncStatus.SYNC_START;
        mProgressBarHorizontal.setVisibility(View.VISIBLE);
        // Resets the bar and the text to 0% at each sync start.
        onSyncProgress(0);
    }

    private void startHomeActivity() {
        HomeActivity.startActivity(this);
        finish();
    }

    @Override
    public void onSyncError(Intent intent) {
        // Only the first error is shown, and none after the sync has finished, so repeated
        // broadcasts do not stack dialogs.
        if (mSyncStatus != SyncStatusReceiver.SyncStatus.SYNC_ERROR
                && mSyncStatus != SyncStatusReceiver.SyncStatus.SYNC_FINISH) {
            mSyncStatus = SyncStatusReceiver.SyncStatus.SYNC_ERROR;
            mProgressBarHorizontal.setVisibility(View.INVISIBLE);
            mProgressTextView.setText("");
            showDialog(new NoInternetConnectionDialog());
        }
    }

    @Override
    public void onSyncProgress(int progress) {
        mProgressBarHorizontal.setProgress(progress);
        // For example, progress 42 sets the bar to 42 and the text to "42%".
        mProgressTextView.setText(progress + "%");
    }

    @Override
    public void handleException(Exception ex) {
        extractErrorTitleMessagePair(ex);
        L.log(ex);
        sendBugReportToCrashlytics(ex);
        showDialog(new NoInternetConnectionDialog());
    }

    @Override
    public void onOkClick(int requestCode) {
        // OK on the welcome message opens HomeActivity; OK on the closing dialog
        // (REQUEST_CODE_NOT_CONFIRMED) ends the activity.
        if (requestCode == REQUEST_CODE_WELCOME_MESSAGE) {
            startHomeActivity();
        } else if (requestCode == REQUEST_CODE_INVALID_RESPONSE) {
            SalesforceSDKManager.getInstance().logout(this);
        } else if (requestCode == REQUEST_CODE_NOT_CONFIRMED) {
            finish();
        }
    }

    @Override
    public void onCancel(int requestCode) {
        finish();
    }

    @Override
    public void onPositiveButtonClick(int requestCode) {
        // Confirming the login warning starts the profile request.
        if (requestCode == REQUEST_CODE_WARN_DIALOG) {
            executeUiGraphRequest();
        } else if (requestCode == REQUEST_CODE_CONFIRM_DIALOG) {
            executeUiGraphRequest();
        }
    }

    @Override
    public void onNegativeButtonClick(int requestCode) {
        if (requestCode == REQUEST_CODE_WARN_DIALOG) {
            // The closing dialog is posted, so it is shown after the warning dialog's click
            // handling has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showClosingDialog();
                }
            });
        } else if (requestCode == REQUEST_CODE_CONFIRM_DIALOG) {
            finish();
        }
    }

    @Override
    public void showDialog(BaseDialog dialog) {
        getActivityHelper().showDialog(dialog, true);
    }

    private void redirectToPlayStore() {
        try {
            // If no app can handle the market URI, startActivity throws, and the exception is only
            // logged to Crashlytics.
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.ralrito.mobile"));
            startActivity(viewIntent);
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public void onInstallClick() {
        redirectToPlayStore();
    }

    @Override
    public void onSkipClick() {
        // Skipping an update goes to HomeActivity if a full sync was done before, and otherwise
        // starts one. The update dialog is then dismissed by its tag.
        if(mPref.wasInitialSync()) {
            startHomeActivity();
        } else {
            downloadAllData();
        }
        UpdateAppDialogFragment d = (UpdateAppDialogFragment) getFragmentManager().findFragmentByTag("update_app_dialog_fragment");
        d.dismiss();
    }

    @Override
    public void onCancelUpdate() {
        finish();
    }

    /**
     * NEW_TASK with CLEAR_TASK leaves this activity alone in a new task; the extra makes onCreate
     * wipe all data and fetch the profile again.
     */
    public static void startActivityAndRefreshAllData(Context context) {
        Intent intent = new Intent(context, InitialLoadingActivity.class);
        intent.putExtra(EXTRA_REFRESH_ALL, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * The same launch flags apply; onCreate shows the update dialog built with false and also
     * queues the profile request.
     */
    public static void startActivityAndShowInvalidBuildDialog(Context context) {
        Intent intent = new Intent(context, InitialLoadingActivity.class);
        intent.putExtra(EXTRA_INVALID_BUILD, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries every row of the language table with no projection, selection or sort order.
        return new CursorLoader(this,
                SyncContract.Language.CONTENT_URI,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The device locale string, for example "en_US", is matched case-insensitively against
        // each language code. The first match wins. With no match, the theme's default language is
        // used. A redelivered cursor has already been walked, so it is moved back first.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            Language language = Tables.TableLanguage.cursorToLanguage(data);
            if (Locale.getDefault().toString().equalsIgnoreCase(language.getCode())) {
                executeSetLanguageRequest(language.getCode());
                return;
            }
        }
        executeSetLanguageRequest(ThemeManager.getInstance().getDefaultLanguage());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void invalidBuildDetected() {
        showDialog(UpdateAppDialogFragment.newInstance(false));
    }

    /**
     * Re-requests a sync when a sync cancelled broadcast arrives, but only after downloadAllData
     * turned relaunch on. Cancellations before the full download are ignored.
     */
    private static class SyncCancelledReceiver extends BroadcastReceiver {

        private boolean relaunchSync;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (relaunchSync) {
                SyncHelper.requestSync(context);
            }
        }

        public void enableSyncRelaunch() {
            relaunchSync = true;
        }
    }

    /**
     * The welcome dialog cannot be cancelled, so OK is the way on, and onOkClick then opens
     * HomeActivity.
     */
    private void showWelcomeDialog() {
        String msg = CustomLabelsManager.getLabel("$CP_Welcome_Message");
        // An empty welcome label shows no dialog and opens HomeActivity at once.
        if (!TextUtils.isEmpty(msg)) {
            AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, msg, REQUEST_CODE_WELCOME_MESSAGE);
            alertDialog.setCancelable(false);
            showDialog(alertDialog);
        } else {
            startHomeActivity();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Yes starts the profile
     * request, and No leads to the closing dialog.
     */
    public void showWarningDialog() {
        String msg = CustomLabelsManager.getLabel("$CP_Login_Warning_Body");
        String yesBtn = CustomLabelsManager.getLabel("$CP_Login_Warning_Yes");
        String noBtn = CustomLabelsManager.getLabel("$CP_Login_Warning_No");
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(null, msg,
                REQUEST_CODE_WARN_DIALOG, yesBtn, noBtn);
        confirmDialog.setCancelable(false);
        showDialog(confirmDialog);
    }

    /**
     * Pressing OK on this dialog ends the activity through onOkClick.
     */
    public void showClosingDialog() {
        String msg = CustomLabelsManager.getLabel("$CP_Login_Warning_No_Extended");
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, msg, REQUEST_CODE_NOT_CONFIRMED);
        alertDialog.setCancelable(false);
        showDialog(alertDialog);
    }
}
