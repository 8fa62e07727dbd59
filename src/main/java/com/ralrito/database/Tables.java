/*
 * Defines the local SQLite schema, with one nested class per table holding its table name, column
 * names and a createTable statement. Most classes also have an onUpgradeDatabase step list and
 * converters between rows and data objects. Rows are written by building ContentValues from an
 * object or from raw values. They are read by passing a Cursor on a row to a cursorTo method,
 * which looks each column up by name and throws if the query did not select it. Each upgrade step
 * depends only on the old and new version numbers passed in, and the shared getBoolean helper
 * turns stored integers into booleans for the readers that need it.
 */
package com.ralrito.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralrito.BuildConfig;
import com.ralrito.data.Achievement;
import com.ralrito.data.Category;
import com.ralrito.data.Challenge;
import com.ralrito.data.FailedAPICall;
import com.ralrito.data.Feedback;
import com.ralrito.data.FeedbackCategory;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.Language;
import com.ralrito.data.NotificationStatus;
import com.ralrito.data.Order;
import com.ralrito.data.OrderProduct;
import com.ralrito.data.Product;
import com.ralrito.data.QuizScore;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.data.UploadedStatus;
import com.ralrito.data.UserSyncStat;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Every nested class is static, so its constants and methods are used without an instance of the
 * outer class.
 */
public class Tables {

    /**
     * Reads the column as an int and treats any non-zero value as true, so 1, 2 and -1 all give
     * true and only 0 gives false; getColumnIndexOrThrow throws IllegalArgumentException when the
     * cursor lacks the column.
     */
    private static boolean getBoolean(Cursor c, String columnName) {
        int val = c.getInt(c.getColumnIndexOrThrow(columnName));
        return val != 0;
    }

    /**
     * Product catalogue keyed by a text id, with each row mapped to one Product by
     * cursorToProduct. No ContentValues builder is defined in this class, so code that writes
     * products fills these column names itself.
     */
    public static class TableProducts {
        public static final String TABLE_NAME = "Products";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_PRODUCT_CODE = "product_code";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_PRODUCT_IMAGE = "product_image";
        public static final String COLUMN_ATTACHMENT_ID = "attachment_id";
        public static final String COLUMN_PACK_TO_OUTER_UNIT = "pack_to_outer_unit";
        public static final String COLUMN_PRICE = "price";
        public static final String COLUMN_QUANTITY_INCREMENT = "quantity_increment";
        public static final String COLUMN_VAT_RATE = "vat_rate";
        public static final String COLUMN_RECOMMENDED_RETAIL_PRICE = "recommended_retail_price";
        public static final String COLUMN_PRODUCT_CATEGORY = "product_category";
        public static final String COLUMN_BRAND_FAMILY = "brand_family";
        /**
         * Defaults to 1 in createTable, so a product inserted without this flag reads back as true
         * through getBoolean.
         */
        public static final String COLUMN_IS_AVAILABLE_FOR_RETAILER_ORDER =
                "is_available_for_retailer_order";
        /**
         * Declared NOT NULL in createTable, so every insert must supply it; it is read back as a
         * long.
         */
        public static final String COLUMN_LAST_SYNC = "last_sync";
        /**
         * Stored as an integer flag and read through getBoolean: non-zero becomes
         * NotificationStatus.REVIEWED, zero becomes NEW.
         */
        public static final String COLUMN_WAS_OPENED = "was_opened";
        public static final String COLUMN_IS_CUSTOMER_CATALOGUE = "is_customer_catalogue";
        /**
         * May stay NULL; cursorToProduct keeps NULL as a null Integer instead of turning it into
         * 0.
         */
        public static final String COLUMN_ORDER_SEQUENCE = "order_sequence";
        public static final String COLUMN_MDM_PRODUCT_CODE = "mdm_product_code";
        public static final String COLUMN_CUSTOM_FIELDS = "custom_fields";

        public static void createTable(SQLiteDatabase db) {
            // Builds the full current layout in one statement, including every column the upgrade
            // steps below add, so a table made here needs none of those steps. Flags are INTEGER
            // columns with a 0 or 1 default, and prices are REAL.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " TEXT PRIMARY KEY, "
                            + COLUMN_NAME + " TEXT, "
                            + COLUMN_PRODUCT_CODE + " TEXT, "
                            + COLUMN_MDM_PRODUCT_CODE + " TEXT, "
                            + COLUMN_PRODUCT_CATEGORY + " TEXT, "
                            + COLUMN_BRAND_FAMILY + " TEXT, "
                            + COLUMN_IS_AVAILABLE_FOR_RETAILER_ORDER + " INTEGER DEFAULT 1, "
                            + COLUMN_PACK_TO_OUTER_UNIT + " INTEGER, "
                            + COLUMN_PRODUCT_IMAGE + " TEXT, "
                            + COLUMN_ATTACHMENT_ID + " TEXT, "
                            + COLUMN_PRICE + " REAL, "
                            + COLUMN_RECOMMENDED_RETAIL_PRICE + " REAL, "
                            + COLUMN_QUANTITY_INCREMENT + " INTEGER DEFAULT 1, "
                            + COLUMN_VAT_RATE + " REAL, "
                            + COLUMN_LAST_SYNC + " INTEGER NOT NULL, "
                            + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0, "
                            + COLUMN_IS_CUSTOMER_CATALOGUE + " INTEGER DEFAULT 1, "
                            + COLUMN_ORDER_SEQUENCE + " INTEGER DEFAULT NULL, "
                            + COLUMN_CUSTOM_FIELDS + " TEXT DEFAULT NULL "
                            + ")"
            );
        }

        // define here when db should be changed
        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each block runs once when the upgrade crosses its version. A jump from 1 to 11 runs
            // every block in order, while a jump from 3 to 8 runs only the version 4 and version 8
            // blocks. Most onUpgradeDatabase methods below follow the same pattern.
            if (oldVersion < 2 && newVersion >= 2) {
                // A column added by ALTER TABLE takes its DEFAULT for rows already stored, so
                // older products get was_opened 0 and read as NotificationStatus.NEW.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 ");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ATTACHMENT_ID + " TEXT ");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_QUANTITY_INCREMENT + " INTEGER DEFAULT 0 ");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_VAT_RATE + " TEXT ");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_RECOMMENDED_RETAIL_PRICE + " REAL ");
            }
            // Rows already stored get 0 here, which getBoolean reads as false.
            if (oldVersion < 3 && newVersion >= 3) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_IS_CUSTOMER_CATALOGUE + " INTEGER DEFAULT 0 ");
            }

            if (oldVersion < 4 && newVersion >= 4) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_BRAND_FAMILY + " TEXT ");
            }
            // Rows already stored get NULL, which cursorToProduct returns as a null sequence.
            if (oldVersion < 8 && newVersion >= 8) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ORDER_SEQUENCE + " INTEGER DEFAULT NULL ");
            }
            // Rows already stored get NULL custom fields, returned as a null String.
            if (oldVersion < 11 && newVersion >= 11) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_CUSTOM_FIELDS + " TEXT DEFAULT NULL ");
            }
        }

        /**
         * Reads the row at the cursor's current position. The caller must have moved the cursor
         * onto a row and selected every column named below, or getColumnIndexOrThrow throws. The
         * ninth constructor argument is the literal 0, not a column value. Checking isNull before
         * getInt is what lets a missing order sequence come back as null.
         */
        public static Product cursorToProduct(Cursor c) {
            return new Product(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_CODE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_IMAGE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ATTACHMENT_ID)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_PACK_TO_OUTER_UNIT)),
                    c.getFloat(c.getColumnIndexOrThrow(COLUMN_PRICE)),
                    c.getFloat(c.getColumnIndexOrThrow(COLUMN_RECOMMENDED_RETAIL_PRICE)),
                    0,
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_QUANTITY_INCREMENT)),
                    c.getFloat(c.getColumnIndexOrThrow(COLUMN_VAT_RATE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_CATEGORY)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_BRAND_FAMILY)),
                    getBoolean(c, COLUMN_IS_AVAILABLE_FOR_RETAILER_ORDER),
                    getBoolean(c, COLUMN_IS_CUSTOMER_CATALOGUE),
                    c.getLong(c.getColumnIndexOrThrow(COLUMN_LAST_SYNC)),
                    getBoolean(c, TableProducts.COLUMN_WAS_OPENED) ? NotificationStatus.REVIEWED : NotificationStatus.NEW,
                    !c.isNull(c.getColumnIndexOrThrow(COLUMN_ORDER_SEQUENCE))
                            ? c.getInt(c.getColumnIndexOrThrow(COLUMN_ORDER_SEQUENCE)) : null,
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CUSTOM_FIELDS)));
        }
    }

    /**
     * Feedback records under an autoincrement integer key. getContentValues leaves the key out so
     * SQLite assigns it on insert, and cursorToFeedback reads it back as a long.
     */
    public static class TableFeedback {
        public static final String TABLE_NAME = "Feedback";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_ACCOUNT_ID = "account_id";
        public static final String COLUMN_OWNER_ID = "owner_id";
        public static final String COLUMN_CONTACT_ID = "contact_id";
        public static final String COLUMN_SUBJECT = "subject";
        public static final String COLUMN_DESC = "Description";
        public static final String COLUMN_CATEGORY = "category__c";
        public static final String COLUMN_SUB_CATEGORY = "sub_category";

        public static void createTable(SQLiteDatabase db) {
            // Every column besides the key is nullable TEXT, so a Feedback with null fields is
            // stored with NULLs rather than rejected.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_ACCOUNT_ID + " TEXT, "
                            + COLUMN_OWNER_ID + " TEXT, "
                            + COLUMN_CONTACT_ID + " TEXT, "
                            + COLUMN_SUBJECT + " TEXT, "
                            + COLUMN_DESC + " TEXT, "
                            + COLUMN_CATEGORY + " TEXT, "
                            + COLUMN_SUB_CATEGORY + " TEXT "
                            + ")"
            );
        }

        // define here when db should be changed
        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tables made before version 3 lack sub_category; rows already stored get NULL there.
            if (oldVersion < 3 && newVersion >= 3) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + COLUMN_SUB_CATEGORY + " TEXT");
            }
        }

        /**
         * Copies the seven text fields and omits the id, so inserting the same Feedback twice
         * yields two rows with different keys.
         */
        public static ContentValues getContentValues(Feedback feedback) {
            ContentValues cv = new ContentValues();

            cv.put(COLUMN_ACCOUNT_ID, feedback.getAccountId());
            cv.put(COLUMN_OWNER_ID, feedback.getOwnerId());
            cv.put(COLUMN_CONTACT_ID, feedback.getContactId());
            cv.put(COLUMN_SUBJECT, feedback.getSubject());
            cv.put(COLUMN_DESC, feedback.getDescription());
            cv.put(COLUMN_CATEGORY, feedback.getCategory());
            cv.put(COLUMN_SUB_CATEGORY, feedback.getSubCategory());
            return cv;
        }

        public static Feedback cursorToFeedback(Cursor c) {

            return new Feedback(
                    c.getLong(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ACCOUNT_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_OWNER_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CONTACT_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SUBJECT)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_DESC)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CATEGORY)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SUB_CATEGORY)));
        }
    }

    /**
     * Challenges keyed by a text id, with a status column whose default comes from STATUS_OPENED
     * and an opened flag.
     */
    public static class TableChallenges {
        public static final String TABLE_NAME = "Challenges";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_EXPIRE_DATE = "expire_date";
        public static final String COLUMN_POINTS = "points";
        public static final String COLUMN_PASSING_SCORE = "passing_score";
        public static final String COLUMN_CONTENT_ID = "content_id";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_PUBLISH_TIME = "publish_time";
        public static final String COLUMN_WAS_OPENED = "was_opened";

        /**
         * Used as the SQL default for the status column, written into the statement inside single
         * quotes, so a row inserted without a status holds this value.
         */
        public static final String STATUS_OPENED = "opened";
        public static final String STATUS_PASSED = "passed";

        public static void createTable(SQLiteDatabase db) {
            // Expire date and publish time are INTEGER columns holding longs, which
            // cursorToChallenge reads back with getLong.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " TEXT PRIMARY KEY, "
                            + COLUMN_NAME + " TEXT, "
                            + COLUMN_EXPIRE_DATE + " INTEGER, "
                            + COLUMN_POINTS + " INTEGER, "
                            + COLUMN_PASSING_SCORE + " INTEGER, "
                            + COLUMN_CONTENT_ID + " TEXT, "
                            + COLUMN_STATUS + " TEXT DEFAULT '" + STATUS_OPENED + "', "
                            + COLUMN_PUBLISH_TIME + " INTEGER, "
                            + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 "
                            + ")"
            );
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Rows stored before version 2 get was_opened 0, which reads as
            // NotificationStatus.NEW.
            if (oldVersion < 2 && newVersion >= 2) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 ");
            }

            // Rebuilds the table instead of altering it. The old table is renamed aside,
            // createTable makes the current layout under the original name, rows are copied
            // across, and the renamed copy is dropped.
            if (oldVersion < 3 && newVersion >= 3) {
                // The rename, create, copy and drop are grouped in one explicit transaction that
                // the COMMIT below closes.
                db.execSQL("BEGIN TRANSACTION;");
                // The rename must come before createTable, because both tables exist under
                // distinct names while rows are copied.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + "tmp_challenges_table;");
                createTable(db);
                // Columns are matched by position between the two lists, so each old last_sync
                // value lands in publish_time while the other columns keep their names. For this
                // to work, the renamed table must still have a last_sync column.
                db.execSQL(
                        "INSERT INTO "
                                + TABLE_NAME + "(" + COLUMN_ID + "," + COLUMN_NAME + ","
                                + COLUMN_EXPIRE_DATE + "," + COLUMN_POINTS + ","
                                + COLUMN_PASSING_SCORE + "," + COLUMN_CONTENT_ID + ","
                                + COLUMN_STATUS + "," + COLUMN_WAS_OPENED + ","
                                + COLUMN_PUBLISH_TIME + ") "
                                + "SELECT " + COLUMN_ID + "," + COLUMN_NAME + ","
                                + COLUMN_EXPIRE_DATE + "," + COLUMN_POINTS + ","
                                + COLUMN_PASSING_SCORE + "," + COLUMN_CONTENT_ID + ","
                                + COLUMN_STATUS + "," + COLUMN_WAS_OPENED + ",last_sync FROM "
                                + "tmp_challenges_table;"
                );
                // Dropped only after the INSERT has read from it; dropping earlier would lose the
                // rows being carried over.
                db.execSQL("DROP TABLE tmp_challenges_table;");
                db.execSQL("COMMIT;");
            }
        }

        /**
         * Reads one row into a Challenge, mapping was_opened through getBoolean to REVIEWED or
         * NEW. The status column is not among the values read.
         */
        public static Challenge cursorToChallenge(Cursor c) {
            return new Challenge(c.getString(c.getColumnIndexOrThrow(TableChallenges.COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(TableChallenges.COLUMN_NAME)),
                    c.getLong(c.getColumnIndexOrThrow(TableChallenges.COLUMN_EXPIRE_DATE)),
                    c.getInt(c.getColumnIndexOrThrow(TableChallenges.COLUMN_POINTS)),
                    c.getInt(c.getColumnIndexOrThrow(TableChallenges.COLUMN_PASSING_SCORE)),
                    c.getString(c.getColumnIndexOrThrow(TableChallenges.COLUMN_CONTENT_ID)),
                    c.getLong(c.getColumnIndexOrThrow(TableChallenges.COLUMN_PUBLISH_TIME)),
                    getBoolean(c, TableChallenges.COLUMN_WAS_OPENED) ? NotificationStatus.REVIEWED : NotificationStatus.NEW
            );
        }
    }

    public static class TableAchievements {
        public static final String TABLE_NAME = "Achievement";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_POINTS_OPPORTUNITY = "points_opportunity";
        public static final String COLUMN_POINTS_SCORED = "points_scored";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_DUE_DATE = "due_date";

        /**
         * Start and due dates are INTEGER values that cursorToAchievement wraps in Date as
         * milliseconds since the epoch.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_POINTS_OPPORTUNITY + " INTEGER, "
                    + COLUMN_POINTS_SCORED + " INTEGER, "
                    + COLUMN_STATUS + " TEXT, "
                    + COLUMN_START_DATE + " INTEGER, "
                    + COLUMN_DUE_DATE + " INTEGER "
                    + ")");
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The table first appears at version 2, so a database upgrading from version 1 gets it
            // here.
            if (oldVersion < 2 && newVersion >= 2) {
                createTable(db);
            }

            // Dropping and recreating discards every stored achievement. After a jump from 1 to 5,
            // the table made by the version 2 step is dropped straight away and rebuilt empty.
            if (oldVersion < 5 && newVersion >= 5) {
                // DROP TABLE without IF EXISTS needs the table to be present, which the version 2
                // step ensures for any database that passed through it.
                db.execSQL("DROP TABLE " + TABLE_NAME);
                createTable(db);
            }
        }

        /**
         * Builds Date objects from the stored millisecond values and passes the status text
         * through unchanged.
         */
        public static Achievement cursorToAchievement(Cursor c) {
            return new Achievement(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_POINTS_OPPORTUNITY)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_POINTS_SCORED)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_STATUS)),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_START_DATE))),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_DUE_DATE)))
            );
        }
    }

    /**
     * Only the table name is kept; TableSurvey's version 4 upgrade step uses it to clear this
     * table's rows.
     */
    public static class TableQuizzes {
        public static final String TABLE_NAME = "Quizzes";

    }

    /**
     * Only the table name is kept; TableQuizScores' version 7 upgrade step uses it to clear this
     * table's rows.
     */
    public static class TableQuizResult {
        public static final String TABLE_NAME = "QuizResult";
    }

    /**
     * Pairs of quiz id and points under an autoincrement key. getContentValues omits the key, and
     * cursorToQuizResult ignores it.
     */
    public static class TableQuizScores {
        public static final String TABLE_NAME = "QuizScores";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_QUIZ_ID = "quiz_id";
        public static final String COLUMN_POINTS_SCORED_C = "points_scored_c";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_QUIZ_ID + " TEXT, "
                            + COLUMN_POINTS_SCORED_C + " INTEGER "
                            + ")"
            );
        }

        /**
         * Reads only the quiz id and points, so a query for scores need not select the _id column.
         */
        public static QuizScore cursorToQuizResult(Cursor c) {
            return new QuizScore(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_QUIZ_ID)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_POINTS_SCORED_C))
            );
        }

        /**
         * Builds insert values without _id, so SQLite assigns a new key on each insert and the
         * same score inserted twice is stored as two rows.
         */
        public static ContentValues getContentValues(QuizScore quizResult) {
            ContentValues cv = new ContentValues();
            cv.put(Tables.TableQuizScores.COLUMN_QUIZ_ID, quizResult.getQuizId());
            cv.put(Tables.TableQuizScores.COLUMN_POINTS_SCORED_C, quizResult.getPointScoredC());
            return cv;
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // db.delete with a null where-clause and null arguments removes every row of the
            // QuizResult table before this table is created.
            if (oldVersion < 7 && newVersion >= 7) {
                db.delete(TableQuizResult.TABLE_NAME, null, null);
                createTable(db);
            }
            // This drops every stored score and makes the table again at version 9.
            if (oldVersion < 9 && newVersion >= 9) {
                db.execSQL("DROP TABLE " + TABLE_NAME);
                createTable(db);
            }
        }
    }

    /**
     * Topics read into Category objects; unlike most tables here, this class has no upgrade step.
     */
    public static class TableTopics {
        public static final String TABLE_NAME = "Topics";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_IMAGE_URL = "image_url";
        public static final String COLUMN_COLOR="color";

        /**
         * Colour is stored as TEXT and passed through to Category unchanged.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_IMAGE_URL + " TEXT, "
                    + COLUMN_COLOR + " TEXT "
                    + ")");
        }

        /**
         * Maps id, name, image URL and colour, in that order, into a Category.
         */
        public static Category cursorToTopic(Cursor c) {
            return new Category(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_IMAGE_URL)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_COLOR))
            );
        }
    }

    public static class TableContent {
        public static final String TABLE_NAME = "Content";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_TOPIC_ID = "topic_id";
        public static final String COLUMN_TOPIC_NAME = "topic_name";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_IMAGE_PATH = "image_path";
        public static final String COLUMN_MEDIA_PATH = "media_path";
        public static final String COLUMN_BODY = "body";
        public static final String COLUMN_HEADER = "header";
        /**
         * is_active and was_opened are INTEGER flags; was_opened can carry more than two states,
         * which parseNotificationStatus decodes.
         */
        public static final String COLUMN_IS_ACTIVE = "is_active";
        public static final String COLUMN_PUBLISH_TIME = "publish_time";
        public static final String COLUMN_WAS_OPENED = "was_opened";
        public static final String COLUMN_CONTENT_TYPE="content_type";
        public static final String COLUMN_ATTACHMENT_ID = "attachment_id";

        /**
         * The column order here differs from the insert list in the version 3 rebuild, which does
         * no harm because that INSERT names its columns.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_TOPIC_ID + " TEXT, "
                    + COLUMN_TOPIC_NAME + " TEXT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_IMAGE_PATH + " TEXT, "
                    + COLUMN_MEDIA_PATH + " TEXT, "
                    + COLUMN_ATTACHMENT_ID + " TEXT, "
                    + COLUMN_BODY + " TEXT, "
                    + COLUMN_HEADER + " TEXT, "
                    + COLUMN_IS_ACTIVE + " INTEGER DEFAULT 0, "
                    + COLUMN_PUBLISH_TIME + " INTEGER, "
                    + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0, "
                    + COLUMN_CONTENT_TYPE + " TEXT "
                    + ")");
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 2 adds four columns to older tables. Rows already stored get was_opened 0
            // and NULL in the three text columns.
            if (oldVersion < 2 && newVersion >= 2) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 ");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_MEDIA_PATH + " TEXT");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_CONTENT_TYPE + " TEXT");

                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ATTACHMENT_ID + " TEXT");
            }

            // Rebuilds the table the same way as the Challenges version 3 step: rename aside,
            // recreate, copy, then drop, all inside one explicit transaction.
            if (oldVersion < 3 && newVersion >= 3) {
                db.execSQL("BEGIN TRANSACTION;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + "tmp_content_table;");
                createTable(db);
                // Copies by position, so old video_path values land in media_path and old
                // last_sync values land in publish_time. The source side reads video_path, not
                // media_path, and every other column keeps its name.
                db.execSQL("INSERT INTO "
                        + TABLE_NAME + "("
                        + COLUMN_ID + ","
                        + COLUMN_TOPIC_ID + ","
                        + COLUMN_TOPIC_NAME + ","
                        + COLUMN_NAME + ","
                        + COLUMN_IMAGE_PATH + ","
                        + COLUMN_MEDIA_PATH + ","
                        + COLUMN_ATTACHMENT_ID + ","
                        + COLUMN_BODY + ","
                        + COLUMN_HEADER + ","
                        + COLUMN_IS_ACTIVE + ","
                        + COLUMN_PUBLISH_TIME + ","
                        + COLUMN_WAS_OPENED + ","
                        + COLUMN_CONTENT_TYPE + ") "
                        + "SELECT "
                        + COLUMN_ID + ","
                        + COLUMN_TOPIC_ID + ","
                        + COLUMN_TOPIC_NAME + ","
                        + COLUMN_NAME + ","
                        + COLUMN_IMAGE_PATH + ","
                        + " video_path,"
                        + COLUMN_ATTACHMENT_ID + ","
                        + COLUMN_BODY + ","
                        + COLUMN_HEADER + ","
                        + COLUMN_IS_ACTIVE + ","
                        + "last_sync,"
                        + COLUMN_WAS_OPENED + ","
                        + COLUMN_CONTENT_TYPE
                        + " FROM "
                        + "tmp_content_table;"
                );
                // The renamed copy is dropped only after the INSERT has read it.
                db.execSQL("DROP TABLE tmp_content_table;");
                db.execSQL("COMMIT;");
            }

        }

        /**
         * Unlike the other readers, this one sends was_opened through parseNotificationStatus
         * rather than getBoolean, so a third state can come back.
         */
        public static KnowledgeItem cursorToContent(Cursor c) {
            return new KnowledgeItem(
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_TOPIC_ID)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_TOPIC_NAME)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_ATTACHMENT_ID)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_IMAGE_PATH)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_MEDIA_PATH)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_BODY)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_HEADER)),
                    c.getString(c.getColumnIndexOrThrow(TableContent.COLUMN_CONTENT_TYPE)),
                    getBoolean(c, TableContent.COLUMN_IS_ACTIVE),
                    c.getLong(c.getColumnIndexOrThrow(TableContent.COLUMN_PUBLISH_TIME)),
                    parseNotificationStatus(c.getInt(c.getColumnIndexOrThrow(TableContent.COLUMN_WAS_OPENED)))
            );
        }

        /**
         * Maps 0 to NEW, 1 to REVIEWED and every other value to OPENED, so 2, -1 and 7 all give
         * OPENED.
         */
        private static NotificationStatus parseNotificationStatus(int status) {
            return status == 0 ? NotificationStatus.NEW : (status == 1 ? NotificationStatus.REVIEWED : NotificationStatus.OPENED);
        }
    }

    public static class TableSurvey {

        public static final String TABLE_NAME = "Survey";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_POINTS_OPPORTUNITY = "points_opportunity";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_DUE_DATE = "due_date";
        public static final String COLUMN_NO_OF_QUESTIONS = "no_of_questions";
        public static final String COLUMN_PASSING_SCORE = "passing_score";
        public static final String COLUMN_ACTIVITY_ID = "activity_id";
        public static final String COLUMN_WAS_OPENED = "was_opened";

        /**
         * was_opened defaults to 0, which reads back as NotificationStatus.NEW.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_STATUS + " TEXT, "
                    + COLUMN_POINTS_OPPORTUNITY + " INTEGER, "
                    + COLUMN_START_DATE + " INTEGER, "
                    + COLUMN_DUE_DATE + " INTEGER, "
                    + COLUMN_NO_OF_QUESTIONS + " INTEGER, "
                    + COLUMN_PASSING_SCORE + " INTEGER, "
                    + COLUMN_ACTIVITY_ID + " TEXT, "
                    + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 "
                    + ")");
        }

        /**
         * Dates become Date objects from the stored milliseconds. A non-zero was_opened gives
         * REVIEWED and zero gives NEW.
         */
        public static Survey cursorToRetailerSurvey(Cursor c) {
            return new Survey(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_STATUS)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_POINTS_OPPORTUNITY)),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_START_DATE))),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_DUE_DATE))),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_NO_OF_QUESTIONS)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_PASSING_SCORE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ACTIVITY_ID)),
                    getBoolean(c, TableSurvey.COLUMN_WAS_OPENED) ? NotificationStatus.REVIEWED : NotificationStatus.NEW
            );
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Creates the survey table for databases older than version 4, and in the same step
            // db.delete with no where-clause clears every row of the Quizzes table.
            if (oldVersion < 4 && newVersion >= 4) {
                db.delete(TableQuizzes.TABLE_NAME, null, null);
                createTable(db);
            }

            // A table made at the version 4 step above already has the current layout.
            if (oldVersion >= 4 && oldVersion < 10 && newVersion >= 10) {
                // Worked through: from 3 to 12, the version 4 step creates the table and both
                // ALTERs are skipped. From 5 to 12, both ALTERs run, and from 10 to 12 only the
                // was_opened one runs.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ACTIVITY_ID + " TEXT");
            }

            // Surveys stored before version 12 get was_opened 0, which reads as NEW.
            if (oldVersion >= 4 && oldVersion < 12 && newVersion >= 12) {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_WAS_OPENED + " INTEGER DEFAULT 0 ");
            }
        }
    }

    public static class TableSurveyQuestion {

        public static final String TABLE_NAME = "SurveyQuestion";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SURVEY_ID = "survey_id";
        public static final String COLUMN_QUESTION = "question";
        public static final String COLUMN_OPTIONS = "options";
        public static final String COLUMN_CORRECT_ANSWER = "correct_answer";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_SORT_ORDER = "sort_order";
        public static final String COLUMN_ACTIVE = "active";
        public static final String COLUMN_CREATED_DATE = "created_date";
        public static final String COLUMN_RETAILER_CONTENT = "retailer_content";

        public static void createTable(SQLiteDatabase db) {
            // The foreign key ties survey_id to Survey.id; SQLite checks it only when foreign key
            // enforcement is turned on for the connection.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ( "
                    + COLUMN_ID + " TEXT PRIMARY KEY, "
                    + COLUMN_SURVEY_ID + " TEXT, "
                    + COLUMN_QUESTION + " TEXT, "
                    + COLUMN_TYPE + " TEXT, "
                    + COLUMN_OPTIONS + " TEXT, "
                    + COLUMN_SORT_ORDER + " INTEGER, "
                    + COLUMN_CORRECT_ANSWER + " TEXT, "
                    + COLUMN_ACTIVE + " INTEGER DEFAULT 0, "
                    + COLUMN_CREATED_DATE + " INTEGER, "
                    + COLUMN_RETAILER_CONTENT + " TEXT, "
                    + "FOREIGN KEY(" + COLUMN_SURVEY_ID + ") REFERENCES " + TableSurvey.TABLE_NAME + "(" + TableSurvey.COLUMN_ID + ") "
                    + ")");
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created in the same version 4 step that creates the Survey table it references.
            if (oldVersion < 4 && newVersion >= 4) {
                createTable(db);
            }
            // A table made at the version 4 step above already has retailer_content.
            if (oldVersion >= 4 && oldVersion < 6 && newVersion >= 6) {
                // Upgrading from 4 or 5 to 6 or later adds the column, and questions already
                // stored get NULL retailer content.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_RETAILER_CONTENT + " TEXT");
            }
        }

        /**
         * Maps one row to a SurveyQuestion, turning created_date into a Date from milliseconds and
         * sending active through getBoolean.
         */
        public static SurveyQuestion cursorToSurveyQuestion(Cursor c) {
            return new SurveyQuestion(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SURVEY_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SURVEY_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_QUESTION)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_OPTIONS)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_TYPE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CORRECT_ANSWER)),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_CREATED_DATE))),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_SORT_ORDER)),
                    getBoolean(c, TableSurveyQuestion.COLUMN_ACTIVE),
                    c.getString(c.getColumnIndexOrThrow(TableSurveyQuestion.COLUMN_RETAILER_CONTENT))
            );
        }
    }


    public static class TableFeedbackCategory {
        public static final String TABLE_NAME = "FeedbackCategory";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_VALUE = "value";
        public static final String COLUMN_LABEL = "label";
        public static final String COLUMN_IS_DEFAULT_VALUE = "is_default_value";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_VALUE + " TEXT, "
                            + COLUMN_LABEL + " TEXT, "
                            + COLUMN_IS_DEFAULT_VALUE + " INTEGER DEFAULT 0 "
                            + ")"
            );
        }

        // define here when db should be changed
        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created at version 3 for databases made earlier.
            if (oldVersion < 3 && newVersion >= 3) {
                createTable(db);
            }
        }

        /**
         * The key is omitted so SQLite assigns it. The default flag goes in as a Boolean, is
         * stored as 1 or 0, and is read back through getBoolean.
         */
        public static ContentValues getContentValues(FeedbackCategory category) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_VALUE, category.getValue());
            cv.put(COLUMN_LABEL, category.getLabel());
            cv.put(COLUMN_IS_DEFAULT_VALUE, category.isDefaultValue());

            return cv;
        }

        /**
         * Fills a new FeedbackCategory through setters and reads _id as an int.
         */
        public static FeedbackCategory cursorToFeedbackCategory(Cursor c) {
            FeedbackCategory category = new FeedbackCategory();
            category.setId(c.getInt(c.getColumnIndexOrThrow(COLUMN_ID)));
            category.setLabel(c.getString(c.getColumnIndexOrThrow(COLUMN_LABEL)));
            category.setValue(c.getString(c.getColumnIndexOrThrow(COLUMN_VALUE)));
            category.setDefaultValue(getBoolean(c, COLUMN_IS_DEFAULT_VALUE));

            return category;
        }
    }

    public static class TableOrders {
        public static final String TABLE_NAME = "Orders";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_ACCOUNT_ID = "account_id";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_PRICE = "price";
        public static final String COLUMN_QUANTITY = "quantity";
        public static final String COLUMN_STATUS = "status";

        /**
         * Codes written to the INTEGER status column; these three are the only status values named
         * in this class.
         */
        public static final int STATUS_PARTIALLY_UPLOADED = -1;
        public static final int STATUS_WAITING_FOR_UPLOAD = -2;
        public static final int STATUS_SUBMITTED = 0;

        public static void createTable(SQLiteDatabase db) {
            // price is TEXT rather than REAL, so the exact decimal string from BigDecimal is kept
            // without floating-point rounding.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " TEXT PRIMARY KEY, "
                            + COLUMN_NAME + " TEXT, "
                            + COLUMN_ACCOUNT_ID + " TEXT, "
                            + COLUMN_DATE + " INTEGER, "
                            + COLUMN_PRICE + " TEXT, "
                            + COLUMN_QUANTITY + " INTEGER, "
                            + COLUMN_STATUS + " INTEGER "
                            + ")"
            );
        }

        // define here when db should be changed
        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The orders table first appears at version 2.
            if (oldVersion < 2 && newVersion >= 2) {
                createTable(db);
            }
        }

        /**
         * Writes the id explicitly because the TEXT key has no automatic value, so a second order
         * with the same id conflicts with the primary key.
         */
        public static ContentValues getContentValues(Order order) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ID, order.getId());
            cv.put(COLUMN_NAME, order.getName());
            cv.put(COLUMN_ACCOUNT_ID, order.getAccountId());
            cv.put(COLUMN_DATE, order.getDate());
            // toPlainString avoids exponent notation and keeps scale: a price of 1.2E+3 is stored
            // as "1200", and 0.50 is stored as "0.50".
            cv.put(COLUMN_PRICE, order.getPrice().toPlainString());
            cv.put(COLUMN_QUANTITY, order.getQuantity());
            cv.put(COLUMN_STATUS, order.getStatus());

            return cv;
        }

        /**
         * Relies on price holding a decimal string as getContentValues writes it, since new
         * BigDecimal parses it directly; "0.50" comes back with scale 2.
         */
        public static Order cursorToOrder(Cursor c) {
            return new Order(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ACCOUNT_ID)),
                    c.getLong(c.getColumnIndexOrThrow(COLUMN_DATE)),
                    new BigDecimal(c.getString(c.getColumnIndexOrThrow(COLUMN_PRICE))),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_QUANTITY)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_STATUS))
            );
        }
    }

    public static class TableOrderProducts {
        public static final String TABLE_NAME = "OrderProducts";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_ORDER_ID = "order_id";
        public static final String COLUMN_PRODUCT_ID = "product_id";
        public static final String COLUMN_QUANTITY = "quantity";
        public static final String COLUMN_UPLOADED = "uploaded";
        public static final String COLUMN_VAT_RATE = "vat_rate";
        public static final String COLUMN_OUTER_QUANTITY = "outer_quantity";
        public static final String COLUMN_PRICE = "price";

        public static void createTable(SQLiteDatabase db) {
            // price is TEXT NOT NULL, so every insert must supply it. vat_rate and outer_quantity
            // are REAL and are read back as floats.
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_ORDER_ID + " TEXT, "
                            + COLUMN_PRODUCT_ID + " TEXT, "
                            + COLUMN_VAT_RATE + " REAL, "
                            + COLUMN_OUTER_QUANTITY + " REAL, "
                            + COLUMN_QUANTITY + " INTEGER, "
                            + COLUMN_PRICE + " TEXT NOT NULL, "
                            + COLUMN_UPLOADED + " INTEGER "
                            + ")"
            );
        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created at version 2 for databases made earlier.
            if (oldVersion < 2 && newVersion >= 2) {
                createTable(db);
            }

            // Dropping and recreating at version 15 empties the table, so order lines stored
            // before the upgrade are gone. A jump from 1 to 15 drops the version 2 table straight
            // away.
            if (oldVersion < 15 && newVersion >= 15) {
                db.execSQL("DROP TABLE " + TABLE_NAME);
                createTable(db);
            }
        }

        /**
         * Leaves out the autoincrement key and writes the uploaded flag as 1 or 0, which
         * cursorToOrderProduct reads back as UPLOADED or NOT_UPLOADED.
         */
        public static ContentValues getContentValues(OrderProduct orderProduct) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ORDER_ID, orderProduct.getOrderId());
            cv.put(COLUMN_PRODUCT_ID, orderProduct.getProductId());
            cv.put(COLUMN_VAT_RATE, orderProduct.getVatRate());
            cv.put(COLUMN_OUTER_QUANTITY, orderProduct.getOuterQuantity());
            cv.put(COLUMN_QUANTITY, orderProduct.getQuantity());
            cv.put(COLUMN_PRICE, orderProduct.getPrice().toPlainString());
            cv.put(COLUMN_UPLOADED, orderProduct.isUploaded() ? 1 : 0);

            return cv;
        }

        public static OrderProduct cursorToOrderProduct(Cursor c) {
            // Read first so an empty or null price can fall back to BigDecimal.ZERO instead of
            // reaching new BigDecimal, which throws NumberFormatException on an empty string.
            String price = c.getString(c.getColumnIndexOrThrow(COLUMN_PRICE));
            return new OrderProduct(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ORDER_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_PRODUCT_ID)),
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_QUANTITY)),
                    TextUtils.isEmpty(price) ? BigDecimal.ZERO : new BigDecimal(price),
                    c.getFloat(c.getColumnIndexOrThrow(COLUMN_VAT_RATE)),
                    c.getFloat(c.getColumnIndexOrThrow(COLUMN_OUTER_QUANTITY)),
                    getBoolean(c, COLUMN_UPLOADED) ? UploadedStatus.UPLOADED : UploadedStatus.NOT_UPLOADED
            );
        }
    }

    public static class TableLanguage {
        public static final String TABLE_NAME = "Language";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CODE = "code";

        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " TEXT PRIMARY KEY, "
                            + COLUMN_NAME + " TEXT, "
                            + COLUMN_CODE + " TEXT "
                            + ")"
            );
        }

        // define here when db should be changed
        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created at version 3 for databases made earlier.
            if (oldVersion < 3 && newVersion >= 3) {
                createTable(db);
            }
        }

        /**
         * Includes the id, since the TEXT key has no automatic value.
         */
        public static ContentValues getContentValues(Language language) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ID, language.getId());
            cv.put(COLUMN_NAME, language.getName());
            cv.put(COLUMN_CODE, language.getCode());

            return cv;
        }

        public static Language cursorToLanguage(Cursor c) {
            return new Language(
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_NAME)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CODE))
            );
        }
    }

    /**
     * Records of failed API calls, each stamped with the app's build version code when its values
     * are built.
     */
    public static class TableFailedAPICall {
        public static final String TABLE_NAME = "FailedAPICall";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_BUILD_VERSION = "build_version";
        public static final String COLUMN_CALL_TYPE = "call_type";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_ERROR_MSG = "error_msg";
        public static final String COLUMN_DATE_CALL_WAS_MADE = "date_call_was_made";
        public static final String COLUMN_REQUEST_JSON_BODY = "request_json_body";
        public static final String COLUMN_EXCEPTION_IN_JSON = "exception_in_json";

        /**
         * The call date is an INTEGER holding milliseconds, which cursorToFailedAPICall turns back
         * into a Date.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_BUILD_VERSION + " TEXT, "
                            + COLUMN_CALL_TYPE + " TEXT, "
                            + COLUMN_USER_ID + " TEXT, "
                            + COLUMN_ERROR_MSG + " TEXT, "
                            + COLUMN_DATE_CALL_WAS_MADE + " INTEGER, "
                            + COLUMN_REQUEST_JSON_BODY + " TEXT, "
                            + COLUMN_EXCEPTION_IN_JSON + " TEXT "
                            + ")"
            );

        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created at version 3 for databases made earlier.
            if (oldVersion < 3 && newVersion >= 3) {
                createTable(db);
            }
        }

        /**
         * Takes raw fields rather than a FailedAPICall, because the key comes from SQLite and the
         * build version from BuildConfig.
         */
        public static ContentValues getContentValues(String callType,
                                                     String userId,
                                                     String errorMsg,
                                                     long dateCallWasMade,
                                                     String jsonBody,
                                                     String jsonException) {
            ContentValues cv = new ContentValues();
            // VERSION_CODE is an int put into a TEXT column, so SQLite stores it as text and the
            // reader gets it back with getString; a code of 42 reads as "42".
            cv.put(Tables.TableFailedAPICall.COLUMN_BUILD_VERSION, BuildConfig.VERSION_CODE);
            cv.put(Tables.TableFailedAPICall.COLUMN_CALL_TYPE, callType);
            cv.put(Tables.TableFailedAPICall.COLUMN_USER_ID, userId);
            cv.put(Tables.TableFailedAPICall.COLUMN_ERROR_MSG, errorMsg);
            cv.put(Tables.TableFailedAPICall.COLUMN_DATE_CALL_WAS_MADE, dateCallWasMade);
            cv.put(Tables.TableFailedAPICall.COLUMN_REQUEST_JSON_BODY, jsonBody);
            cv.put(Tables.TableFailedAPICall.COLUMN_EXCEPTION_IN_JSON, jsonException);

            return cv;
        }

        /**
         * Reads _id as an int and wraps the call date in a Date.
         */
        public static FailedAPICall cursorToFailedAPICall(Cursor c) {
            return new FailedAPICall(
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_BUILD_VERSION)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_CALL_TYPE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_USER_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ERROR_MSG)),
                    new Date(c.getLong(c.getColumnIndexOrThrow(COLUMN_DATE_CALL_WAS_MADE))),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_REQUEST_JSON_BODY)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_EXCEPTION_IN_JSON))
            );
        }
    }

    public static class TableUserSyncStat {
        public static final String TABLE_NAME = "UserSyncStat";

        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_SYNC_TYPE = "sync_type";
        public static final String COLUMN_ERROR_SUMMARY = "error_summary";
        public static final String COLUMN_ERROR_DESC = "error_desc";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_BUILD_VERSION = "build_version";
        public static final String COLUMN_SERIALIZED_OBJECT = "serialized_object";
        public static final String COLUMN_FIRST_SYNC = "first_sync";
        public static final String COLUMN_IS_SUCCESSFUL = "is_successful";
        public static final String COLUMN_START_DATE = "start_date";
        public static final String COLUMN_FINISH_DATE = "finish_date";

        /**
         * first_sync defaults to 0, is_successful has no default, and the start and finish dates
         * are INTEGER columns holding longs.
         */
        public static void createTable(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_NAME + " ( "
                            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_SYNC_TYPE + " TEXT, "
                            + COLUMN_ERROR_SUMMARY + " TEXT, "
                            + COLUMN_ERROR_DESC + " TEXT, "
                            + COLUMN_USER_ID + " TEXT, "
                            + COLUMN_BUILD_VERSION + " TEXT, "
                            + COLUMN_SERIALIZED_OBJECT + " TEXT, "
                            + COLUMN_FIRST_SYNC + " INTEGER DEFAULT 0, "
                            + COLUMN_IS_SUCCESSFUL + " INTEGER, "
                            + COLUMN_START_DATE + " INTEGER, "
                            + COLUMN_FINISH_DATE + " INTEGER "
                            + ")"
            );

        }

        public static void onUpgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Created at version 13 for databases made earlier.
            if (oldVersion < 13 && newVersion >= 13) {
                createTable(db);
            }

            // A jump from 12 to 14 creates the table at version 13 and drops it again here; either
            // way, the table ends up empty in the current layout.
            if (oldVersion < 14 && newVersion >= 14) {
                db.execSQL("DROP TABLE " + TABLE_NAME);
                createTable(db);
            }
        }

        /**
         * The booleans are put as Boolean values and stored as 1 or 0, and the build version comes
         * from BuildConfig rather than from a parameter.
         */
        public static ContentValues getContentValues(String syncType,
                                                     String serializedObject,
                                                     String errorSummary,
                                                     String errorDesc,
                                                     String userId,
                                                     boolean isFirstSync,
                                                     long startDate,
                                                     long finishDate,
                                                     boolean isSuccessful) {
            ContentValues cv = new ContentValues();
            cv.put(Tables.TableUserSyncStat.COLUMN_SYNC_TYPE, syncType);
            cv.put(Tables.TableUserSyncStat.COLUMN_SERIALIZED_OBJECT, serializedObject);
            cv.put(Tables.TableUserSyncStat.COLUMN_ERROR_SUMMARY, errorSummary);
            cv.put(Tables.TableUserSyncStat.COLUMN_ERROR_DESC, errorDesc);
            cv.put(Tables.TableUserSyncStat.COLUMN_USER_ID, userId);
            cv.put(Tables.TableUserSyncStat.COLUMN_BUILD_VERSION, BuildConfig.VERSION_CODE);
            cv.put(Tables.TableUserSyncStat.COLUMN_FIRST_SYNC, isFirstSync);
            cv.put(Tables.TableUserSyncStat.COLUMN_START_DATE, startDate);
            cv.put(Tables.TableUserSyncStat.COLUMN_FINISH_DATE, finishDate);
            cv.put(Tables.TableUserSyncStat.COLUMN_IS_SUCCESSFUL, isSuccessful);

            return cv;
        }

        /**
         * The flags come back through getBoolean, while the start and finish dates stay raw longs
         * rather than Date objects.
         */
        public static UserSyncStat cursorToUserSyncStat(Cursor c) {
            return new UserSyncStat(
                    c.getInt(c.getColumnIndexOrThrow(COLUMN_ID)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_BUILD_VERSION)),
                    c.getLong(c.getColumnIndexOrThrow(COLUMN_START_DATE)),
                    c.getLong(c.getColumnIndexOrThrow(COLUMN_FINISH_DATE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ERROR_DESC)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_ERROR_SUMMARY)),
                    getBoolean(c, COLUMN_FIRST_SYNC),
                    getBoolean(c, COLUMN_IS_SUCCESSFUL),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SERIALIZED_OBJECT)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_SYNC_TYPE)),
                    c.getString(c.getColumnIndexOrThrow(COLUMN_USER_ID))
            );
        }
    }
}
