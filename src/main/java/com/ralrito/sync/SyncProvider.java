/*
 * Routes content URIs under one authority to tables of one SQLite database and serves query,
 * insert, update, delete and MIME-type lookups on them. A static UriMatcher turns each URI into a
 * route code, and every operation switches on that code to pick the table. For single-row routes
 * in query, update and delete, the last path segment becomes an id clause. Reads, updates and
 * deletes go through a SelectionBuilder that takes that clause plus the caller's selection, while
 * insert writes ContentValues straight to the database. The database handle is opened once in
 * onCreate and shared by all calls, and every write that completes without an exception notifies
 * observers of the request URI.
 */
package com.ralrito.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ralrito.database.DatabaseHelper;
import com.ralrito.database.SelectionBuilder;
import com.ralrito.sync.SyncContract.Achievement;
import com.ralrito.sync.SyncContract.Challenges;
import com.ralrito.sync.SyncContract.Content;
import com.ralrito.sync.SyncContract.FailedAPICall;
import com.ralrito.sync.SyncContract.Feedback;
import com.ralrito.sync.SyncContract.FeedbackCategory;
import com.ralrito.sync.SyncContract.Language;
import com.ralrito.sync.SyncContract.Order;
import com.ralrito.sync.SyncContract.OrderProduct;
import com.ralrito.sync.SyncContract.Products;
import com.ralrito.sync.SyncContract.QuizScore;
import com.ralrito.sync.SyncContract.Survey;
import com.ralrito.sync.SyncContract.SurveyQuestion;
import com.ralrito.sync.SyncContract.Topics;
import com.ralrito.sync.SyncContract.UserSyncStat;

/**
 * Content provider backed by the app database. Uses a helper class to perform selection-building.
 */
public class SyncProvider extends ContentProvider
{

	/**
	 * Writable handle opened in onCreate and reused by every query, insert, update and delete; it
	 * is null until onCreate runs, so each operation relies on onCreate having run first.
	 */
	private SQLiteDatabase db;

	/**
	 * Authority that every route below is registered under; a URI with any other authority fails
	 * to match and reaches each switch's default branch, which throws.
	 */
	public static final String AUTHORITY = "com.ralrito.sync.provider";
	/**
	 * URI ID for route: /products
	 */
	private static final int ROUTE_PRODUCTS = 100;

	/**
	 * URI ID for route: /products/{ID}
	 */
	private static final int ROUTE_PRODUCTS_ID = 101;

	/**
	 * URI ID for route: /challenges
	 */
	private static final int ROUTE_CHALLENGES = 200;

	/**
	 * URI ID for route: /challenges/{ID}
	 */
	private static final int ROUTE_CHALLENGES_ID = 201;

	/**
	 * URI ID for route: /topics
	 */
	private static final int ROUTE_TOPICS = 400;

	/**
	 * URI ID for route: /topics/{ID}
	 */
	private static final int ROUTE_TOPICS_ID = 401;

	/**
	 * URI ID for route: /content
	 */
	private static final int ROUTE_CONTENT = 500;

	/**
	 * URI ID for route: /content/{ID}
	 */
	private static final int ROUTE_CONTENT_ID = 501;

	/**
	 * URI ID for route: /QuizScore
	 */
	private static final int ROUTE_QUIZ_RESULT = 600;

	/**
	 * URI ID for route: /QuizScore/{ID}
	 */
	private static final int ROUTE_QUIZ_RESULT_ID = 601;

	/**
	 * URI ID for route: /feedback
	 */
	private static final int ROUTE_FEEDBACK = 700;

	/**
	 * URI ID for route: /feedback/{ID}
	 */
	private static final int ROUTE_FEEDBACK_ID = 701;

	/**
	 * URI ID for route: /order
	 */
	private static final int ROUTE_ORDER = 800;

	/**
	 * URI ID for route: /order/{ID}
	 */
	private static final int ROUTE_ORDER_ID = 801;

	/**
	 * URI ID for route: /achievements
	 */
	private static final int ROUTE_ACHIEVEMENT = 900;

	/**
	 * URI ID for route: /achievements/{ID}
	 */
	private static final int ROUTE_ACHIEVEMENT_ID = 901;

	/**
	 * URI ID for route: /order_product
	 */
	private static final int ROUTE_ORDER_PRODUCTS = 1000;

	/**
	 * URI ID for route: /order_product/{ID}
	 */
	private static final int ROUTE_ORDER_PRODUCTS_ID = 1001;

	/**
	 * URI ID for route: /languages
	 */
	private static final int ROUTE_LANGUAGE = 1100;

	/**
	 * URI ID for route: /languages/{ID}
	 */
	private static final int ROUTE_LANGUAGE_ID = 1101;

	/**
	 * URI ID for route: /feedback_category
	 */
	private static final int ROUTE_FEEDBACK_CATEGORY = 1200;

	/**
	 * URI ID for route: /feedback_category/{ID}
	 */
	private static final int ROUTE_FEEDBACK_CATEGORY_ID = 1201;

	/**
	 * URI ID for route: /failed_api_call
	 */
	private static final int ROUTE_FAILED_API_CALL = 1300;

	/**
	 * URI ID for route: /failed_api_call/{ID}
	 */
	private static final int ROUTE_FAILED_API_CALL_ID = 1301;

	/**
	 * URI ID for route: /Survey
	 */
	private static final int ROUTE_RETAILER_ACTIVITY = 1400;

	/**
	 * URI ID for route: /Survey/{ID}
	 */
	private static final int ROUTE_RETAILER_ACTIVITY_ID = 1401;

	/**
	 * URI ID for route: /SurveyQuestion
	 */
	private static final int ROUTE_SURVEY = 1500;

	/**
	 * URI ID for route: /SurveyQuestion/{ID}
	 */
	private static final int ROUTE_SURVEY_ID = 1501;

	/**
	 * URI ID for route: /UserSyncStat
	 */
	private static final int ROUTE_USER_SYNC_STAT = 1600;

	/**
	 * URI ID for route: /UserSyncStat/{ID}
	 */
	private static final int ROUTE_USER_SYNC_STAT_ID = 1601;

	/**
	 * UriMatcher, used to decode incoming URIs.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();
	/**
	 * Registers two patterns per table: the bare path for the whole table and the path plus one
	 * wildcard segment for a single row. Each pair uses codes N00 and N01, so the code divided by
	 * 100 identifies the table, and each code is unique, which the switch statements depend on.
	 */
	private static UriMatcher buildUriMatcher()
	{
		// NO_MATCH as the root code means an unregistered URI, such as /unknown, makes match()
		// return -1, which no case label uses, so it lands in default.
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "products", ROUTE_PRODUCTS);
		// The '*' wildcard matches any single text segment, so products/42 and products/abc both
		// map to ROUTE_PRODUCTS_ID, while products/42/x, with one segment too many, matches
		// nothing.
		matcher.addURI(AUTHORITY, "products/*", ROUTE_PRODUCTS_ID);
		matcher.addURI(AUTHORITY, "challenges", ROUTE_CHALLENGES);
		matcher.addURI(AUTHORITY, "challenges/*", ROUTE_CHALLENGES_ID);
		matcher.addURI(AUTHORITY, "topics", ROUTE_TOPICS);
		matcher.addURI(AUTHORITY, "topics/*", ROUTE_TOPICS_ID);
		matcher.addURI(AUTHORITY, "content", ROUTE_CONTENT);
		matcher.addURI(AUTHORITY, "content/*", ROUTE_CONTENT_ID);
		matcher.addURI(AUTHORITY, "QuizScore", ROUTE_QUIZ_RESULT);
		matcher.addURI(AUTHORITY, "QuizScore/*", ROUTE_QUIZ_RESULT_ID);
		matcher.addURI(AUTHORITY, "feedback", ROUTE_FEEDBACK);
		matcher.addURI(AUTHORITY, "feedback/*", ROUTE_FEEDBACK_ID);
		matcher.addURI(AUTHORITY, "order", ROUTE_ORDER);
		matcher.addURI(AUTHORITY, "order/*", ROUTE_ORDER_ID);
		matcher.addURI(AUTHORITY, "achievements", ROUTE_ACHIEVEMENT);
		matcher.addURI(AUTHORITY, "achievements/*", ROUTE_ACHIEVEMENT_ID);
		matcher.addURI(AUTHORITY, "order_product", ROUTE_ORDER_PRODUCTS);
		matcher.addURI(AUTHORITY, "order_product/*", ROUTE_ORDER_PRODUCTS_ID);
		matcher.addURI(AUTHORITY, "languages", ROUTE_LANGUAGE);
		matcher.addURI(AUTHORITY, "languages/*", ROUTE_LANGUAGE_ID);
		matcher.addURI(AUTHORITY, "feedback_category", ROUTE_FEEDBACK_CATEGORY);
		matcher.addURI(AUTHORITY, "feedback_category/*", ROUTE_FEEDBACK_CATEGORY_ID);
		matcher.addURI(AUTHORITY, "failed_api_call", ROUTE_FAILED_API_CALL);
		matcher.addURI(AUTHORITY, "failed_api_call/*", ROUTE_FAILED_API_CALL_ID);
		// Survey and SurveyQuestion paths are registered with capital letters, and a request URI
		// must spell them the same way to match.
		matcher.addURI(AUTHORITY, "Survey", ROUTE_RETAILER_ACTIVITY);
		matcher.addURI(AUTHORITY, "Survey/*", ROUTE_RETAILER_ACTIVITY_ID);
		matcher.addURI(AUTHORITY, "SurveyQuestion", ROUTE_SURVEY);
		matcher.addURI(AUTHORITY, "SurveyQuestion/*", ROUTE_SURVEY_ID);
		matcher.addURI(AUTHORITY, "UserSyncStat", ROUTE_USER_SYNC_STAT);
		matcher.addURI(AUTHORITY, "UserSyncStat/*", ROUTE_USER_SYNC_STAT_ID);
		return matcher;
	}

	/**
	 * Opens the database as soon as the provider is created and returns true; a failure inside
	 * getWritableDatabase is not caught here, so it surfaces as an exception rather than a false
	 * result.
	 */
	@Override
	public boolean onCreate()
	{
		// getContext() is usable here because the framework attaches the context before it calls
		// onCreate.
		db = new DatabaseHelper(getContext()).getWritableDatabase();
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public String getType(Uri uri)
	{
		// Maps each route code to its contract MIME type: bare paths get the directory TYPE and
		// one-segment paths get ITEM_TYPE, so topics/9 returns Topics.ITEM_TYPE. Every registered
		// code has a case, so only URIs the matcher rejects reach the exception.
		final int match = uriMatcher.match(uri);
		switch (match)
		{
		case ROUTE_PRODUCTS:
			return Products.TYPE;
		case ROUTE_PRODUCTS_ID:
			return Products.ITEM_TYPE;
		case ROUTE_CHALLENGES:
			return Challenges.TYPE;
		case ROUTE_CHALLENGES_ID:
			return Challenges.ITEM_TYPE;
		case ROUTE_TOPICS:
			return Topics.TYPE;
		case ROUTE_TOPICS_ID:
			return Topics.ITEM_TYPE;
		case ROUTE_CONTENT:
			return Content.TYPE;
		case ROUTE_CONTENT_ID:
			return Content.ITEM_TYPE;
		case ROUTE_QUIZ_RESULT:
			return QuizScore.TYPE;
		case ROUTE_QUIZ_RESULT_ID:
			return QuizScore.ITEM_TYPE;
		case ROUTE_FEEDBACK:
			return Feedback.TYPE;
		case ROUTE_FEEDBACK_ID:
			return Feedback.ITEM_TYPE;
		case ROUTE_ORDER:
			return Order.TYPE;
		case ROUTE_ORDER_ID:
			return Order.ITEM_TYPE;
		case ROUTE_ACHIEVEMENT:
			return Achievement.TYPE;
		case ROUTE_ACHIEVEMENT_ID:
			return Achievement.ITEM_TYPE;
		case ROUTE_ORDER_PRODUCTS:
			return OrderProduct.TYPE;
		case ROUTE_ORDER_PRODUCTS_ID:
			return OrderProduct.ITEM_TYPE;
		case ROUTE_LANGUAGE:
			return Language.TYPE;
		case ROUTE_LANGUAGE_ID:
			return Language.ITEM_TYPE;
		case ROUTE_FEEDBACK_CATEGORY:
			return FeedbackCategory.TYPE;
		case ROUTE_FEEDBACK_CATEGORY_ID:
			return FeedbackCategory.ITEM_TYPE;
		case ROUTE_FAILED_API_CALL:
			return FailedAPICall.TYPE;
		case ROUTE_FAILED_API_CALL_ID:
			return FailedAPICall.ITEM_TYPE;
		case ROUTE_RETAILER_ACTIVITY:
			return Survey.TYPE;
		case ROUTE_RETAILER_ACTIVITY_ID:
			return Survey.ITEM_TYPE;
		case ROUTE_SURVEY:
			return SurveyQuestion.TYPE;
		case ROUTE_SURVEY_ID:
			return SurveyQuestion.ITEM_TYPE;
		case ROUTE_USER_SYNC_STAT:
			return UserSyncStat.TYPE;
		case ROUTE_USER_SYNC_STAT_ID:
			return UserSyncStat.ITEM_TYPE;
		// Reached for a URI with another authority or an unregistered path.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A fresh builder per call keeps clauses from one request out of the next, since the
		// single-row cases add to it before any table is set.
		SelectionBuilder builder = new SelectionBuilder(); // Most convenient
															// class to use for
															// querying
		Cursor c = null;
		// Every matched case returns a cursor from inside the switch, so the null that c starts
		// with is never returned; unmatched URIs throw instead.
		switch (uriMatcher.match(uri))
		{
		// For products/42 the builder gets id=? with argument "42" first; the caller's selection
		// is then added in the ROUTE_PRODUCTS block, so a single-row request can still be narrowed
		// further.
		case ROUTE_PRODUCTS_ID:
			String productId = uri.getLastPathSegment();// Extract product id
			builder.where("id=?", productId);// Add selection
			// In this example we are specifically LACKING a break statement
			// This allows this case block to ALSO include the products.* query
			// logic
			// This lets products requests return a single product or multiple
			// products
		case ROUTE_PRODUCTS: // query for all products
			// The table is named only here, after any id clause, so both the collection route and
			// the single-row route share one query path.
			builder.table("Products") // Specify table
					.where(selection, selectionArgs);// Perform selection if
														// present
			c = builder.query(db, projection, sortOrder);// Performing a query
			c.setNotificationUri(getContext().getContentResolver(), uri); // Set
																			// notification
																			// URI
																			// for
																			// cache
			return c;

		// Same fall-through shape as products: challenges/{id} filters on the id column, then
		// shares the collection query.
		case ROUTE_CHALLENGES_ID:
			String challengeId = uri.getLastPathSegment();
			builder.where("id=?", challengeId);
		case ROUTE_CHALLENGES:
			builder.table("Challenges").where(selection, selectionArgs);
			c = builder.query(db, projection, sortOrder);
			// Registering the request URI lets a later notifyChange on it from insert, update or
			// delete tell this cursor's observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;

		case ROUTE_TOPICS_ID:
			String topicId = uri.getLastPathSegment();
			builder.where("id=?", topicId);
		case ROUTE_TOPICS:
			builder.table("Topics").where(selection, selectionArgs);
			Cursor cTopic = builder.query(db, projection, sortOrder);
			cTopic.setNotificationUri(getContext().getContentResolver(), uri);
			return cTopic;

		// content/{id} filters on id before reaching the shared Content query.
		case ROUTE_CONTENT_ID:
			String contentId = uri.getLastPathSegment();
			builder.where("id=?", contentId);
		case ROUTE_CONTENT:
			builder.table("Content").where(selection, selectionArgs);
			Cursor cContent = builder.query(db, projection, sortOrder);
			cContent.setNotificationUri(getContext().getContentResolver(), uri);
			return cContent;

		// Path QuizScore reads table QuizScores, and rows are picked by the _id column rather than
		// id; feedback, orders, languages, feedback categories and user sync stats also key single
		// rows on _id.
		case ROUTE_QUIZ_RESULT_ID:
			String quizNo = uri.getLastPathSegment();
			builder.where("_id=?", quizNo);
		case ROUTE_QUIZ_RESULT:
			builder.table("QuizScores").where(selection, selectionArgs);
			Cursor cQuiz = builder.query(db, projection, sortOrder);
			cQuiz.setNotificationUri(getContext().getContentResolver(), uri); // Set
																				// notification
																				// URI
																				// for
																				// cache
			return cQuiz;

		case ROUTE_FEEDBACK_ID:
			String feedbackId = uri.getLastPathSegment();
			builder.where("_id=?", feedbackId);
		case ROUTE_FEEDBACK:
			builder.table("Feedback").where(selection, selectionArgs);
			Cursor cfeedback = builder.query(db, projection, sortOrder);
			cfeedback.setNotificationUri(getContext().getContentResolver(), uri); // Set
																					// notification
																					// URI
																					// for
																					// cache
			return cfeedback;

		// The order path reads the Orders table, whose name differs from the path segment.
		case ROUTE_ORDER_ID:
			String orderId = uri.getLastPathSegment();
			builder.where("_id=?", orderId);
		case ROUTE_ORDER:
			builder.table("Orders").where(selection, selectionArgs);
			Cursor cOrder = builder.query(db, projection, sortOrder);
			cOrder.setNotificationUri(getContext().getContentResolver(), uri); // Set
																				// notification
																				// URI
																				// for
																				// cache
			return cOrder;

		case ROUTE_ACHIEVEMENT_ID:
			String achievementId = uri.getLastPathSegment();
			builder.where("id=?", achievementId);
		case ROUTE_ACHIEVEMENT:
			builder.table("Achievement").where(selection, selectionArgs);
			Cursor cAchievement = builder.query(db, projection, sortOrder);
			cAchievement.setNotificationUri(getContext().getContentResolver(), uri);
			return cAchievement;

		// Here the segment is matched against order_id, not a row id, so order_product/5 returns
		// every OrderProducts row whose order_id is 5, which may be several rows or none.
		case ROUTE_ORDER_PRODUCTS_ID:
			String order_id = uri.getLastPathSegment();
			builder.where("order_id=?", order_id);
		case ROUTE_ORDER_PRODUCTS:
			builder.table("OrderProducts").where(selection, selectionArgs); // Specify
																			// table
			Cursor corderproduct = builder.query(db, projection, sortOrder);// Performing
																			// a
																			// query
			corderproduct.setNotificationUri(getContext().getContentResolver(), uri); // Set
																						// notification
																						// URI
																						// for
																						// cache
			return corderproduct;

		// The languages path reads the Language table, filtered by _id for a single row.
		case ROUTE_LANGUAGE_ID:
			String lang_id = uri.getLastPathSegment();
			builder.where("_id=?", lang_id);
		case ROUTE_LANGUAGE:
			builder.table("Language").where(selection, selectionArgs);
			Cursor cLanguage = builder.query(db, projection, sortOrder);
			cLanguage.setNotificationUri(getContext().getContentResolver(), uri);
			return cLanguage;

		case ROUTE_FEEDBACK_CATEGORY_ID:
			String feedbackCategoryId = uri.getLastPathSegment();
			builder.where("_id=?", feedbackCategoryId);
		case ROUTE_FEEDBACK_CATEGORY:
			builder.table("FeedbackCategory").where(selection, selectionArgs);
			Cursor cfeedback_category = builder.query(db, projection, sortOrder);
			cfeedback_category.setNotificationUri(getContext().getContentResolver(), uri);
			return cfeedback_category;

		// Only the whole-table route is handled for FailedAPICall reads; failed_api_call/{id}
		// matches in the matcher but has no case here, so it reaches default and throws
		// IllegalArgumentException.
		case ROUTE_FAILED_API_CALL:
			builder.table("FailedAPICall").where(selection, selectionArgs);
			Cursor cfailed_api_call = builder.query(db, projection, sortOrder);
			cfailed_api_call.setNotificationUri(getContext().getContentResolver(), uri);
			return cfailed_api_call;

		// The ROUTE_RETAILER_ACTIVITY codes serve the Survey table and the ROUTE_SURVEY codes
		// serve SurveyQuestion; both single-row forms filter on id.
		case ROUTE_RETAILER_ACTIVITY_ID:
			String activityID = uri.getLastPathSegment();
			builder.where("id=?", activityID);
		case ROUTE_RETAILER_ACTIVITY:
			builder.table("Survey").where(selection, selectionArgs);
			Cursor cSurvey = builder.query(db, projection, sortOrder);
			cSurvey.setNotificationUri(getContext().getContentResolver(), uri);
			return cSurvey;

		case ROUTE_SURVEY_ID:
			String surveyID = uri.getLastPathSegment();
			builder.where("id=?", surveyID);
		case ROUTE_SURVEY:
			builder.table("SurveyQuestion").where(selection, selectionArgs);
			Cursor cSurveyQuestion = builder.query(db, projection, sortOrder);
			cSurveyQuestion.setNotificationUri(getContext().getContentResolver(), uri);
			return cSurveyQuestion;

		case ROUTE_USER_SYNC_STAT_ID:
			String user_sync_stat_id = uri.getLastPathSegment();
			builder.where("_id=?", user_sync_stat_id);
		case ROUTE_USER_SYNC_STAT:
			builder.table("UserSyncStat").where(selection, selectionArgs);
			Cursor cUserSyncStat = builder.query(db, projection, sortOrder);
			cUserSyncStat.setNotificationUri(getContext().getContentResolver(), uri);
			return cUserSyncStat;

		// Unlike the other operations, query reports an unmatched URI with
		// IllegalArgumentException rather than UnsupportedOperationException.
		default:
			// URI incorrect
			throw new IllegalArgumentException("Wrong URI: " + uri);
		}

	}

	/** {@inheritDoc} */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// Every case below either assigns this or throws, so a returned value is never null.
		Uri result = null;
		// Only whole-table URIs accept inserts; values go straight into the route's table without
		// a SelectionBuilder, and the new row id is appended to the contract's CONTENT_URI to form
		// the returned URI.
		switch (uriMatcher.match(uri))
		{
		// Single-item URIs cannot be inserted into
		case ROUTE_PRODUCTS_ID:
		case ROUTE_CHALLENGES_ID:
		case ROUTE_CONTENT_ID:
		case ROUTE_QUIZ_RESULT_ID:
		case ROUTE_FEEDBACK_ID:
		case ROUTE_ORDER_ID:
		case ROUTE_ACHIEVEMENT_ID:
		case ROUTE_ORDER_PRODUCTS_ID:
		case ROUTE_LANGUAGE_ID:
		case ROUTE_FEEDBACK_CATEGORY_ID:
		case ROUTE_TOPICS_ID:
		case ROUTE_RETAILER_ACTIVITY_ID:
		case ROUTE_SURVEY_ID:
		case ROUTE_USER_SYNC_STAT_ID:
			// failed_api_call/{id} is not listed here but still throws the same exception type
			// through the default branch.
			throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
		case ROUTE_PRODUCTS: // Insert product
			// insertOrThrow raises SQLException on a failed insert instead of returning -1, so
			// rowId is a real row id and the notification below is skipped on failure.
			long rowId = db.insertOrThrow("Products", null, values);
			// For rowId 42 this yields Products.CONTENT_URI with an extra final segment "42".
			result = Products.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowId)).build();
			break;
		case ROUTE_CHALLENGES:// Insert challenge
			long challengeId = db.insertOrThrow("Challenges", null, values);
			result = Challenges.CONTENT_URI.buildUpon().appendPath(String.valueOf(challengeId)).build();
			break;

		case ROUTE_TOPICS:
			long rowTopic = db.insertOrThrow("Topics", null, values);
			result = Topics.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowTopic)).build();
			break;

		case ROUTE_CONTENT:
			long rowContent = db.insertOrThrow("Content", null, values);
			result = Content.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowContent)).build();
			break;

		case ROUTE_QUIZ_RESULT:
			long quizScoreID = db.insertOrThrow("QuizScores", null, values);
			result = QuizScore.CONTENT_URI.buildUpon().appendPath(String.valueOf(quizScoreID)).build();
			break;

		case ROUTE_FEEDBACK:
			long rowFeedback = db.insertOrThrow("Feedback", null, values);
			result = Feedback.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowFeedback)).build();
			break;
		case ROUTE_ORDER:
			long rowOrder = db.insertOrThrow("Orders", null, values);
			result = Order.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowOrder)).build();
			break;
		case ROUTE_ACHIEVEMENT:
			long rowAchievement = db.insertOrThrow("Achievement", null, values);
			result = Achievement.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowAchievement)).build();
			break;

		case ROUTE_ORDER_PRODUCTS:
			long rowOrderProduct = db.insertOrThrow("OrderProducts", null, values);
			result = OrderProduct.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowOrderProduct)).build();
			break;

		case ROUTE_LANGUAGE:
			long rowLanguage = db.insertOrThrow("Language", null, values);
			result = Language.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowLanguage)).build();
			break;

		case ROUTE_FEEDBACK_CATEGORY:
			long rowFeedBackCategory = db.insertOrThrow("FeedbackCategory", null, values);
			result = FeedbackCategory.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowFeedBackCategory)).build();
			break;
		// failed_api_call accepts inserts here even though update refuses it; rows leave that
		// table only through the single-row delete.
		case ROUTE_FAILED_API_CALL:
			long rowFailedAPICall = db.insertOrThrow("FailedAPICall", null, values);
			result = FailedAPICall.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowFailedAPICall)).build();
			break;
		case ROUTE_RETAILER_ACTIVITY:
			long rowRetailerActivity = db.insertOrThrow("Survey", null, values);
			result = Survey.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowRetailerActivity)).build();
			break;
		case ROUTE_SURVEY:
			long rowSurvey = db.insertOrThrow("SurveyQuestion", null, values);
			result = SurveyQuestion.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowSurvey)).build();
			break;

		case ROUTE_USER_SYNC_STAT:
			long rowUserSyncStat = db.insertOrThrow("UserSyncStat", null, values);
			result = UserSyncStat.CONTENT_URI.buildUpon().appendPath(String.valueOf(rowUserSyncStat)).build();
			break;
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}

		// Send broadcast to registered ContentObservers, to refresh UI.
		getContext().getContentResolver().notifyChange(uri, null, false);
		// Observers were notified on the collection URI that was inserted into, not on the new
		// row's URI, and the false third argument asks for no network sync.
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Deletes add the route's id clause, if any, and the caller's selection to the builder and
		// return its row count. Some whole-table routes are deletable and others are refused;
		// codes without a case, such as products or topics, reach default and throw.
		SelectionBuilder builder = new SelectionBuilder();
		int count;
		switch (uriMatcher.match(uri))
		{

		// For products/42 with a caller selection, both the id clause for 42 and that selection
		// are added to the builder before delete runs, so the caller can restrict the single-row
		// delete further.
		case ROUTE_PRODUCTS_ID: // Delete single item
			String productId = uri.getLastPathSegment();
			count = builder.table("Products")
					.where("id=?", productId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_CHALLENGES_ID:
			String challengeId = uri.getLastPathSegment();
			count = builder.table("Challenges")
					.where("id=?", challengeId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_CONTENT_ID:
			String contentId = uri.getLastPathSegment();
			count = builder.table("Content")
					.where("id=?", contentId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		// QuizScores rows can only be removed one at a time through QuizScore/{id}; the
		// whole-table path is refused.
		case ROUTE_QUIZ_RESULT:
			throw new UnsupportedOperationException("Delete not supported on URI: " + uri);

		case ROUTE_QUIZ_RESULT_ID:
			String quizNo = uri.getLastPathSegment();
			count = builder.table("QuizScores")
					.where("_id=?", quizNo)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_FEEDBACK_ID:
			String feedbackId = uri.getLastPathSegment();
			count = builder.table("Feedback")
					.where("_id=?", feedbackId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_ORDER_ID:
			String orderId = uri.getLastPathSegment();
			count = builder.table("Orders")
					.where("_id=?", orderId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		// With no id clause, the caller's selection alone decides which Orders rows go, so the
		// breadth of this delete depends entirely on it.
		case ROUTE_ORDER:
			count = builder.table("Orders").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_ACHIEVEMENT_ID:
			String achievementId = uri.getLastPathSegment();
			count = builder.table("Achievement")
					.where("id=?", achievementId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		// order_product accepts only whole-table deletes filtered by the caller's selection;
		// order_product/{id} has no case and throws through default.
		case ROUTE_ORDER_PRODUCTS:
			count = builder.table("OrderProducts").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_LANGUAGE_ID:
			String languageId = uri.getLastPathSegment();
			count = builder.table("Language")
					.where("_id=?", languageId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		// Languages and feedback can be deleted only by row URI; both single-row forms are handled
		// above.
		case ROUTE_LANGUAGE:
		case ROUTE_FEEDBACK:
			throw new UnsupportedOperationException("Delete not supported on URI: " + uri);

		case ROUTE_FEEDBACK_CATEGORY:
			count = builder.table("FeedbackCategory").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_FEEDBACK_CATEGORY_ID:
			String feedbackCategoryId = uri.getLastPathSegment();
			count = builder.table("FeedbackCategory")
					.where("_id=?", feedbackCategoryId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		// Failed API calls are deleted only by row, keyed on _id; the bare failed_api_call path
		// has no case and throws through default.
		case ROUTE_FAILED_API_CALL_ID:
			String failedAPIID = uri.getLastPathSegment();
			count = builder.table("FailedAPICall")
					.where("_id=?", failedAPIID)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_RETAILER_ACTIVITY:
			count = builder.table("Survey").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_RETAILER_ACTIVITY_ID:
			String actId = uri.getLastPathSegment();
			count = builder.table("Survey")
					.where("id=?", actId)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_SURVEY:
			count = builder.table("SurveyQuestion").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_SURVEY_ID:
			String surveyID = uri.getLastPathSegment();
			count = builder.table("SurveyQuestion")
					.where("id=?", surveyID)
					.where(selection, selectionArgs)
					.delete(db);
			break;

		case ROUTE_USER_SYNC_STAT:
			count = builder.table("UserSyncStat").where(selection, selectionArgs).delete(db);
			break;

		case ROUTE_USER_SYNC_STAT_ID:
			String user_sync_stat_id = uri.getLastPathSegment();
			count = builder.table("UserSyncStat")
					.where("_id=?", user_sync_stat_id)
					.where(selection, selectionArgs)
					.delete(db);
			break;
		// Reached both for unregistered URIs and for registered codes this method has no case for,
		// each with the same exception type.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Send broadcast to registered ContentObservers, to refresh UI.
		getContext().getContentResolver().notifyChange(uri, null, false);
		// The count is returned even when it is 0, and observers were notified either way.
		return count;
	}

	/** {@inheritDoc} */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// Feedback and failed API call routes are refused outright, and QuizScore routes have no
		// case and reach default; every other table takes both whole-table and single-row updates,
		// and the builder returns how many rows changed.
		SelectionBuilder builder = new SelectionBuilder();

		int count;
		switch (uriMatcher.match(uri))
		{
		// With no id clause, the caller's selection alone picks which Products rows receive the
		// values.
		case ROUTE_PRODUCTS:
			count = builder.table("Products").where(selection, selectionArgs).update(db, values);
			break;

		// For products/7 the values go to the row whose id is 7, further narrowed by any caller
		// selection.
		case ROUTE_PRODUCTS_ID:
			String productId = uri.getLastPathSegment();
			count = builder.table("Products")
					.where("id=?", productId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_CHALLENGES:
			count = builder.table("Challenges").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_CHALLENGES_ID:
			String challengeId = uri.getLastPathSegment();
			count = builder.table("Challenges")
					.where("id=?", challengeId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_TOPICS:
			count = builder.table("Topics").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_TOPICS_ID:
			String topicId = uri.getLastPathSegment();
			count = builder.table("Topics")
					.where("id=?", topicId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_CONTENT:
			count = builder.table("Content").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_CONTENT_ID:
			String contentId = uri.getLastPathSegment();
			count = builder.table("Content")
					.where("id=?", contentId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_FEEDBACK:
		case ROUTE_FEEDBACK_ID:
		case ROUTE_FAILED_API_CALL:
		case ROUTE_FAILED_API_CALL_ID:
			throw new UnsupportedOperationException("Update not supported on URI: " + uri);

		case ROUTE_ORDER:
			count = builder.table("Orders").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_ORDER_ID:
			String orderId = uri.getLastPathSegment();
			count = builder.table("Orders")
					.where("_id=?", orderId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_ACHIEVEMENT:
			count = builder.table("Achievement").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_ACHIEVEMENT_ID:
			String achievementId = uri.getLastPathSegment();
			count = builder.table("Achievement")
					.where("id=?", achievementId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_ORDER_PRODUCTS:
			count = builder.table("OrderProducts").where(selection, selectionArgs).update(db, values);
			break;

		// Update matches the segment against _id, while query on the same order_product/{id} URI
		// matches order_id.
		case ROUTE_ORDER_PRODUCTS_ID:
			String orderProductId = uri.getLastPathSegment();
			count = builder.table("OrderProducts")
					.where("_id=?", orderProductId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_LANGUAGE:
			count = builder.table("Language").where(selection, selectionArgs).update(db, values);

			break;
		case ROUTE_LANGUAGE_ID:
			String languageId = uri.getLastPathSegment();
			count = builder.table("Language")
					.where("_id=?", languageId)
					.where(selection, selectionArgs)
					.update(db, values);

			break;
		case ROUTE_FEEDBACK_CATEGORY:
			count = builder.table("FeedbackCategory").where(selection, selectionArgs).update(db, values);
			break;
		case ROUTE_FEEDBACK_CATEGORY_ID:
			String feedbackCategoryId = uri.getLastPathSegment();
			count = builder.table("FeedbackCategory")
					.where("_id=?", feedbackCategoryId)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_RETAILER_ACTIVITY_ID:
			String activityID = uri.getLastPathSegment();
			count = builder.table("Survey")
					.where("id=?", activityID)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_RETAILER_ACTIVITY:
			count = builder.table("Survey").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_SURVEY_ID:
			String surveyID = uri.getLastPathSegment();
			count = builder.table("SurveyQuestion")
					.where("id=?", surveyID)
					.where(selection, selectionArgs)
					.update(db, values);
			break;

		case ROUTE_SURVEY:
			count = builder.table("SurveyQuestion").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_USER_SYNC_STAT:
			count = builder.table("UserSyncStat").where(selection, selectionArgs).update(db, values);
			break;

		case ROUTE_USER_SYNC_STAT_ID:
			String user_sync_stat_id = uri.getLastPathSegment();
			count = builder.table("UserSyncStat")
					.where("_id=?", user_sync_stat_id)
					.where(selection, selectionArgs)
					.update(db, values);
			break;
		// QuizScore URIs, like unregistered ones, end here.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		// Send broadcast to registered ContentObservers, to refresh UI.
		getContext().getContentResolver().notifyChange(uri, null, false);
		// As with delete, observers hear of the change even when count is 0.
		return count;

	}
}
