/*
 * Runs the app's data syncs for the Android sync framework, which calls onPerformSync on a worker
 * thread with extras holding an action code and an optional request id. onPerformSync builds a
 * Salesforce RestClient for the account; syncByAction then either runs one action's downloaders or
 * uploaders between SYNC_START and SYNC_FINISH broadcasts, or calls fullSync, which runs every
 * downloader with progress broadcasts, then the uploaders, then the attachment downloads.
 * Exceptions from any step are mapped in onPerformSync to SyncResult fields and broadcasts.
 * onSyncCanceled sets a volatile flag checked between steps and stops running attachment
 * downloaders.
 */
package com.ralrito.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.IncludeBody;
import com.ralrito.data.OutletAccount;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.exception.SyncInterruptedException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.sync.downloader.AchievementsDownloader;
import com.ralrito.sync.downloader.ChallengesDownloader;
import com.ralrito.sync.downloader.ContentAttachmentsDownloader;
import com.ralrito.sync.downloader.ContentDownloader;
import com.ralrito.sync.downloader.CustomLabelsDownloader;
import com.ralrito.sync.downloader.OnboardingAttachmentDownloader;
import com.ralrito.sync.downloader.OrdersDownloader;
import com.ralrito.sync.downloader.OutletsDownloader;
import com.ralrito.sync.downloader.PerformanceDownloader;
import com.ralrito.sync.downloader.ProductsAttachmentsDownloader;
import com.ralrito.sync.downloader.ProductsDownloader;
import com.ralrito.sync.downloader.ProductsTranslationsDownloader;
import com.ralrito.sync.downloader.RetailerActivitiesDownloader;
import com.ralrito.sync.downloader.ServiceObjectDownloader;
import com.ralrito.sync.downloader.SyncDownloader;
import com.ralrito.sync.downloader.UserProfileDownloader;
import com.ralrito.sync.uploader.FailedApiCallUploader;
import com.ralrito.sync.uploader.FeedbackUploader;
import com.ralrito.sync.uploader.QuizResultsUploader;
import com.ralrito.sync.uploader.SyncUploader;
import com.ralrito.sync.uploader.UserSyncStatUploader;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Define a sync adapter for the app.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    /**
     * Values for the sync_action extra. Codes from 100 download one data set and codes from 200
     * start with an upload; any other value, including 0 when the extra is absent, makes
     * syncByAction run a full sync.
     */
    public static final int SYNC_ACTION_SYNC_QUIZZES = 100;
    public static final int SYNC_ACTION_SYNC_CONTENT = 101;
    public static final int SYNC_ACTION_SYNC_PRODUCTS = 102;
    public static final int SYNC_ACTION_SYNC_OUTLETS = 103;
    public static final int SYNC_ACTION_SYNC_USER_PROFILE = 105;
    public static final int SYNC_ACTION_SYNC_ACHIEVEMENTS = 106;
    public static final int SYNC_ACTION_SYNC_ORDER = 108;
    public static final int SYNC_ACTION_SYNC_CUSTOM_LABELS = 109;
    public static final int SYNC_ACTION_UPLOAD_QUIZ_RESULT = 200;
    public static final int SYNC_ACTION_UPLOAD_FEEDBACK = 201;

    public static final String KEY_EXTRAS_SYNC_ACTION = "sync_action";
    /**
     * Read with getSerializable and cast to Integer, so the extra must be an Integer or absent;
     * when absent, requestId is null.
     */
    public static final String KEY_EXTRAS_SYNC__REQUEST_ID = "request_id";

    private static final String TAG = SyncAdapter.class.getSimpleName();

    private final ContentResolver mContentResolver;
    /**
     * Configured in both constructors to ignore unknown JSON properties, then handed to the
     * downloaders that take a mapper.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final CommonPreferences mPref;

    /**
     * Set at the start of each run; downloaders receive it as the sync start time, and fullSync
     * stores it as the next last sync time.
     */
    private long mStartSyncTime;
    /**
     * Read from preferences at the start of each run and passed to the downloaders that take it;
     * only fullSync updates the stored value.
     */
    private long mLastSyncTime;

    /**
     * Volatile because onSyncCanceled sets it from a different thread than the one running
     * onPerformSync; it is reset at the start of each run and tested only between actions,
     * downloaders and uploaders.
     */
    private volatile boolean mIsSyncStopped;

    /**
     * Weak references let onSyncCanceled reach the attachment downloaders that fullSync starts
     * without keeping them alive afterwards; they stay null until a full sync reaches its
     * attachment step.
     */
    private WeakReference<ProductsAttachmentsDownloader> padWeakReference;
    private WeakReference<ContentAttachmentsDownloader> cadWeakReference;
    private static final int MAX_PROGRESS = 100;
    /**
     * Assigned in onPerformSync and read by the storeUSS calls in its IOException handler and in
     * fullSync; it keeps the previous run's value until reassigned.
     */
    private String userId;


    /**
     * Set up the sync adapter
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mPref = new CommonPreferences(getContext());
        // Jackson throws on unknown properties by default, so without this any server field
        // missing from a model class would fail parsing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mContentResolver = getContext().getContentResolver();
    }

    /**
     * Set up the sync adapter, optionally allowing parallel syncs
     */
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mPref = new CommonPreferences(getContext());
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mContentResolver = getContext().getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        long startDate = System.currentTimeMillis();
        // Cleared first so a cancel from a previous run does not stop this one.
        mIsSyncStopped = false;
        // A null account returns without sending any status broadcast.
        if (account == null) return;

        // A missing action reads as 0, which matches no case and leads to a full sync.
        int syncAction = extras.getInt(KEY_EXTRAS_SYNC_ACTION, 0);
        Integer requestId = (Integer) extras.getSerializable(KEY_EXTRAS_SYNC__REQUEST_ID);
        L.log(TAG, "Beginning network synchronization");
        try {
            mStartSyncTime = System.currentTimeMillis();
            // Loaded once per run; fullSync writes a new value only after all downloads and
            // uploads have succeeded.
            mLastSyncTime = mPref.getLastSyncTime();
            // Inside the try, so an account without sign-in data reaches its handler below.
            RestClient restClient = getRestClient(account);
            // Sets the field used by storeUSS in the IOException handler and in fullSync.
            userId = restClient.getClientInfo().userId;
            // The stored outlet account gives the account id for single-action syncs; it stays
            // null if none is saved, and a full sync ignores it in favour of the id returned by
            // the outlets download.
            String accountId = null;
            OutletAccount sfAccount = new OutletPreferences(getContext()).getAccount();
            if (sfAccount != null) accountId = sfAccount.getId();

            // Failures surface as exceptions rather than a status, so every failed run ends in one
            // of the handlers below.
            syncByAction(syncResult, syncAction, restClient, userId, accountId, requestId);

        } catch (IOException e) {
            L.logE(TAG, "Error reading from network: " + e.toString());
            syncResult.stats.numIoExceptions++;
            // Network failures count as IO errors, notify listeners with the action and request
            // id, and are reported through storeUSS with this run's start and end times.
            SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_ERROR, syncAction, requestId);
            RestUtil.storeUSS(userId, e, startDate, System.currentTimeMillis());
            return;
        } catch (RemoteException e) {
            L.logE(TAG, "Error updating database: " + e.toString());
            // Provider and batch failures mark the result as a database error instead of counting
            // an IO error.
            syncResult.databaseError = true;
            SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_ERROR, syncAction, requestId);
            return;
        } catch (OperationApplicationException e) {
            L.logE(TAG, "Error updating database: " + e.toString());
            syncResult.databaseError = true;
            SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_ERROR, syncAction, requestId);
            return;
        } catch (ClientManager.AccountInfoNotFoundException e) {
            L.logE(TAG, "Error getting token: " + e.toString());
            // Missing sign-in data for the account is counted as an IO error and reported with the
            // same SYNC_ERROR broadcast as a network failure.
            syncResult.stats.numIoExceptions++;
            SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_ERROR, syncAction, requestId);
            return;
        } catch (InvalidBuildException e) {
            L.logE(TAG, "Invalid Build Version: " + e.toString());
            syncResult.stats.numIoExceptions++;
            // Instead of SYNC_ERROR, an outdated build sends this dedicated broadcast and no
            // SyncStatusReceiver status.
            getContext().sendBroadcast(new Intent("com.ralrito.invalid_build_version"));
            return;
        } catch (SyncInterruptedException e) {
            L.log(e);
            // Cancellation updates no SyncResult counters and sends only this broadcast, so the
            // run ends without SYNC_ERROR or SYNC_FINISH.
            getContext().sendBroadcast(new Intent("com.ralrito.sync_canceled"));
            return;
        }
        L.log(TAG, "Network synchronization complete");
    }

    private void syncByAction(SyncResult syncResult, int syncAction, RestClient restClient, String userId, String accountId, Integer requestId) throws IOException, RemoteException, OperationApplicationException, InvalidBuildException, SyncInterruptedException {
        // A cancel that arrived while the client was being built stops the run before any request
        // is sent.
        if (mIsSyncStopped) throw new SyncInterruptedException();
        L.log("syncAction: " + syncAction);
        switch (syncAction) {
            case SYNC_ACTION_SYNC_QUIZZES:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new RetailerActivitiesDownloader(getContext(), restClient, mapper, userId, accountId, mLastSyncTime,
                        syncResult, mContentResolver, true).download();
                // No other sync fetches challenges, so they come whole (last sync 0) and are merged.
                new ChallengesDownloader(restClient, mapper, userId, accountId, syncResult, mPref, mStartSyncTime, 0, mContentResolver).download();
                // Each single-action case stores its own sync time once its downloads finish; an
                // exception skips both this and the SYNC_FINISH broadcast.
                mPref.setChallengesSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_CONTENT:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new ContentDownloader(restClient, mapper, userId, accountId, syncResult, mPref,
                        mStartSyncTime, mLastSyncTime, mContentResolver, IncludeBody.DO_NOT_INCLUDE_BODY, true).download();
                new ContentAttachmentsDownloader(restClient, mapper, userId, syncResult, mContentResolver, true).download();
                mPref.setContentSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_PRODUCTS:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new ProductsDownloader(restClient, mapper, userId, accountId, syncResult, mStartSyncTime,
                        mLastSyncTime, mContentResolver, IncludeBody.INCLUDE_BODY, true).download();
                new ProductsTranslationsDownloader(restClient, mapper, userId, syncResult, mContentResolver,
                    IncludeBody.INCLUDE_BODY, true).download();
                mPref.setProductsSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_OUTLETS:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new OutletsDownloader(restClient, mapper, userId, getContext(), true).download();
                mPref.setOutletSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_ACHIEVEMENTS:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new AchievementsDownloader(restClient, mapper, userId, accountId, mLastSyncTime,
                        syncResult, mContentResolver, true).download();
                mPref.setRewardsSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_ORDER:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                    new OrdersDownloader(restClient, mapper, accountId,
                        syncResult, mContentResolver, true).download();
                mPref.setOrderHistorySyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_SYNC_USER_PROFILE:
                // This case and the quiz result upload are the only ones whose start and finish
                // broadcasts carry the request id; the other cases send just the action code.
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction, requestId);
                new UserProfileDownloader(restClient, mapper, userId, syncResult, mLastSyncTime,
                        getContext(), true).download();
                mPref.setUserProfileSyncTime(System.currentTimeMillis());
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction, requestId);
                break;
            case SYNC_ACTION_SYNC_CUSTOM_LABELS:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction);
                new CustomLabelsDownloader(restClient, mapper, userId, syncResult, mLastSyncTime,
                    getContext(), true).download();
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction);
                break;
            case SYNC_ACTION_UPLOAD_QUIZ_RESULT:
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START, syncAction, requestId);
                new QuizResultsUploader(restClient, syncResult, getContext(), true).upload();
                // The profile is downloaded again after the quiz results are uploaded, within the
                // same run and before SYNC_FINISH is sent.
                new UserProfileDownloader(restClient, mapper, userId, syncResult, mLastSyncTime,
                        getContext(), true).download();
                SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH, syncAction, requestId);
                break;
            case SYNC_ACTION_UPLOAD_FEEDBACK:
                // Feedback upload sends no start or finish broadcast; listeners hear of it only
                // through the error broadcasts in onPerformSync.
                new FeedbackUploader(restClient, syncResult, getContext(), true).upload();
                break;
            default:
                // Called with DO_NOT_INCLUDE_BODY, so a full sync reached this way always runs
                // fullSync's attachment step.
                fullSync(restClient, syncResult, mStartSyncTime, IncludeBody.DO_NOT_INCLUDE_BODY);
        }
    }

    @SuppressWarnings("unchecked")
    private RestClient getRestClient(Account account) throws ClientManager.AccountInfoNotFoundException {
        SalesforceSDKManager sdkManager = SalesforceSDKManager.getInstance();
        String accountType = sdkManager.getAccountType();
        ClientManager.LoginOptions loginOptions = sdkManager.getLoginOptions();
        final ClientManager clientManager = new ClientManager(getContext(), accountType, loginOptions,
                sdkManager.shouldLogoutWhenTokenRevoked());
        // peekRestClient builds the client from the stored account data without starting a login;
        // when that data is absent it throws AccountInfoNotFoundException, which onPerformSync
        // catches.
        return clientManager.peekRestClient(account);
    }

    @SuppressWarnings("unchecked")
    private void fullSync(RestClient restClient, SyncResult syncResult, long syncTime, IncludeBody includeBody) throws IOException, RemoteException, OperationApplicationException, InvalidBuildException, SyncInterruptedException {
        long startDate = System.currentTimeMillis();
        // fullSync's status broadcasts carry no action code, unlike those sent from syncByAction.
        SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_START);
        syncDown(restClient, syncResult, includeBody);
        syncUp(restClient, syncResult);
        // The stored time is the run's start, not its end, so the next run's mLastSyncTime lies
        // before any change made while this sync was running.
        mPref.setLastSyncTime(syncTime);
        mPref.setAllSyncTime(System.currentTimeMillis());
        // SYNC_FINISH goes out before the attachment downloads, so listeners see the sync as
        // finished while attachments are still being fetched.
        SyncStatusReceiver.send(getContext(), SyncStatusReceiver.SyncStatus.SYNC_FINISH);
        if(includeBody == IncludeBody.DO_NOT_INCLUDE_BODY) {
            String userId = restClient.getClientInfo().userId;
            ContentAttachmentsDownloader cad = new ContentAttachmentsDownloader(restClient,
                mapper, userId, syncResult, mContentResolver, false);
            // Each reference is set just before its download so onSyncCanceled can call stop on
            // that downloader while it runs.
            cadWeakReference = new WeakReference<>(cad);
            cad.download();
            ProductsAttachmentsDownloader pad = new ProductsAttachmentsDownloader(restClient,
                mapper, userId, syncResult, mContentResolver, false);
            padWeakReference = new WeakReference<>(pad);
            pad.download();
        }
        // Uses the userId field set in onPerformSync; the local userId above is scoped to the if
        // block.
        RestUtil.storeUSS(userId, "All", "", "", startDate,
                System.currentTimeMillis());
    }

    private void syncDown(RestClient restClient, SyncResult syncResult, IncludeBody includeBody) throws IOException, RemoteException, OperationApplicationException, InvalidBuildException, SyncInterruptedException {
        String userId = restClient.getClientInfo().userId;
        // Outlets are downloaded first because the account id they return is passed to most of the
        // downloaders below.
        String accountId = new OutletsDownloader(restClient, mapper, userId, getContext(),
                false).download();

        // Downloaders run in array order.
        SyncDownloader[] syncDownloaders = new SyncDownloader[11];
        syncDownloaders[0] = new CustomLabelsDownloader(restClient, mapper, userId, syncResult, mLastSyncTime,
            getContext(), false);
        syncDownloaders[1] = new UserProfileDownloader(restClient, mapper, userId, syncResult, mLastSyncTime,
                getContext(), false);
        syncDownloaders[2] = new ProductsDownloader(restClient, mapper, userId, accountId, syncResult, mStartSyncTime,
                mLastSyncTime, mContentResolver, includeBody, false);
        syncDownloaders[3] = new RetailerActivitiesDownloader(getContext(), restClient, mapper, userId, accountId,
                mLastSyncTime, syncResult, mContentResolver, false);
        syncDownloaders[4] = new AchievementsDownloader(restClient, mapper, userId, accountId,
                mLastSyncTime, syncResult, mContentResolver, false);
        syncDownloaders[5] = new ContentDownloader(restClient, mapper, userId, accountId, syncResult,
                mPref, mStartSyncTime, mLastSyncTime, mContentResolver, includeBody, false);
        syncDownloaders[6] = new OnboardingAttachmentDownloader(restClient, mapper, userId, syncResult, mContentResolver, false);
        syncDownloaders[7] = new PerformanceDownloader(restClient, userId, accountId, mLastSyncTime,
                getContext(), false);
        syncDownloaders[8] = new OrdersDownloader(restClient, mapper, accountId, syncResult, mContentResolver, false);
        syncDownloaders[9] = new ServiceObjectDownloader(restClient, userId, mLastSyncTime, syncResult,
            mContentResolver, false);
        syncDownloaders[10] = new ProductsTranslationsDownloader(restClient, mapper, userId, syncResult, mContentResolver,
            includeBody, false);

        // One progress step for the outlets download plus one per downloader
        float step = (float) MAX_PROGRESS / ((float) syncDownloaders.length + 1f);
        // With 11 downloaders step is 100 / 12 ≈ 8.33: the outlets step reports 8, each downloader
        // adds about 8.33, and after the eleventh the rounded total reaches 100.
        float progress = step;
        SyncStatusReceiver.sendProgress(getContext(), Math.round(progress));

        for(SyncDownloader syncDownloader: syncDownloaders){
            // The flag is tested only between downloaders, so a download already under way is not
            // interrupted here.
            if (mIsSyncStopped) throw new SyncInterruptedException();
            syncDownloader.download();
            progress += step;
            SyncStatusReceiver.sendProgress(getContext(), Math.round(progress));
        }

    }

    private void syncUp(RestClient restClient, SyncResult syncResult) throws IOException, InvalidBuildException, SyncInterruptedException {
        // Uploads run only after all downloads and in array order; as in syncDown, a cancel takes
        // effect only between uploaders.
        SyncUploader[] syncUpLoaders = new SyncUploader[4];
        syncUpLoaders[0] = new QuizResultsUploader(restClient, syncResult, getContext(), false);
        syncUpLoaders[1] = new FeedbackUploader(restClient, syncResult, getContext(), false);
        syncUpLoaders[2] = new FailedApiCallUploader(restClient, syncResult, getContext(), false);
        syncUpLoaders[3] = new UserSyncStatUploader(restClient, syncResult, getContext(), false);

        for(SyncUploader syncUploader: syncUpLoaders) {
            if (mIsSyncStopped) throw new SyncInterruptedException();
            syncUploader.upload();
        }
    }

    @Override
    public void onSyncCanceled() {
        super.onSyncCanceled();
        // Setting the flag stops the loops at their next check; the attachment downloaders are
        // stopped directly because fullSync does not test the flag around them.
        mIsSyncStopped = true;
        if(cadWeakReference != null) {
            ContentAttachmentsDownloader cad = cadWeakReference.get();
            // get returns null once the downloader has been collected, so both the reference and
            // its target are checked.
            if(cad != null) cad.stop();
        }
        if(padWeakReference != null) {
            ProductsAttachmentsDownloader pad = padWeakReference.get();
            if(pad != null) pad.stop();
        }
    }
}
