/*
 * Downloads challenge data from the Salesforce REST API and merges quiz challenges into the local
 * challenges table through the content provider. download keeps only team achievement records
 * whose type is Quiz and whose assessment matches a Survey_Questions__c record in the same
 * response, and builds Challenge objects keyed by the survey id. handleChallenges then schedules
 * deletes for server-deleted ids, updates or expiry deletes for stored rows, and inserts for the
 * rest, and applies them in one batch. Ids of challenges found already expired are gathered in
 * expiredChallenges. Any remote challenge without a local row sets the preference's new-data sync
 * time to the start of this sync.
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
import com.ralrito.api.request.ChallengesRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.api.response.SuccessAchievementR;
import com.ralrito.api.response.SurveyR;
import com.ralrito.data.Challenge;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChallengesDownloader extends SyncDownloader<Void> {

  private static final String TAG = ChallengesDownloader.class.getSimpleName();

  private final RestClient mRestClient;
  private final ContentResolver mContentResolver;
  private final String mUserId;
  private final String mAccountId;

  private final SyncResult     mSyncResult;
  private final CommonPreferences mPref;
  /**
   * Holds ids of challenges seen past their expire date during the latest handleChallenges pass.
   */
  private final Set<String> expiredChallenges;
  private final long mLastSyncTime;
  /**
   * Start time of the sync run, supplied by the caller; it is written to preferences when remote
   * challenges arrive that have no stored row.
   */
  private final long mStartSyncTime;

  public ChallengesDownloader(RestClient restClient, ObjectMapper objectMapper, String userId, String accountId,
                              SyncResult syncResult, CommonPreferences pref, long startSyncTime, long lastSyncTime,
                              ContentResolver contentResolver) {
    super(objectMapper);
    mRestClient = restClient;
    mUserId = userId;
    mAccountId = accountId;
    mSyncResult = syncResult;
    mPref = pref;
    mStartSyncTime = startSyncTime;
    mLastSyncTime = lastSyncTime;
    mContentResolver = contentResolver;

    expiredChallenges = new HashSet<>();
  }

  @Override
  public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
    Request request = new ChallengesRequest(2, mUserId, mAccountId, mLastSyncTime);
    RestResponse response = sendRequest(mRestClient, request, TAG);
    SalesforceResponse sr = parseResponse(request, response);
    // With no responses list, nothing is merged and no local row changes.
    if (sr.getResponses() != null) {
      List<Datum> datumList = sr.getResponses().get(0).getResponse().getData();
      List<String> deletedDatumList = sr.getResponses().get(0).getResponse().getDeletedData();
      HashMap<String, Challenge> challengesMap = new HashMap<String, Challenge>();
      HashMap<String, Datum> datumMap = new HashMap<String, Datum>();

      for (Datum datum : datumList) {
        // Only team achievement records become challenges; survey records in the same list are
        // consulted through getSurveyById.
        if (datum.getAttributes().getType().equals("success__Team_Achievement__c")) {
          final SuccessAchievementR successAchievementR = datum.getSuccessAchievementR();
          // Each lookup scans the whole list, so n team achievements in a list of m records cost
          // about n×m comparisons.
          SurveyR surveyR = getSurveyById(successAchievementR.getAssessmentC(), datumList);
          boolean isQuiz;
          if (successAchievementR.getType() != null && successAchievementR.getType().equals("Quiz")) {
            isQuiz = true;
          } else isQuiz = false;

          // Both conditions must hold: a quiz with no matching survey record, or a non-quiz with
          // one, is dropped. The key is the survey id, not the achievement id, so two achievements
          // pointing at one survey collapse into the last one.
          if (surveyR != null && isQuiz)
            challengesMap.put(
                surveyR.getId(),
                new Challenge(successAchievementR,
                    surveyR)
            );
        }
      }

      // Cleared before each merge so the set reflects only this download.
      expiredChallenges.clear();
      handleChallenges(challengesMap, deletedDatumList, mSyncResult);
    }
    return null;
  }

  /**
   * Returns the survey link of the first Survey_Questions__c record whose survey field equals
   * surveyId, or null when none does.
   */
  private SurveyR getSurveyById(String surveyId, List<Datum> datumList) {
    for (Datum datum : datumList) {
      if (datum.getAttributes().getType().equals("Survey_Questions__c") &&
          datum.getSurveyC().equals(surveyId)) {
        return datum.getSurveyR();
      }
    }
    return null;
  }

  /**
   * Stored rows drive updates, matched ids leave the map, and leftovers become inserts. A changed
   * stored challenge whose expire date has passed is deleted instead of updated.
   */
  private void handleChallenges(HashMap<String, Challenge> challengesMap,
                                List<String> deletedData, SyncResult syncResult) throws RemoteException,
      OperationApplicationException {
    final ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
    Uri challengeUri;

    for (String deletedId : deletedData) {
      challengeUri = SyncContract.Challenges.CONTENT_URI.buildUpon().appendPath(deletedId).build();
      L.log(TAG, "Scheduling deletion: challengeUri=" + challengeUri);
      batch.add(ContentProviderOperation.newDelete(challengeUri).build());
      mSyncResult.stats.numDeletes++;
    }
    Challenge challenge, match;
    Uri challengesUri;
    Cursor c = null;
    try {
      c = mContentResolver.query(SyncContract.Challenges.CONTENT_URI, null, null, null, null);
      while (c.moveToNext()) {
        // Counts each stored row that is scanned.
        syncResult.stats.numEntries++;
        challenge = Tables.TableChallenges.cursorToChallenge(c);
        match = challengesMap.get(challenge.getId());
        if (match != null) {
          challengesMap.remove(challenge.getId());
          challengesUri = SyncContract.Challenges.CONTENT_URI.buildUpon().appendPath(challenge.getId()).build();
          // Challenge.equals decides whether anything differs. An unchanged row is kept even if it
          // has since expired, because expiry is checked only on the changed branch.
          if (challenge.equals(match)) { // there are no any remote changes
            L.log(TAG, "No action: " + challengesUri);
          } else {
            // The expire date is compared with the current epoch milliseconds; a changed challenge
            // that has already expired is removed from the table rather than updated.
            if (match.getExpireDate() < System.currentTimeMillis()) {
              L.log(TAG, "Scheduling deletion: challengesUri=" + challengesUri);
              expiredChallenges.add(match.getId());
              batch.add(ContentProviderOperation.newDelete(challengesUri).build());
            } else {
              L.log(TAG, "Scheduling update: challengeUri=" + challengesUri);
              // Every column is rewritten from the remote challenge, with content_id taken from
              // the related content id.
              batch.add(ContentProviderOperation.newUpdate(challengesUri)
                      .withValue("id", match.getId())
                      .withValue("name", match.getName())
                      .withValue("points", match.getPoints())
                      .withValue("expire_date", match.getExpireDate())
                      .withValue("content_id", match.getRelatedContentId())
                      .withValue("passing_score", match.getPassingScore())
                      .withValue("publish_time", match.getPublishTime())
                      .build());
              syncResult.stats.numUpdates++;
            }
          }
        }
      }
    } finally {
      closeCursor(c);
    }
    for (Challenge newChallenge : challengesMap.values()) {
      // A remote challenge with no stored row that has already expired is never inserted, only
      // recorded in expiredChallenges.
      if (newChallenge.getExpireDate() < System.currentTimeMillis()) {
        Log.i(TAG, "Skipped expired challenge: id=" + newChallenge.getId());
        expiredChallenges.add(newChallenge.getId());
      } else {
        Log.i(TAG, "Scheduling insert: challenge_id=" + newChallenge.getId());
        batch.add(ContentProviderOperation.newInsert(SyncContract.Challenges.CONTENT_URI)
                .withValue("id", newChallenge.getId())
                .withValue("name", newChallenge.getName())
                .withValue("expire_date", newChallenge.getExpireDate())
                .withValue("points", newChallenge.getPoints())
                .withValue("content_id", newChallenge.getRelatedContentId())
                .withValue("passing_score", newChallenge.getPassingScore())
                .withValue("publish_time", newChallenge.getPublishTime())
                .build());
        syncResult.stats.numInserts++;
      }
    }
    // challengesMap now holds only remote challenges with no stored row, including expired ones
    // skipped above. Example: three remote challenges, two already stored and one new but expired,
    // leave one entry, so the new-data time is still set.
    if (!challengesMap.isEmpty()) {
      mPref.setNewDataSyncTime(mStartSyncTime);
    }
    // Nothing is applied or notified when no operation was scheduled.
    final boolean isChanges = !batch.isEmpty();
    if (!isChanges) {
      L.log(TAG, "Challenges already up-to-date.");
    } else {
      L.log(TAG, "Merge solution ready. Applying batch update");
      // Applied as one call in the order added: server deletions first, then updates and expiry
      // deletions in cursor order, then inserts.
      mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
      mContentResolver.notifyChange(SyncContract.Challenges.CONTENT_FULL_SYNC_URI, null, false);
    }
  }
}
