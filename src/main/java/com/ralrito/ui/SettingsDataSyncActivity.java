/*
 * Shows the last sync time of each data area and lets the user sync one area, sync everything, or
 * confirm a wipe that reloads all data. A row click requests the sync through SyncHelper, shows a
 * pending label and disables the row; the SyncStatusReceiver registered in onCreate and
 * unregistered in onDestroy delivers start, finish and error broadcasts, which handleSyncState
 * routes by their sync_action extra to that row's progress bar, enabled state and summary. For
 * full syncs it also counts broadcasts in syncCounter and, after the second, restarts
 * InitialLoadingActivity with a full refresh if the profile language differs from
 * previousLanguage.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.ui.dialog.ConfirmDialogFragment;
import com.ralrito.ui.dialog.NoInternetConnectionDialog;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.Locale;

public class SettingsDataSyncActivity extends BaseActivity implements View.OnClickListener,
        SyncStatusReceiver.SyncStatusListener, ConfirmDialogFragment.ActionListener {
    /**
     * Request code given to the wipe confirmation dialog; the dialog callbacks here do not look at
     * it.
     */
    public static final int REQUEST_CODE = 1000;

    private CommonPreferences mCommonPref;
    private SyncStatusReceiver mSyncReceiver;

    private TextView mUserProfileSummaryTV;
    private TextView mContentSummaryTV;
    private TextView mRewardsSummaryTV;
    private TextView mChallengesSummaryTV;
    private TextView mProductsSummaryTV;
    private TextView mOrderHistorySummaryTV;
    private TextView mOutletSummaryTV;
    private TextView mAllSummaryTV;
    /**
     * Profile language read at the end of onCreate and never reassigned, so every full sync while
     * this screen is open is compared against the language it had when it opened.
     */
    private String previousLanguage = "";
    /**
     * Counts full-sync callbacks (those without an action) from the last start. After the second
     * one, the language is compared and the count resets.
     */
    private int syncCounter = 0;

    /**
     * Title labels that onCreate tints with the theme's primary color.
     */
    private static final int[] LABEL_IDS = new int[]{R.id.tv_user_profile_label,
            R.id.tv_content_label, R.id.tv_rewards_label, R.id.tv_challenges_label,
            R.id.tv_products_label, R.id.tv_order_history_label, R.id.tv_outlet_label, R.id.tv_all_label};

    /**
     * Each of these rows gets this activity as click listener and a themed arrow; each id must
     * exist in the layout, because onCreate calls setOnClickListener on the found view without a
     * null check.
     */
    private static final int[] CLICKABLE_ROW_IDS = new int[]{
            R.id.ll_user_profile, R.id.ll_content,
            R.id.ll_rewards, R.id.ll_challenges, R.id.ll_products,
            R.id.ll_order_history, R.id.ll_outlet, R.id.ll_wipe_all_data,
            R.id.ll_all
    };

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsDataSyncActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings_data_sync, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Settings_Data_Synchronization"));
        ((ImageView) findViewById(R.id.iv_logo)).setColorFilter(getThemeManager().getPrimaryColor());

        mCommonPref = new CommonPreferences(this);
        mSyncReceiver = new SyncStatusReceiver(this);
        // Registered before any sync can be requested from this screen and removed only in
        // onDestroy, so broadcasts that arrive while the activity is stopped still reach
        // handleSyncState.
        registerReceiver(mSyncReceiver, SyncStatusReceiver.getIntentFilter());

        mUserProfileSummaryTV = (TextView) findViewById(R.id.tv_user_profile_summary);
        mContentSummaryTV = (TextView) findViewById(R.id.tv_content_summary);
        mRewardsSummaryTV = (TextView) findViewById(R.id.tv_rewards_summary);
        mChallengesSummaryTV = (TextView) findViewById(R.id.tv_challenges_summary);
        mProductsSummaryTV = (TextView) findViewById(R.id.tv_products_summary);
        mOrderHistorySummaryTV = (TextView) findViewById(R.id.tv_order_history_summary);
        mOutletSummaryTV = (TextView) findViewById(R.id.tv_outlet_summary);
        mAllSummaryTV = (TextView) findViewById(R.id.tv_all_summary);

        Profile profile = new SettingsPreferences(this).getProfile();
        // The initial summaries are formatted with a Locale derived from the profile language; the
        // later updates in handleSyncState call the Util overload without a locale.
        Locale locale = Util.getLocaleByLanguage(profile.getLanguage());

        mUserProfileSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getUserProfileSyncTime(), locale));
        mContentSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getContentSyncTime(), locale));
        mRewardsSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getRewardsSyncTime(), locale));
        mChallengesSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getChallengesSyncTime(), locale));
        mProductsSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getProductsSyncTime(), locale));
        mOrderHistorySummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getOrderHistorySyncTime(), locale));
        mOutletSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getOutletSyncTime(), locale));
        mAllSummaryTV.setText(Util.getFormattedDateTimeForUi(mCommonPref.getAllSyncTime(), locale));
        //themed arrows and labels

        for (int id : CLICKABLE_ROW_IDS) {
            View v = findViewById(id);
            v.setOnClickListener(this);
            setupThemedArrow(v);
        }

        int primaryColor = getThemeManager().getPrimaryColor();
        for (int id : LABEL_IDS) {
            ((TextView) findViewById(id)).setTextColor(primaryColor);
        }
        previousLanguage = new SettingsPreferences(this).getProfile().getLanguage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSyncReceiver != null) {
            unregisterReceiver(mSyncReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        // A row disabled after its request ignores clicks until a finish or error broadcast for
        // its action enables it again. The connection check runs before the switch, so without a
        // connection even the wipe row shows the no-connection dialog instead of its confirmation.
        if (!v.isEnabled()) {
            return;
        }
        if (!Util.isInternetConnection(this)){
            showDialog(new NoInternetConnectionDialog());
            return;
        }
        switch (v.getId()) {

            case R.id.ll_user_profile:
                // Every single-area row follows the same steps: request that action's sync, show
                // the pending label until the start broadcast replaces it, and disable the row.
                // The rewards row maps to the achievements action and the challenges row to the
                // quizzes action.
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_USER_PROFILE, this);
                mUserProfileSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_challenges:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_QUIZZES, this);
                mChallengesSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_products:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_PRODUCTS, this);
                mProductsSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_outlet:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_OUTLETS, this);
                mOutletSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_content:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_CONTENT, this);
                mContentSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_rewards:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_ACHIEVEMENTS, this);
                mRewardsSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_order_history:
                SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_ORDER, this);
                mOrderHistorySummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_all:
                // The all row requests sync with no action; its broadcasts go to the full-sync
                // branch of handleSyncState, which also drives the language check.
                SyncHelper.requestSync(this);
                mAllSummaryTV.setText(CustomLabelsManager.getLabel("$CP_Sync_Pending"));
                v.setEnabled(false);
                break;

            case R.id.ll_wipe_all_data:
                // The wipe row only opens a confirmation dialog; the reload itself starts in
                // onPositiveButtonClick.
                showDialog(ConfirmDialogFragment.newInstance(CustomLabelsManager.getLabel("$CP_Login_Warning"),
                        CustomLabelsManager.getLabel("$CP_Sync_RefreshAllDataQuestion"), REQUEST_CODE,
                        CustomLabelsManager.getLabel("$CP_Menu_LogOut_Confirm"), CustomLabelsManager.getLabel("$CP_Menu_LogOut_Cancel")));
                break;
        }
    }

    @Override
    public void onCancel(int requestCode) {

    }

    @Override
    public void onPositiveButtonClick(int requestCode) {
        // Confirming the wipe restarts InitialLoadingActivity with a full refresh; cancelling or
        // the negative button does nothing.
        InitialLoadingActivity.startActivityAndRefreshAllData(this);
    }

    @Override
    public void onNegativeButtonClick(int requestCode) {

    }

    @Override
    public void onSyncStart(Intent intent) {
        handleSyncState(intent, SyncState.SYNC_START);
    }

    @Override
    public void onSyncFinish(Intent intent) {
        handleSyncState(intent, SyncState.SYNC_FINISH);
    }

    @Override
    public void onSyncError(Intent intent) {
        handleSyncState(intent, SyncState.SYNC_ERROR);
    }

    /**
     * Progress values are ignored; a row's pb_ view is only shown between the start broadcast and
     * the finish or error broadcast.
     */
    @Override
    public void onSyncProgress(int progress) {

    }

    /**
     * Returns the running label for a start, the can't-sync label for an error and null for a
     * finish; handleSyncState never uses it for a finish, showing the stored sync time instead.
     */
    private String getSyncStateMsg(SyncState syncState) {
        String msg = null;
        switch (syncState) {
            case SYNC_START:
                msg = (CustomLabelsManager.getLabel("$CP_Sync_Running"));
                break;

            case SYNC_ERROR:
                msg = (CustomLabelsManager.getLabel("$CP_Sync_CantSync"));
                break;

            default:
                break;
        }
        return msg;
    }

    /**
     * Maps one broadcast onto a row: a start shows the progress bar, disables the row and shows
     * the running label; a finish hides the bar, enables the row and shows that area's stored sync
     * time; an error hides the bar, enables the row and shows the can't-sync label.
     */
    private void handleSyncState(Intent intent, SyncState syncState) {
        // The extra must be an Integer or absent; actions other than the ones listed below fall
        // through the switch and change nothing.
        Integer action = (Integer) intent.getSerializableExtra("sync_action");
        int visibility = syncState == SyncState.SYNC_START ? View.VISIBLE : View.INVISIBLE;
        boolean isEnable = syncState == SyncState.SYNC_FINISH ||
                syncState == SyncState.SYNC_ERROR;
        boolean isFinish = syncState == SyncState.SYNC_FINISH;
        String data;

        // a missing action means a full sync; its error broadcast carries the adapter's action 0
        if (action == null || action == 0) {
            // A start sets it to 1 and the following finish or error brings it to 2, which triggers
            // the language check; a finish seen without its start only counts 1.
            syncCounter = syncState == SyncState.SYNC_START ? 1 : syncCounter + 1;
            findViewById(R.id.pb_all).setVisibility(visibility);
            findViewById(R.id.ll_all).setEnabled(isEnable);
            data = isFinish
                    ? Util.getFormattedDateTimeForUi(mCommonPref.getAllSyncTime())
                    : getSyncStateMsg(syncState);
            mAllSummaryTV.setText(data);
            // Example: a start sets 1 and its finish makes 2, so the language is compared and the
            // count goes back to 0. A start followed by an error also reaches 2, so a failed full
            // sync can still start the reload when the language changed.
            if (syncCounter == 2) {
                // Read fresh from SettingsPreferences, so the comparison sees the profile as
                // stored at the time of this broadcast.
                String currentLanguage = new SettingsPreferences(this).getProfile().getLanguage();
                if (!currentLanguage.equals(previousLanguage)) {
                    InitialLoadingActivity.startActivityAndRefreshAllData(this);
                }
                syncCounter = 0;
            }
            return;
        }
        // action cannot be null here, because the null case returned above.
        switch (action) {
            case SyncAdapter.SYNC_ACTION_SYNC_USER_PROFILE:
                findViewById(R.id.pb_user_profile).setVisibility(visibility);
                findViewById(R.id.ll_user_profile).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getUserProfileSyncTime())
                        : getSyncStateMsg(syncState);
                mUserProfileSummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_CONTENT:
                findViewById(R.id.pb_content).setVisibility(visibility);
                findViewById(R.id.ll_content).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getContentSyncTime())
                        : getSyncStateMsg(syncState);
                mContentSummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_ACHIEVEMENTS:
                findViewById(R.id.pb_rewards).setVisibility(visibility);
                findViewById(R.id.ll_rewards).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getRewardsSyncTime())
                        : getSyncStateMsg(syncState);
                mRewardsSummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_QUIZZES:
                findViewById(R.id.pb_challenges).setVisibility(visibility);
                findViewById(R.id.ll_challenges).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getChallengesSyncTime())
                        : getSyncStateMsg(syncState);
                mChallengesSummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_PRODUCTS:
                findViewById(R.id.pb_products).setVisibility(visibility);
                findViewById(R.id.ll_products).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getProductsSyncTime())
                        : getSyncStateMsg(syncState);
                mProductsSummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_ORDER:
                findViewById(R.id.pb_order_history).setVisibility(visibility);
                findViewById(R.id.ll_order_history).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getOrderHistorySyncTime())
                        : getSyncStateMsg(syncState);
                mOrderHistorySummaryTV.setText(data);
                break;

            case SyncAdapter.SYNC_ACTION_SYNC_OUTLETS:
                findViewById(R.id.pb_outlet).setVisibility(visibility);
                findViewById(R.id.ll_outlet).setEnabled(isEnable);
                data = isFinish
                        ? Util.getFormattedDateTimeForUi(mCommonPref.getOutletSyncTime())
                        : getSyncStateMsg(syncState);
                mOutletSummaryTV.setText(data);
                break;
        }
    }

    /**
     * Tints a row's forward arrow with the theme's primary color; views that are not ViewGroups,
     * or rows without an iv_arrow_forward child, stay unchanged.
     */
    private void setupThemedArrow(View view) {
        if (view instanceof ViewGroup) {
            ImageView iv = (ImageView) view.findViewById(R.id.iv_arrow_forward);
            if (iv != null) {
                iv.setColorFilter(getThemeManager().getPrimaryColor());
            }
        }
    }

    /**
     * The three broadcast kinds handleSyncState tells apart; progress broadcasts go to
     * onSyncProgress and are ignored.
     */
    private enum SyncState {
        SYNC_START, SYNC_FINISH, SYNC_ERROR
    }
}
