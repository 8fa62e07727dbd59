/*
 * Defines the content URIs, MIME type strings and broadcast action names that the sync code and
 * its content provider share under one authority. Each nested interface sets a PATH and builds its
 * constants from it through the private builders, so changing a PATH changes the URI and both
 * types together. Most tables also get a second "full sync" URI, made by adding a suffix to the
 * path rather than a new segment. Some interfaces leave constants out: UIGraph has only a
 * full-sync URI, and Language, FeedbackCategory and FailedAPICall have no full-sync URI.
 */
package com.ralrito.sync;

import android.net.Uri;

public class SyncContract {

    /**
     * Broadcast action names are plain fixed strings, so a sender and a receiver only match when
     * both use these constants.
     */
    public static final String ACTION_INVALID_BUILD_VERSION = "com.ralrito.invalid_build_version";
    public static final String ACTION_SYNC_CANCELED = "com.ralrito.sync_canceled";

    /**
     * Joined to a path with an underscore to form the full-sync path, e.g. "products" becomes
     * "products_full_sync".
     */
    private static final String FULL_SYNC = "full_sync";

    private static Uri buildContentUri(String path) {
        return Uri.parse("content://" + SyncHelper.AUTHORITY + "/" + path);
    }

    /**
     * Appends "_" and FULL_SYNC to the last segment instead of adding a segment, so a provider
     * sees "products_full_sync" as a path of its own.
     */
    private static Uri buildContentFullSyncUri(String path) {
        return Uri.parse("content://" + SyncHelper.AUTHORITY + "/" + path + "_" + FULL_SYNC);
    }

    /**
     * Directory MIME type for a whole table, e.g.
     * "vnd.android.cursor.dir/vnd.com.ralrito.sync.provider.products", following Android's
     * dir/item cursor MIME convention.
     */
    private static String buildType(String path) {
        return "vnd.android.cursor.dir/vnd." + SyncHelper.AUTHORITY + "." + path;
    }

    /**
     * Single-row MIME type, the same as buildType except for the "item" prefix.
     */
    private static String buildItemType(String path) {
        return "vnd.android.cursor.item/vnd." + SyncHelper.AUTHORITY + "." + path;
    }



    /**
     * Interface fields are implicitly public static final and are computed when the interface is
     * first initialized; AUTHORITY is a compile-time constant, so its value is already fixed at
     * that point.
     */
    public interface Products {
        String PATH = "products";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Challenges {
        String PATH = "challenges";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Quizzes {
        String PATH = "quizzes";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Topics {
        String PATH = "topics";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Content {
        String PATH = "content";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Feedback {
        String PATH = "feedback";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Order {
        String PATH = "order";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Achievement {
        String PATH = "achievements";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface OrderProduct {
        String PATH = "order_product";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    /**
     * Only a full-sync URI exists for this path, with no plain content URI or MIME types.
     */
    public interface UIGraph {
        String PATH = "ui_graph";
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);
    }

    /**
     * Unlike the tables above, this path has no CONTENT_FULL_SYNC_URI.
     */
    public interface Language {
        String PATH = "languages";

        Uri CONTENT_URI = buildContentUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface FeedbackCategory {
        String PATH = "feedback_category";

        Uri CONTENT_URI = buildContentUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface FailedAPICall {
        String PATH = "failed_api_call";

        Uri CONTENT_URI = buildContentUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface Survey {
        String PATH = "Survey";
        Uri CONTENT_URI = buildContentUri(PATH);
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);
        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface SurveyQuestion {
        String PATH = "SurveyQuestion";

        Uri CONTENT_URI = buildContentUri(PATH);

        /**
         * Uri for full syncs
         */
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);

        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface QuizScore {
        String PATH = "QuizScore";
        Uri CONTENT_URI = buildContentUri(PATH);
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);
        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);
    }

    public interface UserSyncStat {
        String PATH = "UserSyncStat";
        Uri CONTENT_URI = buildContentUri(PATH);
        Uri CONTENT_FULL_SYNC_URI = buildContentFullSyncUri(PATH);
        String TYPE = buildType(PATH);
        String ITEM_TYPE = buildItemType(PATH);

    }
}
