/*
 * Builds the quiz pager list: first every achievement, then each survey whose start_date to
 * due_date window includes now. Each survey gets its active questions attached in sort order. The
 * surveys come from one query and each survey triggers a further question query, so the number of
 * queries grows with the survey count. One content observer, registered on first start for the
 * survey, survey question and achievement URIs and removed on reset, reloads the loader after any
 * of them changes.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.ralrito.data.Achievement;
import com.ralrito.data.QuizPagerItem;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;

import java.util.ArrayList;
import java.util.List;

public class QuizzesLoader extends BaseAsyncTaskLoader<List<? extends QuizPagerItem>> {

    private final ContentResolver mContentResolver;

    private ContentObserver mObserver;

    public QuizzesLoader(Context context) {
        super(context);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public List<? extends QuizPagerItem> loadInBackground() {
        return loadQuizzes();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mObserver == null) {
            mObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            mContentResolver.registerContentObserver(SyncContract.Survey.CONTENT_URI, true, mObserver);
            mContentResolver.registerContentObserver(SyncContract.SurveyQuestion.CONTENT_URI, true, mObserver);
            mContentResolver.registerContentObserver(SyncContract.Achievement.CONTENT_URI, true, mObserver);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (mObserver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private List<? extends QuizPagerItem> loadQuizzes() {
        // Achievements are added before the survey query runs, so they always lead the list and
        // the surveys follow in cursor order.
        List<QuizPagerItem> activityList = new ArrayList<>();
        activityList.addAll(getAchievements());
        Cursor activityCursor = null;
        Cursor challengesCursor = null;
        try {

            // For example, at time 500 a survey with start 500 and due 500 qualifies and one due
            // at 499 does not. The two bounds read the clock separately.
            activityCursor = mContentResolver.query(
                    SyncContract.Survey.CONTENT_URI,
                    null,
                    "due_date >= ? AND start_date <= ?",
                    new String[]{
                            String.valueOf(System.currentTimeMillis()),
                            String.valueOf(System.currentTimeMillis())
                    },
                    null);
            while (activityCursor.moveToNext()) {
                Survey activity = Tables.TableSurvey.cursorToRetailerSurvey(activityCursor);
                // Questions are attached before the survey enters the list, so a survey appears
                // with its questions filled in, or not at all if the question query throws.
                loadSurveys(activity);
                activityList.add(activity);
            }
        } finally {
            if (activityCursor != null) {
                activityCursor.close();
            }
            if (challengesCursor != null) {
                challengesCursor.close();
            }
        }
        return activityList;
    }

    /**
     * Adds to the given survey every question whose survey_id equals the survey's id and whose
     * active flag is bound to 1, in ascending sort_order. A survey with no matching rows gets no
     * questions added.
     */
    private void loadSurveys(Survey item) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(
                    SyncContract.SurveyQuestion.CONTENT_URI,
                    null,
                    "survey_id=? AND active=?",
                    new String[]{
                            item.getId(),
                            "1" //true
                    }
                    ,
                    "sort_order");
            while (cursor.moveToNext()) {
                SurveyQuestion survey = Tables.TableSurveyQuestion.cursorToSurveyQuestion(cursor);
                item.addQuestion(survey);
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Reads every achievement row with no filter, in the provider's default order; the cursor is
     * closed in finally even if a conversion throws.
     */
    private List<Achievement> getAchievements() {
        List<Achievement> achievementsList = new ArrayList<>();
        Cursor achievementsCursor = null;
        try {
            achievementsCursor = mContentResolver.query(
                    SyncContract.Achievement.CONTENT_URI,
                    null,
                    null,
                    null,
                    null);

            while (achievementsCursor.moveToNext()) {
                Achievement achievement = Tables.TableAchievements.cursorToAchievement(achievementsCursor);
                achievementsList.add(achievement);
            }
        } finally {
            if (achievementsCursor != null) {
                achievementsCursor.close();
            }
        }

        return achievementsList;
    }

}
