/*
 * Downloads retailer activities together with their survey questions in one request, turns them
 * into Survey and SurveyQuestion records, and merges them into the local content provider.
 * download looks up the profile's language id in the Language table and keeps only the questions
 * in that language. It pairs each kept survey with the activity whose template points at it, and
 * collects the activity ids to delete. It then calls handleSurveyQuestions before handleSurvey;
 * each compares its incoming map against all local rows and applies one batch of deletes, updates
 * and inserts, counting its work in the shared SyncResult.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.CreateRetailerActivitiesRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.api.response.SurveyR;
import com.ralrito.data.Language;
import com.ralrito.data.NotificationStatus;
import com.ralrito.data.RetailerActivity;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RetailerActivitiesDownloader extends SyncDownloader<Void> {
    private static final String TAG = RetailerActivitiesDownloader.class.getSimpleName();
    private final RestClient mRestClient;
    private final String mUserId;
    private final String mAccountId;
    private final long mLastSyncTime;
    private final SyncResult mSyncResult;
    private final ContentResolver mContentResolver;
    private final Context mContext;
    /**
     * When true, the request and response are stored through RestUtil.storeUSS even after a
     * successful merge; a null or failed response is stored regardless of this flag.
     */
    private final boolean mIncludeToUss;
    private final SettingsPreferences settingsPreferences;

    public RetailerActivitiesDownloader(final Context context, final RestClient restClient,
                                        final ObjectMapper objectMapper, final String userId,
                                        final String accountId, final long lastSyncTime,
                                        final SyncResult syncResult,
                                        final ContentResolver contentResolver,
                                        final boolean includeToUss) {
        super(objectMapper);
        mRestClient = restClient;
        mUserId = userId;
        mAccountId = accountId;
        mLastSyncTime = lastSyncTime;
        mSyncResult = syncResult;
        mContentResolver = contentResolver;
        mContext = context;
        mIncludeToUss = includeToUss;
        // Read in download to get the profile's language code, which selects the questions to
        // keep.
        settingsPreferences = new SettingsPreferences(context);
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        // Start of the timed window given to storeUSS; the end time is taken at the moment of
        // storing.
        long startDate = System.currentTimeMillis();
        // Survey ids that had a question in another language; these surveys are dropped from the
        // merge even when a same-language question of the same survey was also seen.
        Set<String> ignoredSurveys = new HashSet<>();
        // Maps a related content id to the first survey id that claimed it, so each piece of
        // content is attached to questions of one survey only.
        Map<String, String> alreadyAssignedContent = new HashMap<>();
        final String selectedLanguage = settingsPreferences.getProfile().getLanguage();
        // Stays empty when no Language row has the selected code; then only questions whose
        // language equals the empty string pass the filter below. When several rows match, the
        // last one read wins.
        String currentLanguage = "";
        Cursor c = mContentResolver.query(SyncContract.Language.CONTENT_URI, null, null, null, null);
        try {
            while (c.moveToNext()) {
                Language language = Tables.TableLanguage.cursorToLanguage(c);
                if (language.getCode().equals(selectedLanguage)) {
                    currentLanguage = language.getId();
                }
            }
        } finally {
            closeCursor(c);
        }
        final Request request = new CreateRetailerActivitiesRequest(1, mUserId, mAccountId, mLastSyncTime);
        final RestResponse response = sendRequest(mRestClient, request, TAG);
        final SalesforceResponse sr = parseResponse(request, response);
        // Without responses there is nothing to merge, so the exchange is only stored.
        if (sr.getResponses() == null) {
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        } else {
            // Only the first sub-response is read. Its deleted ids are later extended in place
            // with the activity ids found for other-language surveys.
            List<Datum> datums = sr.getResponses().get(0).getResponse().getData();
            List<String> deletedActivityIds = sr.getResponses().get(0).getResponse().getDeletedData();
            ArrayMap<String, RetailerActivity> activityMap = new ArrayMap<>();
            ArrayMap<String, Survey> surveyMap = new ArrayMap<>();
            List<SurveyR> surveyList = new ArrayList<>();
            ArrayMap<String, SurveyQuestion> surveyQuestionMap = new ArrayMap<>();
            for (Datum datum : datums) {
                // Records are told apart by their Salesforce object type; records of any other
                // type are skipped.
                if (datum.getAttributes().getType().equals("Activity__c")) {
                    final String surveyId;
                    if (datum.getActivityTemplate() != null) {
                        surveyId = datum.getActivityTemplate().getRetailerQuizAssessmentC();
                    } else {
                        // Activities without a template get an empty survey id, so they all share
                        // the key "" in activityMap and only the last one is kept.
                        surveyId = "";
                    }
                    RetailerActivity activity = new RetailerActivity(datum.getId(), datum.getName(),
                            datum.getStatus(), datum.getPointsOpportunity(), datum.getStartDate(),
                            datum.getDueDate(), surveyId);
                    // Keyed by survey id rather than activity id, so the survey loop below can
                    // find the activity for each SurveyR; when two activities point at the same
                    // survey, only the later one is kept.
                    activityMap.put(surveyId, activity);
                } else if (datum.getAttributes().getType().equals("Survey_Questions__c")) {
                    SurveyR surveyR = datum.getSurveyR();
                    if (currentLanguage.equals(surveyR.getLanguage())) {
                        String retailerContentId = surveyR.getRelatedContentId();
                        if (!TextUtils.isEmpty(retailerContentId)) {
                            // Example: if a question of survey S1 arrives first with content C, C
                            // maps to S1 and S1's questions keep C; a later question of survey S2
                            // with content C finds S1 there and is stored with null content.
                            if (!alreadyAssignedContent.containsKey(surveyR.getRelatedContentId())) {
                                alreadyAssignedContent.put(surveyR.getRelatedContentId(), surveyR.getId());
                            }
                            String surveyId = alreadyAssignedContent.get(retailerContentId);
                            if (surveyId != null && !surveyR.getId().equals(surveyId)) {
                                retailerContentId = null;
                            }
                        }
                        SurveyQuestion question = new SurveyQuestion(datum.getId(), surveyR.getId(), datum.getSurveyC(),
                                datum.getQuestion(), datum.getResponseOptions(), datum.getQuestionType(),
                                datum.getCorrectAnswer(), datum.getCreatedDate(), datum.getSortOrder(),
                                datum.isActive(), retailerContentId);
                        // Keyed by question id; a repeated id keeps the later question.
                        surveyQuestionMap.put(question.getId(), question);
                        // One entry per question, so a survey with several questions appears
                        // several times; the survey loop rebuilds the same Survey each time and
                        // surveyMap keeps one.
                        surveyList.add(surveyR);
                    } else {
                        // The survey's activity, when it came earlier in the list, is queued for
                        // deletion, and the survey is marked to be ignored.
                        RetailerActivity activity = activityMap.get(datum.getSurveyC());
                        if (activity != null) deletedActivityIds.add(activity.getId());
                        ignoredSurveys.add(surveyR.getId());
                    }
                }
            }
            // A survey is kept only when an activity points at it; a survey that has questions but
            // no activity is neither inserted nor updated, while its questions still are.
            for (SurveyR surveyR : surveyList) {
                RetailerActivity activity = activityMap.get(surveyR.getId());
                if (activity != null) {
                    // Status, points and dates come from the activity, and the question count and
                    // passing score come from the survey record; every Survey built here starts as
                    // NotificationStatus.NEW.
                    Survey survey = new Survey(surveyR.getId(), surveyR.getName(),
                            activity.getStatus(), activity.getPointsOpportunity(),
                            activity.getStartDate(), activity.getDueDate(),
                            surveyR.getNumberOfQuestions(), surveyR.getPassingScore(),
                            activity.getId(), NotificationStatus.NEW);
                    surveyMap.put(survey.getId(), survey);
                }
            }
            // Runs after surveyMap is complete, so a survey with questions in both languages is
            // removed whichever question came first.
            for (String id : ignoredSurveys) {
                surveyMap.remove(id);
            }
            // Both handlers receive the same deletion list, which includes the activity ids added
            // for other-language questions. Questions go first, because their deletion finds them
            // through the Survey rows that handleSurvey deletes.
            handleSurveyQuestions(surveyQuestionMap, deletedActivityIds, mSyncResult);
            handleSurvey(surveyMap, deletedActivityIds, mSyncResult);
            // After a merge, the exchange is stored when mIncludeToUss is set, or when the
            // response is null or not a success.
            if (mIncludeToUss || null == response || !response.isSuccess()) {
                RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
            }
        }
        return null;
    }

    /**
     * Merges incoming surveys, keyed by survey id, into the Survey table. Each entry matched to a
     * local row is removed from the map, so whatever is left after the scan is inserted. The
     * caller's map is emptied of matches by this call.
     */
    private void handleSurvey(final ArrayMap<String, Survey> activityMap, final List<String> deletedData,
                              final SyncResult syncResult)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        //Handle deletions first
        for (String deletedId : deletedData) {
            Uri surveyUri = SyncContract.Survey.CONTENT_URI;
            L.log(TAG, "Scheduling deletion: surveyUri=" + surveyUri);
            batch.add(ContentProviderOperation.newDelete(surveyUri)
                    .withSelection("activity_id = ?",
                            new String[]{deletedId})
                    .build());
            // Counted once per deleted id, whether or not any rows match the selection.
            mSyncResult.stats.numDeletes++;
        }
        Cursor c = null;
        try {
            // The table is read before the batch runs, so a row scheduled for deletion above can
            // still be matched here; its update is then ordered after its delete in the same
            // batch.
            c = mContentResolver.query(SyncContract.Survey.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) {
                // numEntries counts local rows read, not incoming surveys.
                syncResult.stats.numEntries++;
                Survey activity = Tables.TableSurvey.cursorToRetailerSurvey(c);
                Survey match = activityMap.get(activity.getId());
                if (match != null) {
                    activityMap.remove(activity.getId());
                    Uri surveyUri = SyncContract.Survey.CONTENT_URI.buildUpon()
                            .appendPath(activity.getId()).build();
                    // Whether an update is scheduled depends on Survey.equals between the stored
                    // row and the incoming record.
                    if (!activity.equals(match)) {
                        // Scheduling update
                        L.log(TAG, "Scheduling update: surveyUri=" + surveyUri);
                        // Every column is rewritten from the incoming record, with dates as epoch
                        // milliseconds or null when absent. Like the insert below, it writes no
                        // notification status column.
                        batch.add(ContentProviderOperation.newUpdate(surveyUri)
                                .withValue("id", match.getId())
                                .withValue("name", match.getName())
                                .withValue("points_opportunity", match.getPointsOpportunity())
                                .withValue("status", match.getStatus())
                                .withValue("start_date", match.getStartDate() == null ? null : match.getStartDate().getTime())
                                .withValue("due_date", match.getDueDate() == null ? null : match.getDueDate().getTime())
                                .withValue("no_of_questions", match.getNoOfQuestions())
                                .withValue("passing_score", match.getPassingScore())
                                .withValue("activity_id", match.getActivityId())
                                .build());
                        syncResult.stats.numUpdates++;
                    } else {
                        L.log(TAG, "No action " + surveyUri);
                    }
                }
            }
        } finally {
            closeCursor(c);
        }
        // Insert new surveys
        for (Survey survey : activityMap.values()) {
            Log.i(TAG, "Scheduling insert: surveyId = " + survey.getId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.Survey.CONTENT_URI)
                    .withValue("id", survey.getId())
                    .withValue("name", survey.getName())
                    .withValue("points_opportunity",
                            survey.getPointsOpportunity())
                    .withValue("status", survey.getStatus())
                    .withValue("start_date", survey.getStartDate() == null ? null : survey.getStartDate().getTime())
                    .withValue("due_date", survey.getDueDate() == null ? null : survey.getDueDate().getTime())
                    .withValue("no_of_questions", survey.getNoOfQuestions())
                    .withValue("passing_score", survey.getPassingScore())
                    .withValue("activity_id", survey.getActivityId())
                    .build());
            syncResult.stats.numInserts++;
        }
        boolean isChanges = !batch.isEmpty();
        if (!isChanges) {
            L.log(TAG, "Survey already up-to-date.");
        } else {
            L.log(TAG, "Merge solution ready. Applying batch update");
            // Deletes, updates and inserts reach the provider in a single applyBatch call, in that
            // order. Observers are notified only when something was scheduled.
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            mContentResolver.notifyChange(SyncContract.Survey.CONTENT_FULL_SYNC_URI, null, false);
        }
    }

    /**
     * Same merge as handleSurvey, applied to the SurveyQuestion table and keyed by question id.
     * Its deletes select questions through a subquery on the Survey table by activity_id, not
     * through a column of the question row.
     */
    private void handleSurveyQuestions(final ArrayMap<String, SurveyQuestion> surveyMap,
                                       final List<String> deletedData, final SyncResult syncResult)
            throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        //Handle deletions first
        for (String deletedId : deletedData) {
            Uri surveyUri = SyncContract.SurveyQuestion.CONTENT_URI;
            L.log(TAG, "Scheduling deletion: surveyUri=" + surveyUri);
            batch.add(ContentProviderOperation.newDelete(surveyUri)
                    .withSelection("survey_id IN (SELECT id FROM Survey WHERE activity_id = ?)",
                            new String[]{deletedId})
                    .build());
            mSyncResult.stats.numDeletes++;
        }
        Cursor c = null;
        //Handling the local cursor data
        try {
            c = mContentResolver.query(SyncContract.SurveyQuestion.CONTENT_URI, null, null, null, null);
            while (c.moveToNext()) {
                // numEntries counts local question rows read.
                syncResult.stats.numEntries++;
                SurveyQuestion survey = Tables.TableSurveyQuestion.cursorToSurveyQuestion(c);
                SurveyQuestion match = surveyMap.get(survey.getId());
                if (match != null) {
                    surveyMap.remove(survey.getId());
                    Uri surveyUri = SyncContract.SurveyQuestion.CONTENT_URI.buildUpon()
                            .appendPath(survey.getId()).build();
                    if (!survey.equals(match)) {
                        // Scheduling update
                        L.log(TAG, "Scheduling update: surveyUri=" + surveyUri);
                        // created_date is read without a null check, so every matched or inserted
                        // question needs a created date. retailer_content is null for questions
                        // whose content was claimed by another survey.
                        batch.add(ContentProviderOperation.newUpdate(surveyUri)
                                .withValue("id", match.getId())
                                .withValue("survey_id", match.getSurveyId())
                                .withValue("question", match.getQuestion())
                                .withValue("type", match.getType())
                                .withValue("options", match.getOptions())
                                .withValue("sort_order", match.getSortOrder())
                                .withValue("correct_answer", match.getCorrectAnswer())
                                .withValue("active", match.isActive())
                                .withValue("created_date",
                                        match.getCreatedDate().getTime())
                                .withValue("retailer_content",
                                        match.getRetailerContent())
                                .build());
                        syncResult.stats.numUpdates++;
                    } else {
                        L.log(TAG, "No action " + surveyUri);
                    }
                }
            }
        } finally {
            closeCursor(c);
        }
        // Insert new questions
        for (SurveyQuestion survey : surveyMap.values()) {
            Log.i(TAG, "Scheduling insert: surveyId = " + survey.getId()
                    + ", surveyId = " + survey.getSurveyId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.SurveyQuestion.CONTENT_URI)
                    .withValue("id", survey.getId())
                    .withValue("survey_id", survey.getSurveyId())
                    .withValue("question", survey.getQuestion())
                    .withValue("type", survey.getType())
                    .withValue("options", survey.getOptions())
                    .withValue("sort_order", survey.getSortOrder())
                    .withValue("correct_answer", survey.getCorrectAnswer())
                    .withValue("active", survey.isActive())
                    .withValue("created_date",
                            survey.getCreatedDate().getTime())
                    .withValue("retailer_content",
                            survey.getRetailerContent())
                    .build());
            syncResult.stats.numInserts++;
        }
        boolean isChanges = !batch.isEmpty();
        if (!isChanges) {
            L.log(TAG, "Survey already up-to-date.");
        } else {
            L.log(TAG, "Merge solution ready. Applying batch update");
            // One applyBatch call carries all question operations; the question full-sync URI is
            // notified separately from the survey one.
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            mContentResolver.notifyChange(SyncContract.SurveyQuestion.CONTENT_FULL_SYNC_URI, null, false);
        }
    }
}
