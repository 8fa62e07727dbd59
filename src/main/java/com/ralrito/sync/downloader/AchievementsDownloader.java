/*
 * Pulls retailer activity records from the Salesforce REST API and merges them into the local
 * achievements table through the content provider. download sends one request built with
 * mLastSyncTime. It keeps only records of type Activity__c, turns them into Achievement objects
 * keyed by id, and hands them to handleAchievements together with the server's deleted ids.
 * handleAchievements builds one batch of deletes, updates and inserts against the rows currently
 * stored, applies it in a single applyBatch call and then notifies observers. The SyncResult
 * passed in is only incremented, so its counters add to whatever the caller already holds.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.GetRetailerActivitiesRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.data.Achievement;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AchievementsDownloader extends SyncDownloader<Void> {

  private static final String TAG = AchievementsDownloader.class.getSimpleName();

  private final RestClient mRestClient;
  private final String     mUserId;
  private final String     mAccountId;
  /**
   * Passed unchanged into GetRetailerActivitiesRequest as its time argument.
   */
  private final long       mLastSyncTime;
  private final SyncResult   mSyncResult;
  private final ContentResolver mContentResolver;
  /**
   * When true, a parsed response goes to RestUtil.storeUSS even if it succeeded; see the condition
   * at the end of download.
   */
  private final boolean      mIncludeToUss;

  public AchievementsDownloader(RestClient restClient, ObjectMapper objectMapper, String userId, String AccountId, long lastSyncTime,
                                SyncResult syncResult, ContentResolver contentResolver, boolean includeToUssAnalytics) {
    super(objectMapper);
    mRestClient = restClient;
    mUserId = userId;
    mAccountId = AccountId;
    mLastSyncTime = lastSyncTime;
    mSyncResult = syncResult;
    mContentResolver = contentResolver;
    mIncludeToUss = includeToUssAnalytics;
  }

  @Override
  public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
    // Captured before the request so the span given to storeUSS covers the network call and the
    // parsing.
    long startDate = System.currentTimeMillis();
    Request request = new GetRetailerActivitiesRequest(2, mUserId, mAccountId, mLastSyncTime);
    RestResponse response = sendRequest(mRestClient, request, TAG);
    SalesforceResponse sr = parseResponse(request, response);
    // A parsed response with no responses list skips the merge entirely: local rows stay as they
    // are and only storeUSS runs.
    if (sr.getResponses() == null) {
      RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
    } else {
      // Only the first entry of the responses list is read; its data and its deleted ids drive the
      // whole merge.
      List<Datum> achievements = sr.getResponses().get(0).getResponse().getData();
      List<String> deletedAchievementsId = sr.getResponses().get(0).getResponse().getDeletedData();

      HashMap<String, Achievement> achievementsMap = new HashMap<String, Achievement>();
      for (Datum datum : achievements) {
        // Records of other types are dropped. A repeated id replaces the earlier Achievement in
        // the map, so the last one in the list wins.
        if (datum.getAttributes().getType().equals("Activity__c")) {
          // Stays empty when the template or its quiz assessment link is absent, so a missing link
          // gives an empty name instead of a null dereference.
          String name = "";
          if (datum.getActivityTemplate() != null && datum.getActivityTemplate().getRetailerQuizAssessmentR() != null) {
            name = datum.getActivityTemplate().getRetailerQuizAssessmentR().getName();
          }
          Achievement achievement = new Achievement(datum.getId(), name, datum.getPointsOpportunity(),
              datum.getPointsScored(), datum.getStatus(), datum.getStartDate(), datum.getDueDate());
          achievementsMap.put(datum.getId(), achievement);
        }
      }
      handleAchievements(achievementsMap, deletedAchievementsId, mSyncResult);
      // && binds tighter than ||, so this reads: include flag, OR (a response exists AND it
      // failed). Example: with the flag false, a failed response still reaches storeUSS, but a
      // successful one does not.
      if (mIncludeToUss || response != null && !response.isSuccess()) {
        RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
      }
    }
    return null;
  }

  /**
   * Deletes are scheduled first, then each stored row is compared with the remote map. Matched ids
   * are removed from the map, so whatever remains afterwards has no local row and is inserted.
   * Stored rows that are absent from the remote data and not listed in deletedData are left
   * untouched.
   */
  private void handleAchievements(HashMap<String, Achievement> achievementMap,
                                  List<String> deletedData, SyncResult syncResult) throws RemoteException,
      OperationApplicationException {
    final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    Uri achievementUri;
    for (String deletedId : deletedData) {
      achievementUri = SyncContract.Achievement.CONTENT_URI.buildUpon().appendPath(deletedId).build();
      L.log(TAG, "Scheduling deletion: achievementUri=" + achievementUri);
      batch.add(ContentProviderOperation.newDelete(achievementUri).build());
      // download passes mSyncResult as syncResult, so these counters and the ones below all land
      // on the same SyncResult.
      mSyncResult.stats.numDeletes++;
    }
    Achievement achievement, match;
    Uri achievementsUri;
    Cursor c = null;
    try {
      c = mContentResolver.query(SyncContract.Achievement.CONTENT_URI, null, null, null, null);
      while (c.moveToNext()) {
        // Counts every stored row that is scanned, whether or not it is changed.
        syncResult.stats.numEntries++;
        achievement = Tables.TableAchievements.cursorToAchievement(c);
        match = achievementMap.get(achievement.getId());
        if (match != null) {
          // Removing the matched id here is what keeps it out of the insert loop below.
          achievementMap.remove(achievement.getId());
          achievementsUri = SyncContract.Achievement.CONTENT_URI.buildUpon().appendPath(achievement.getId()).build();
          // Relies on Achievement.equals to decide whether any field differs; an equal row
          // produces no operation.
          if (achievement.equals(match)) { // there are no any remote changes
            L.log(TAG, "No action " + achievementsUri);
          } else {
            L.log(TAG, "Scheduling update: achievementUri=" + achievementsUri);
            // Every column is rewritten, not just the changed ones. Dates are stored as their
            // getTime() value, or null when absent.
            batch.add(ContentProviderOperation.newUpdate(achievementsUri)
                    .withValue("id", match.getId())
                    .withValue("name", match.getName())
                    .withValue("points_opportunity",
                        match.getPointsOpportunity())
                    .withValue("points_scored", match.getPointsScored())
                    .withValue("status", match.getStatus())
                    .withValue("start_date", match.getStartDate() == null ? null : match.getStartDate().getTime())
                    .withValue("due_date",
                        match.getDueDate() == null ? null : match.getDueDate().getTime())
                    .build());
            syncResult.stats.numUpdates++;
          }
        }
      }
    } finally {
      // Closed in finally so a failure while reading rows does not leak the cursor.
      closeCursor(c);
    }
    for (Achievement newAchievement : achievementMap.values()) {
      Log.i(TAG, "Scheduling insert: achievement_id = " + newAchievement.getId());
      batch.add(ContentProviderOperation.newInsert(SyncContract.Achievement.CONTENT_URI)
              .withValue("id", newAchievement.getId())
              .withValue("name", newAchievement.getName())
              .withValue("points_opportunity",
                  newAchievement.getPointsOpportunity())
              .withValue("points_scored", newAchievement.getPointsScored())
              .withValue("status", newAchievement.getStatus())
              .withValue("start_date", newAchievement.getStartDate() == null ? null : newAchievement.getStartDate().getTime())
              .withValue("due_date", newAchievement.getDueDate() == null ? null : newAchievement.getDueDate().getTime())
              .build());
      syncResult.stats.numInserts++;
    }
    // An empty batch skips both applyBatch and the change notification, so observers are not woken
    // when nothing changed.
    final boolean isChanges = !batch.isEmpty();
    if (!isChanges) {
      L.log(TAG, "Achievement already up-to-date.");
    } else {
      L.log(TAG, "Merge solution ready. Applying batch update");
      // All operations go to the provider in one call, in the order they were added: deletes, then
      // updates, then inserts.
      mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
      // Observers of the full-sync URI are told once for the whole batch; false asks the resolver
      // not to sync the change back to the network.
      mContentResolver.notifyChange(SyncContract.Achievement.CONTENT_FULL_SYNC_URI, null, false);
    }

  }

}
