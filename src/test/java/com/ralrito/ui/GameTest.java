/*
 * Tests GameActivity and ChallengesActivity under Robolectric. Each test starts from a server that
 * Host.signInAndSync has signed into and fully synced. Because the Choreographer is paused,
 * nothing animates until run advances the main looper. The test steps run in a fixed order: start
 * waits for the quiz pager's adapter, readArticle plays the pre-quiz article and hands its result
 * back, and answer taps an option and lets the next step appear. Server records are patched over
 * REST with change and changeContact before the activity opens. Requested syncs are inspected
 * through ShadowContentResolver and executed with Host.runRequestedSync, and tearDown stops the
 * server each test got.
 */
package com.ralrito.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrito.Host;
import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Date;

import standin.server.StandInServer;

/** The quiz game (jobs 1-5) and the challenges list (job 6) on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Record id that changeContact patches. The tests expect the opened game to show the patched
     * balance, so this must be the signed-in retailer's own contact.
     */
    private static final String CONTACT = "003000000000001AAA";
    /**
     * Assigned anew in every setUp and stopped in tearDown; change also reads its base URL to
     * reach the REST endpoint.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every helper below assumes the local database and preferences hold the synced data, so
        // this must finish before anything else runs.
        server = Host.signInAndSync(Host.USER, Host.PASSWORD);
        // The game view asks for a frame on every draw: frames then come only as the test lets time run.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the main looper in 100 ms slices, so a call always rounds up to the next multiple
     * of 100. For example, run(250) idles 300 ms (t = 0, 100, 200), and run(0) idles nothing. Each
     * slice runs the messages and frame callbacks that fall due within it.
     */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is absent from the activity.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setup() drives the activity through create, start and resume. The pager's adapter only
     * appears once the quiz data has loaded, so Host.waitFor polls in 100 ms steps until it is
     * set.
     */
    private static GameActivity start(Intent intent) {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        ViewPager pager = game.findViewById(R.id.vp_quiz_category);
        Host.waitFor(() -> {
            run(100);
            return pager.getAdapter() != null;
        });
        // The toolbar's menu comes with the next frames.
        run(500);
        return game;
    }

    /** Home's rewards-game tab, as the user taps it. */
    private static GameActivity openGame() {
        // Opens Home with no deep link, so the only way into the game is the tab click below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.bn_navigation)).getChildAt(0)).getChildAt(0).performClick();
        return start(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Searches only the pages the pager currently has attached, not every adapter position, so an
     * open quiz whose page is not attached is not found.
     */
    private static View page(GameActivity game, String name) {
        ViewPager pager = game.findViewById(R.id.vp_quiz_category);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Requiring a visible play button skips pages for quizzes already earned, even when
            // the name matches.
            if (((TextView) page.findViewById(R.id.tv_name)).getText().toString().equals(name)
                    && page.findViewById(R.id.tv_play_quiz).getVisibility() == View.VISIBLE) return page;
        }
        throw new AssertionError("no open quiz " + name);
    }

    /** The article the game shows before a quiz: its play button hands RESULT_OK back. Returns the article title. */
    private static String readArticle(GameActivity game) {
        // Assumes the game's latest start was the article. The same intent is passed to
        // receiveResult so the game's activity-result handling matches it to that request.
        Intent intent = shadowOf(game).getNextStartedActivity();
        KnowledgeItemActivity article = Robolectric.buildActivity(KnowledgeItemActivity.class, intent).setup().get();
        run(100);
        String title = text(article, R.id.tv_title);
        // Tapping play in the article sets its result code, which is then read back from the
        // article's shadow.
        article.findViewById(R.id.tv_play_quiz).performClick();
        // Delivers the article's result to the game as if the article had finished, which lets the
        // quiz begin.
        shadowOf(game).receiveResult(intent, shadowOf(article).getResultCode(), null);
        return title;
    }

    private static void playPackDesign(GameActivity game) {
        // Opens the quiz selector first; the short run lets the pager attach its pages before page
        // searches them.
        game.findViewById(R.id.v_play_quiz).performClick();
        run(100);
        page(game, "Pack design quiz").findViewById(R.id.tv_play_quiz).performClick();
        // On return, the first question of the Pack design quiz is on screen.
        assertEquals("New Northway pack design", readArticle(game));
    }

    /**
     * Matches the option's exact text, and the match is case- and space-sensitive.
     */
    private static void answer(GameActivity game, String answer) {
        ViewGroup answers = game.findViewById(R.id.ll_answers);
        // Starts at 1 because child 0 of ll_answers is the question text, as
        // quizSelectorListsAchievementsAndOpenQuizzes asserts.
        for (int i = 1; i < answers.getChildCount(); i++) {
            if (((TextView) answers.getChildAt(i)).getText().toString().equals(answer)) {
                answers.getChildAt(i).performClick();
                // Gives the answer feedback 600 ms to finish so the next question or the result
                // screen has replaced it.
                run(600);
                return;
            }
        }
        // Fails the test when no option carries that text, so a wrong string is not silently
        // ignored.
        throw new AssertionError("no answer " + answer);
    }

    private static int requestedAction() {
        // Reads the sync_action extra of the latest requestSync for the signed-in account and
        // authority. The tests expect 200 after a score is saved and 100 after the challenges
        // refresh.
        return ShadowContentResolver.getStatus(Host.account(), SyncHelper.AUTHORITY).syncExtras.getInt("sync_action");
    }

    private static Profile profile() {
        // Returns the profile as last stored in SettingsPreferences, so it only changes after a
        // sync has downloaded it.
        return new SettingsPreferences(ITGApplication.getApp()).getProfile();
    }

    private static float shipAt(GameActivity game) throws Exception {
        // Reads the game view's private ship position by reflection; renaming that field breaks
        // this helper. The tests compare it with the fraction of the way between two planets.
        java.lang.reflect.Field f = com.ralrito.ui.view.GameView.class.getDeclaredField("currentSpaceshipPathPositionVal");
        f.setAccessible(true);
        return f.getFloat(game.findViewById(R.id.game_view));
    }

    /** Changes the retailer's contact on the server as its back office would, then downloads the profile. */
    private void changeContact(String json) throws Exception {
        change("Contact/" + CONTACT, json);
        // Runs this sync so the patched contact reaches the local profile before the test opens
        // the game.
        Host.sync(105);
    }

    /** Changes a record on the server as the back office would. */
    private void change(String record, String json) throws Exception {
        // Borrows the signed-in account's OAuth token from the SDK's REST client, so the server
        // treats the change as coming from that user.
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        String token = new ClientManager(ITGApplication.getApp(), sdk.getAccountType(), sdk.getLoginOptions(), false)
                .peekRestClient(Host.account()).getAuthToken();
        // HttpURLConnection refuses PATCH as a request method, so the request goes out as POST
        // with the _HttpMethod override in the query.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl()
                + "/services/data/v34.0/sobjects/" + record + "?_HttpMethod=PATCH").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        // 204 No Content means the update was applied; any other code fails the test before a sync
        // could hide the problem.
        assertEquals(204, c.getResponseCode());
    }

    /**
     * Starting from the synced profile, with a PIN and a rank group set, both the leaderboard and
     * the reward store item show; withoutPinOrRankGroupNoStoreNorLeaderboard covers the case
     * without them.
     */
    @Test
    public void opensOnTheRetailersLevel() throws Exception {
        GameActivity game = openGame();
        // Moon (100) -> Mars (250) with 180 points: 70 to go, ship 80/150 of the way.
        assertEquals("00000070", text(game, R.id.sv_distance));
        assertEquals("00000180", text(game, R.id.sv_points));
        assertEquals("to Mars", text(game, R.id.tv_to_next_planet));
        assertEquals(80f / 150, shipAt(game), 1e-4);
        assertEquals(View.VISIBLE, game.findViewById(R.id.v_leader_board).getVisibility());
        assertEquals("3", text(game, R.id.tv_cur_rank));
        assertEquals("Gold", text(game, R.id.tv_rank_group));
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_up_arrow).getVisibility());
        // The title carries the same 180-point balance as the points counter.
        assertEquals("Redeem your 180 points", game.getSupportActionBar().getTitle());
        assertTrue(game.getToolbar().getMenu().findItem(R.id.mi_reward_store).isVisible());
    }

    @Test
    public void lastLevelWithoutImageOpens() throws Exception {
        // Jupiter (500) is the last level, and its image is missing.
        change("Level__c/a0V000000000004AAA", "{\"Image_URL__c\":\"\"}");
        // 600 is past Jupiter's 500, so there is no next level to fly toward.
        changeContact("{\"Level_Set_Points_Balance__c\":600}");
        GameActivity game = openGame();
        // Past the last level the distance reads zero rather than going negative, and the points
        // still show the full 600.
        assertEquals("00000000", text(game, R.id.sv_distance));
        assertEquals("00000600", text(game, R.id.sv_points));
    }

    @Test
    public void withoutPinOrRankGroupNoStoreNorLeaderboard() throws Exception {
        // Blanks both fields at once, so this test cannot tell which of them hides which element.
        changeContact("{\"AllGo_PIN__c\":\"\",\"Rank_Group__c\":\"\"}");
        GameActivity game = openGame();
        // An empty title replaces the redeem prompt that opensOnTheRetailersLevel expects.
        assertEquals("", game.getSupportActionBar().getTitle());
        assertFalse(game.getToolbar().getMenu().findItem(R.id.mi_reward_store).isVisible());
        assertEquals(View.GONE, game.findViewById(R.id.v_leader_board).getVisibility());
    }

    @Test
    public void quizSelectorListsAchievementsAndOpenQuizzes() {
        // The _od extra carries the deep link; quiz_selector makes Home start the game with the
        // selector already open.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("_od", "itg://game/quiz_selector")).setup().get();
        GameActivity game = start(shadowOf(home).getNextStartedActivity());
        run(100);
        assertEquals(View.VISIBLE, game.findViewById(R.id.pager_container).getVisibility());
        ViewPager pager = game.findViewById(R.id.vp_quiz_category);
        // One earned quiz plus two open ones. The pager starts on position 1, the first open quiz,
        // and tv_new counts only the open ones.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 new quizzes", text(game, R.id.tv_new));
        View earned = pager.getChildAt(0);
        assertEquals("Shelf basics quiz", ((TextView) earned.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("+ 30 PTS", ((TextView) earned.findViewById(R.id.tv_earned_points)).getText().toString());
        assertEquals(View.VISIBLE, earned.findViewById(R.id.iv_check_icon).getVisibility());
        // An open quiz shows the points on offer in tv_points, while the earned page shows its
        // points in tv_earned_points.
        assertEquals("+ 50 PTS", ((TextView) page(game, "Pack design quiz").findViewById(R.id.tv_points)).getText().toString());

        page(game, "Pack design quiz").findViewById(R.id.tv_play_quiz).performClick();
        assertEquals("New Northway pack design", readArticle(game));
        ViewGroup answers = game.findViewById(R.id.ll_answers);
        assertEquals("When does the new Northway pack arrive?", ((TextView) answers.getChildAt(0)).getText().toString());
        // The question text plus three answer options.
        assertEquals(4, answers.getChildCount());
        answer(game, "Next month");
        // A right answer moves on to the quiz's second question.
        assertEquals("Which Northway variants get the new pack?", ((TextView) answers.getChildAt(0)).getText().toString());
    }

    @Test
    public void allRightEarnsFullPointsAndUploadsThem() throws Exception {
        GameActivity game = openGame();
        // All three answers right earns the full 50, so 180 becomes 230.
        playPackDesign(game);
        answer(game, "Next month");
        answer(game, "Blue and Silver");
        answer(game, "No");
        assertEquals("Congratulations! You earned 50 points", text(game, R.id.tv_congratulations));
        assertEquals("You now have 230 points", text(game, R.id.tv_redeem_points));
        // Boosting stores the score in the QuizScore table and requests an upload sync; both are
        // checked before any sync runs.
        game.findViewById(R.id.tv_boost_rocket).performClick();
        try (Cursor c = game.getContentResolver().query(SyncContract.QuizScore.CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToNext());
            assertEquals("a0I000000000001AAA", Tables.TableQuizScores.cursorToQuizResult(c).getQuizId());
        }
        assertEquals(200, requestedAction());
        // Lets the ship animation finish so the counters show their final values.
        run(4000);
        // (230 - 100) / 150 of the way: 20 to go.
        assertEquals("00000020", text(game, R.id.sv_distance));
        assertEquals("00000230", text(game, R.id.sv_points));
        assertEquals(View.VISIBLE, game.findViewById(R.id.v_play_quiz).getVisibility());
        // Runs the queued upload. The score row is gone afterwards, and the new balance comes from
        // the server rather than from the local count.
        assertTrue(Host.runRequestedSync());
        // The server kept the score: the profile downloaded after the upload has the new balance.
        assertEquals(230, profile().getPointsBalance());
        try (Cursor c = game.getContentResolver().query(SyncContract.QuizScore.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void reachingALevelWelcomesToTheNext() throws Exception {
        // 220 + 50 = 270 passes Mars at 250, so the quiz crosses a level.
        changeContact("{\"Level_Set_Points_Balance__c\":220}");
        GameActivity game = openGame();
        playPackDesign(game);
        answer(game, "Next month");
        answer(game, "Blue and Silver");
        answer(game, "No");
        game.findViewById(R.id.tv_boost_rocket).performClick();
        run(2500);
        assertEquals("Welcome to Mars!", text(game, R.id.tv_welcome));
        // The button waits for the upload; then the profile has Mars -> Jupiter and the ship flies on.
        game.findViewById(R.id.tv_add_points_and_boost).performClick();
        // Pressed while the upload is still pending, the congratulations view stays on screen.
        assertNotNull(game.findViewById(R.id.ll_next_level_congrats));
        assertTrue(Host.runRequestedSync());
        run(100);
        game.findViewById(R.id.tv_add_points_and_boost).performClick();
        assertNull(game.findViewById(R.id.ll_next_level_congrats));
        run(2000);
        assertEquals("to Jupiter", text(game, R.id.tv_to_next_planet));
        // Mars (250) to Jupiter (500) is 250 points; 270 is 20 past Mars, so the ship is 20/250 of
        // the way.
        assertEquals(20f / 250, shipAt(game), 1e-4);
        assertEquals("00000270", text(game, R.id.sv_points));
    }

    @Test
    public void wrongAnswerGivesShareThenAnotherTryThenUnlucky() throws Exception {
        // The item's quiz button starts the quiz at once.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Loads one content row from the local database to open its article straight from Home.
        try (Cursor c = ITGApplication.getApp().getContentResolver().query(SyncContract.Content.CONTENT_URI, null, "id = ?", new String[]{"a0N000000000001AAA"}, null)) {
            c.moveToNext();
            KnowledgeItemActivity.startActivity(home, Tables.TableContent.cursorToContent(c), false);
        }
        Intent item = shadowOf(home).getNextStartedActivity();
        KnowledgeItemActivity article = Robolectric.buildActivity(KnowledgeItemActivity.class, item).setup().get();
        run(100);
        article.findViewById(R.id.tv_play_quiz).performClick();
        // The article's quiz button starts GameActivity directly, with no selector in between.
        GameActivity game = start(shadowOf(article).getNextStartedActivity());
        answer(game, "Next month");
        answer(game, "Only Blue");
        // 1 of 3 right: a third of 50 points kept; another try (2 attempts by default).
        assertNotNull(game.findViewById(R.id.ll_unlucky_retry));
        game.findViewById(R.id.tv_try_again).performClick();
        // The retry goes through the article again before the quiz restarts.
        readArticle(game);
        // Another wrong first answer ends this try with no retry left, so the retry view is not
        // shown again.
        answer(game, "Next year");
        assertNull(game.findViewById(R.id.ll_unlucky_retry));
        game.findViewById(R.id.tv_add_reward_points).performClick();
        assertTrue(Host.runRequestedSync());
        // The best share, 17 of 50, still goes to the server.
        assertEquals(197, profile().getPointsBalance());
    }

    @Test
    public void quizWithoutActiveArticleAsksToContactTheRep() {
        GameActivity game = openGame();
        game.findViewById(R.id.v_play_quiz).performClick();
        run(100);
        while (shadowOf(game).getNextStartedActivity() != null) ;
        page(game, "Shelf basics quiz").findViewById(R.id.tv_play_quiz).performClick();
        run(100);
        // No article opens for this quiz; a dialog explains instead, and the question area stays
        // hidden.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals("This quiz is not available. Please contact your rep.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(View.GONE, game.findViewById(R.id.ll_quiz_question).getVisibility());
    }

    @Test
    public void answerMatchesAnyListedAnswerIgnoringSpaces() throws Exception {
        GameActivity game = openGame();
        // checkAnswer is private, so it is called by reflection with a question and an answer
        // string.
        Method check = GameActivity.class.getDeclaredMethod("checkAnswer", SurveyQuestion.class, String.class);
        check.setAccessible(true);
        // The option list is "Yes ;Maybe; No", and the list of right answers is "Yes; Maybe ". An
        // answer counts when, with spaces trimmed, it equals any entry in the right-answers list.
        SurveyQuestion q = new SurveyQuestion("q", "s", "s", "?", "Yes ;Maybe; No", "", "Yes; Maybe ", new Date(), 1, true, null);
        assertEquals(true, check.invoke(game, q, "Yes "));
        assertEquals(true, check.invoke(game, q, " Maybe"));
        // " No" is one of the options but not among the right answers, so it is rejected.
        assertEquals(false, check.invoke(game, q, " No"));
        // With the right-answers list null, no answer can match.
        assertEquals(false, check.invoke(game, new SurveyQuestion("q", "s", "s", "?", "A;B", "", null, new Date(), 1, true, null), "A"));
    }

    @Test
    public void challengesListRefreshesThroughSync() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ChallengesActivity.startActivity(home);
        ChallengesActivity list = Robolectric.buildActivity(ChallengesActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_challenges);
        run(500);
        // The initial sync leaves no challenges locally, so the list starts empty.
        assertEquals(0, rv.getAdapter().getItemCount());
        // Pulling to refresh requests a sync rather than reloading the list directly; the list
        // fills only after that sync runs.
        list.onRefresh();
        assertEquals(100, requestedAction());
        assertTrue(Host.runRequestedSync());
        Host.waitFor(() -> {
            run(100);
            return rv.getAdapter().getItemCount() == 1;
        });
        run(500);
        View card = rv.getChildAt(0);
        assertEquals("Shelf basics quiz", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("30 points available", ((TextView) card.findViewById(R.id.tv_available_points)).getText().toString());
        // The expiry is shown relative to now rather than as a date.
        assertEquals("Expires 3 months from now", ((TextView) card.findViewById(R.id.tv_expire_time)).getText().toString());
    }
}
