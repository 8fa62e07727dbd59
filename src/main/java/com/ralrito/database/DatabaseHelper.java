/*
 * Opens the app's SQLite file itg.db at schema version 15 and hands all schema work to the
 * per-table classes in Tables. onCreate asks each table class to create its table. onUpgrade
 * passes every table class the old and new version so each one migrates itself. clearAllTables
 * removes row data but keeps the schema. SQLiteOpenHelper decides which of onCreate and onUpgrade
 * runs when the database is first opened.
 */
package com.ralrito.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "itg.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices whose stored database
     * has a lower version; for example, a file at 14 opened by this build runs onUpgrade(db, 14,
     * 15).
     */
    private static final int DATABASE_VERSION = 15;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database has no schema yet. Each table class issues its own create
     * statement on the same db handle, in the order listed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Tables.TableProducts.createTable(db);
        Tables.TableChallenges.createTable(db);
        Tables.TableTopics.createTable(db);
        Tables.TableContent.createTable(db);
        Tables.TableQuizScores.createTable(db);
        Tables.TableFeedback.createTable(db);
        Tables.TableOrders.createTable(db);
        Tables.TableAchievements.createTable(db);
        Tables.TableOrderProducts.createTable(db);
        Tables.TableLanguage.createTable(db);
        Tables.TableFeedbackCategory.createTable(db);
        Tables.TableFailedAPICall.createTable(db);
        Tables.TableSurvey.createTable(db);
        Tables.TableSurveyQuestion.createTable(db);
        Tables.TableUserSyncStat.createTable(db);
    }

    /**
     * Each table class gets the same version pair and has to apply only the steps between those
     * versions. This method adds no transaction and no version check of its own.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Tables.TableAchievements.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableProducts.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableChallenges.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableContent.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableOrders.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableOrderProducts.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableLanguage.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableFeedbackCategory.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableFeedback.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableFailedAPICall.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableSurvey.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableSurveyQuestion.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableQuizScores.onUpgradeDatabase(db, oldVersion, newVersion);
        Tables.TableUserSyncStat.onUpgradeDatabase(db, oldVersion, newVersion);

    }

    /**
     * Deletes every row (a null where clause matches all rows) from the thirteen named tables and
     * keeps their definitions. The failed API call and user sync stat tables are not in this list.
     * The handle opened here is closed at the end, so the next getWritableDatabase call opens a
     * new one.
     */
    public void clearAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("Products", null, null);
        db.delete("Challenges", null, null);
        db.delete("Topics", null, null);
        db.delete("Content", null, null);
        db.delete("QuizScores", null, null);
        db.delete("Feedback", null, null);
        db.delete("Orders", null, null);
        db.delete("Achievement", null, null);
        db.delete("OrderProducts", null, null);
        db.delete("Language", null, null);
        db.delete("FeedbackCategory", null, null);
        db.delete("Survey", null, null);
        db.delete("SurveyQuestion", null, null);
        db.close();
    }

}
