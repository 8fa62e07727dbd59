/*
 * Runs the sync jobs from start to finish. Before each test the server starts, the test account
 * signs in, and two receivers are registered. Every sync status broadcast and the invalid-build
 * action are recorded into events in arrival order. sync() requests a sync through SyncHelper,
 * runs it through Host, then idles the main looper so the broadcasts are delivered before any
 * assertion. refresh and refreshedBy check the START/FINISH pair of single actions; count, first
 * and load read back what the provider and loaders serve.
 */
package com.ralrito.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Loader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.ralrito.Host;
import com.ralrito.sync.SyncContract.*;
import com.ralrito.ITGApplication;
import com.ralrito.data.Feedback;
import com.ralrito.data.Notifications;
import com.ralrito.data.Performance;
import com.ralrito.data.QuizScore;
import com.ralrito.database.Tables;
import com.ralrito.loader.*;
import com.ralrito.pref.*;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;

import standin.server.StandInServer;

/** The sync's jobs, run as Android's sync manager runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    private final Context app = ITGApplication.getApp();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Entries look like "start 105 7" (status, action, request id), "progress N" or a bare action
     * string, so whole sequences can be compared as lists.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Ids of one product and one content item the server returns, used to check that their images
     * were downloaded to local files.
     */
    private static final String P1 = "a01000000000001AAA", C1 = "a0N000000000001AAA";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.signIn(Host.USER, Host.PASSWORD);
        // Both receivers are registered on the application context, so they hear every broadcast
        // the sync sends during a test.
        app.registerReceiver(new SyncStatusReceiver(new SyncStatusReceiver.SyncStatusListener() {
            public void onSyncStart(Intent i) { add("start", i); }
            public void onSyncFinish(Intent i) { add("finish", i); }
            public void onSyncProgress(int percent) { events.add("progress " + percent); }
            public void onSyncError(Intent i) { add("error", i); }
        }), SyncStatusReceiver.getIntentFilter());
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { events.add(i.getAction()); }
        }, new IntentFilter(SyncContract.ACTION_INVALID_BUILD_VERSION));
    }

    private void add(String status, Intent i) {
        // Missing extras print as "null", which is why a full sync with no action or request id
        // records "start null null".
        events.add(status + " " + i.getSerializableExtra("sync_action") + " " + i.getSerializableExtra("request_id"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the sync that SyncHelper.requestSync asks for, then delivers its broadcasts. */
    private void sync(Integer action, Integer requestId) throws Exception {
        // Cleared first so the list holds only this sync's broadcasts.
        events.clear();
        SyncHelper.requestSync(action, requestId, app);
        // runRequestedSync must report that a pending sync was found and run.
        assertTrue(Host.runRequestedSync());
        // The broadcasts wait on the main looper until it is idled, so assertions made before this
        // line would see no events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void fullSyncFillsEveryAreaAndUploadsStoredRows() throws Exception {
        String userId = "005000000000001AAA";
        // Local rows of each kind the full sync uploads; after the sync they are expected gone
        // from their tables.
        resolver.insert(SyncContract.QuizScore.CONTENT_URI, Tables.TableQuizScores.getContentValues(new QuizScore("a0I000000000002AAA", 20)));
        resolver.insert(SyncContract.Feedback.CONTENT_URI, Tables.TableFeedback.getContentValues(
                new Feedback("001000000000001AAA", userId, null, "Full sync", "Sent in a full sync", "Customer Application", "Other")));
        resolver.insert(FailedAPICall.CONTENT_URI, Tables.TableFailedAPICall.getContentValues("Products", userId, "boom", 1L, "{}", null));
        RestUtil.storeUSS(userId, "Products", "err", "detail", 1L, 2L);

        sync(null, null);

        // A full sync records 14 events: start at index 0, the first progress (8) at 1, the last
        // progress (100) at 12, and finish at 13.
        assertEquals("start null null", events.get(0));
        assertEquals("progress 8", events.get(1));
        assertEquals("progress 100", events.get(12));
        assertEquals("finish null null", events.get(13));
        for (Uri uri : new Uri[]{Products.CONTENT_URI, Survey.CONTENT_URI, SurveyQuestion.CONTENT_URI, Achievement.CONTENT_URI,
                Topics.CONTENT_URI, Content.CONTENT_URI, Order.CONTENT_URI, OrderProduct.CONTENT_URI,
                SyncContract.Language.CONTENT_URI, FeedbackCategory.CONTENT_URI}) {
            assertTrue(uri.toString(), count(uri) > 0);
        }
        assertEquals("001000000000001AAA", new OutletPreferences(app).getAccount().getId());
        assertEquals("Chris Morgan", new MyRepPreferences(app).getMyRep().getName());
        assertTrue(new CommonPreferences(app).getLastSyncTime() > 0); // labels, profile, translations: see the single actions
        assertTrue(first(Products.CONTENT_URI, "product_image", "id = ?", P1).startsWith("file:"));
        assertTrue(first(Content.CONTENT_URI, "image_path", "id = ?", C1).startsWith("file:"));
        // Uploaded quiz scores, feedback and failed-call records are deleted locally once the
        // server accepts them.
        assertEquals(0, count(SyncContract.QuizScore.CONTENT_URI));
        assertEquals(0, count(SyncContract.Feedback.CONTENT_URI));
        assertEquals(0, count(FailedAPICall.CONTENT_URI));
        assertEquals(1, count(UserSyncStat.CONTENT_URI)); // only this sync's own record
        assertEquals("All", first(UserSyncStat.CONTENT_URI, "sync_type", null));
    }

    /** Syncs one action from an empty area: its rows appear, START/FINISH carry the action, its time is stored. */
    private void refresh(int action, Uri uri, LongSupplier time) throws Exception {
        // The area must be empty first, so any rows counted afterwards come from this action.
        assertEquals(0, count(uri));
        refreshedBy(action, null);
        assertTrue(uri.toString(), count(uri) > 0);
        assertTrue(time.getAsLong() > 0);
    }

    private String first(Uri uri, String column, String selection, String... args) {
        try (Cursor c = resolver.query(uri, new String[]{column}, selection, args, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    @Test
    public void eachActionRefreshesItsAreaAndStoresItsTime() throws Exception {
        CommonPreferences pref = new CommonPreferences(app);
        // Each single action refreshes one area and stores its own time. Action 103 fills the
        // outlet, 105 the profile and languages, 109 the labels, 102 the products, 101 the content
        // and topics, 100 the surveys and questions, 106 the achievements and 108 the orders.
        refreshedBy(103, null);
        assertEquals("001000000000001AAA", new OutletPreferences(app).getAccount().getId());
        assertTrue(pref.getOutletSyncTime() > 0);
        // Request id 7 must come back unchanged in both the start and the finish broadcast.
        refreshedBy(105, 7);
        assertEquals("Sam", new SettingsPreferences(app).getProfile().getFirstName());
        assertEquals(2, count(SyncContract.Language.CONTENT_URI));
        assertTrue(pref.getUserProfileSyncTime() > 0);
        refreshedBy(109, null);
        assertEquals("My performance", new CustomLabelsStorage(app).getLabel("CP_Menu_Performance", null));
        refresh(102, Products.CONTENT_URI, pref::getProductsSyncTime);
        assertTrue(first(Products.CONTENT_URI, "product_image", "id = ?", P1).startsWith("file:"));
        // The products sync also stores category translations and field labels in the
        // custom-labels storage.
        assertEquals("Tobacco", new CustomLabelsStorage(app).getCategoryTranslations().getLabelByValue("Tobacco"));
        assertEquals("Pack size", new CustomLabelsStorage(app).getLabel("Pack_Size__c", null));
        refresh(101, Content.CONTENT_URI, pref::getContentSyncTime);
        assertTrue(count(Topics.CONTENT_URI) > 0);
        assertTrue(first(Content.CONTENT_URI, "image_path", "id = ?", C1).startsWith("file:"));
        refresh(100, Survey.CONTENT_URI, pref::getChallengesSyncTime);
        assertTrue(count(SurveyQuestion.CONTENT_URI) > 0);
        refresh(106, Achievement.CONTENT_URI, pref::getRewardsSyncTime);
        refresh(108, Order.CONTENT_URI, pref::getOrderHistorySyncTime);
        assertEquals(5, count(OrderProduct.CONTENT_URI));
    }

    private void refreshedBy(int action, Integer requestId) throws Exception {
        sync(action, requestId);
        // A single action sends exactly start and finish, with no progress broadcasts between
        // them.
        assertEquals(Arrays.asList("start " + action + " " + requestId, "finish " + action + " " + requestId), events);
    }

    @Test
    public void uploadsStoredQuizScoreAndFeedback() throws Exception {
        resolver.insert(SyncContract.QuizScore.CONTENT_URI, Tables.TableQuizScores.getContentValues(new QuizScore("a0I000000000001AAA", 40)));
        // Action 200 uploads the stored score and reloads the profile; the balance rises by the
        // score, 180 + 40 = 220.
        refreshedBy(200, 3);
        assertEquals(0, count(SyncContract.QuizScore.CONTENT_URI));
        assertEquals(220, new SettingsPreferences(app).getProfile().getPointsBalance()); // 180 on the server before

        resolver.insert(SyncContract.Feedback.CONTENT_URI, Tables.TableFeedback.getContentValues(new Feedback(
                "001000000000001AAA", "005000000000001AAA", null, "Shelf label missing", "No label", "Customer Application", "Other")));
        // The feedback upload (201) sends no status broadcast at all, so events stays empty.
        sync(201, null);
        assertTrue(events.isEmpty());
        assertEquals(0, count(SyncContract.Feedback.CONTENT_URI));
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        // Builds a REST client for the signed-in account and queries the server directly to
        // confirm the feedback arrived exactly once.
        RestClient client = new ClientManager(app, sdk.getAccountType(), sdk.getLoginOptions(), false).peekRestClient(Host.account());
        String found = client.sendSync(RestRequest.getRequestForQuery("v34.0",
                "SELECT Id FROM Service_Request__c WHERE Subject__c = 'Shelf label missing' AND Sub_Category__c = 'Other'")).asString();
        assertTrue(found, found.contains("\"totalSize\":1"));
    }

    @Test
    public void aCompletedQuizLeavesTheSurveysAndTheServersStatusReachesTheAchievements() throws Exception {
        refreshedBy(105, null); // the profile's language picks the questions
        refreshedBy(100, null);
        refreshedBy(106, null);
        ContentValues open = new ContentValues();
        open.put("status", "Open");
        // Marks every local achievement Open, so the later 106 sync must be what sets the
        // Completed status.
        resolver.update(Achievement.CONTENT_URI, open, null, null);
        resolver.insert(SyncContract.QuizScore.CONTENT_URI, Tables.TableQuizScores.getContentValues(new QuizScore("a0I000000000001AAA", 40)));
        refreshedBy(200, null);
        refreshedBy(100, null);
        // After the quiz score is uploaded, the next challenges sync leaves that survey's
        // questions out.
        assertEquals(0, count(SurveyQuestion.CONTENT_URI.buildUpon().appendPath("a0Q000000000001AAA").build()));
        refreshedBy(106, null);
        assertEquals("Completed", first(Achievement.CONTENT_URI, "status", "id = ?", "a0I000000000003AAA"));
    }

    @Test
    public void invalidBuildAndHttpErrorsAreBroadcast() throws Exception {
        // A minimum build above the app's makes the sync broadcast the invalid-build action after
        // start instead of finishing.
        server.setMinimumApiBuild("9.0");
        sync(103, null);
        assertEquals(Arrays.asList("start 103 null", SyncContract.ACTION_INVALID_BUILD_VERSION), events);
        server.setMinimumApiBuild("2.2");
        AccountManager.get(app).setPassword(Host.account(), "expired"); // the server answers 401
        sync(105, 4);
        // An HTTP error ends in an error broadcast that carries the action and request id of the
        // failed sync.
        assertEquals(Arrays.asList("start 105 4", "error 105 4"), events);
        sync(null, null);
        // A failed full sync reports action 0 in its error broadcast, not null.
        assertEquals(Arrays.asList("start null null", "error 0 null"), events);
        AccountManager.get(app).setPassword(Host.account(), null); // no token: no client to sync with
        sync(105, 5);
        // With no token there is no client, so the sync fails before START and sends only the
        // error.
        assertEquals(Arrays.asList("error 105 5"), events);
    }

    @SuppressWarnings("unchecked")
    private <T> T load(Loader<T> loader) {
        // The array starts with this test object as a marker no loader can return, so a null
        // result still counts as delivered.
        Object[] result = {this};
        loader.registerListener(0, (l, data) -> result[0] = data);
        loader.startLoading();
        Host.waitFor(() -> result[0] != this);
        return (T) result[0];
    }

    @Test
    public void providerAndLoadersServeWhatTheSyncStored() throws Exception {
        sync(null, null);
        assertEquals(3, load(new QuizzesLoader(app)).size()); // one achievement, two open surveys
        assertEquals(5, load(new KnowledgeLoader(app, null)).size());
        assertEquals(3, load(new OrderProductLoader(app, "a0R000000000002AAA")).size());
        // Counts of products and quizzes the app marks as new after the full sync.
        Notifications n = load(new NotificationQuantityLoader(app));
        assertEquals(6, n.getProducts());
        assertEquals(2, n.getQuizzes());
        Performance performance = load(new PerformanceLoader(app));
        // The performance products give the unavailable rows, and the availability loader selects
        // products by the two codes.
        try (Cursor notAvailable = load(new PerformanceProductLoader(app, performance.getProduct()));
             Cursor available = load(new AvailabilityProductsLoader(app, new String[]{"NW-B20", "HB-G10"}))) {
            assertEquals(6, notAvailable.getCount());
            assertEquals(2, available.getCount());
        }

        ContentValues opened = new ContentValues();
        opened.put("was_opened", 1);
        // An item URI limits the update to that one product row.
        assertEquals(1, resolver.update(Products.CONTENT_URI.buildUpon().appendPath(P1).build(), opened, null, null));
        assertEquals("1", first(Products.CONTENT_URI, "was_opened", "id = ?", P1));
        assertEquals(3, count(OrderProduct.CONTENT_URI.buildUpon().appendPath("a0R000000000002AAA").build()));
        // Deleting by item URI removes one survey, leaving one in the table.
        assertEquals(1, resolver.delete(Survey.CONTENT_URI.buildUpon().appendPath("a0Y000000000001AAA").build(), null, null));
        assertEquals(1, count(Survey.CONTENT_URI));
    }
}
