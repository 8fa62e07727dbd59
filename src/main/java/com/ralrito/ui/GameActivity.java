/*
 * Runs a space-travel quiz game in which a ship's position between the current and next level
 * stations tracks the profile's level points balance. The mode field drives the screens: START
 * shows the play button and leaderboard, CATEGORY shows a pager of quizzes from QuizzesLoader,
 * PLAY_QUIZ shows questions one by one, and LOCK shows a result overlay. Picking a quiz opens a
 * knowledge item for result, and an OK result starts the questions. A wrong answer or the last
 * right answer ends the quiz. The overlay's buttons record the score through the content provider,
 * request an upload sync and animate the ship. After that, onFlyEnd credits the points and may
 * offer the next level, which advances only once onSyncFinish reports the matching upload.
 */
package com.ralrito.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.data.QuizLevel;
import com.ralrito.data.QuizPagerItem;
import com.ralrito.data.QuizScore;
import com.ralrito.data.Survey;
import com.ralrito.data.SurveyQuestion;
import com.ralrito.database.Tables;
import com.ralrito.loader.QuizzesLoader;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.sync.SyncStatusReceiver;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.util.QuizPagerAdapter;
import com.ralrito.ui.util.ToolbarColorizeHelper;
import com.ralrito.ui.util.ZoomOutPageTransformer;
import com.ralrito.ui.view.GameView;
import com.ralrito.ui.view.ScoreboardView;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Iterator;
import java.util.List;

public class GameActivity extends BaseActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<List<? extends QuizPagerItem>>, QuizPagerAdapter.ActionListener, SyncStatusReceiver.SyncStatusListener, GameView.ActionListener {

    /**
     * Request code for the knowledge screen; onActivityResult starts the quiz only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_CODE_OPEN_KNOWLEDGE = 101;
    public static final String EXTRA_SHOW_QUIZ_SELECTOR = "extra.show_quiz_selector";
    public static final String EXTRA_SURVEY = "extra.survey";
    /**
     * Milliseconds the right/wrong highlight stays visible before the handler moves on.
     */
    public static final int ANSWER_HIGHLIGHT_DELAY = 500;
    public static final int QUIZ_LOADER_ID = 100;
    /**
     * Splits both the option list and the correct-answer list, so an option text containing ";"
     * becomes two options.
     */
    public static final String ANSWERS_SEPARATOR = ";";

    private TextView newQuizzes;
    private SyncStatusReceiver mSyncStatusReceiver;
    private Handler handler = new Handler();
    private LinearLayout mAnswersLayout;
    /**
     * Set to -1 by startQuiz and incremented before each shown question, so after a wrong answer
     * it equals the number of questions answered correctly; a miss on the third question leaves it
     * at 2.
     */
    private int passedQuestionsCounter;
    private Iterator<SurveyQuestion> quizIterator;
    private Mode mode = Mode.START;
    /**
     * Points for the current quiz: zeroed on a fresh start, kept as the best partial score across
     * retries, and cleared again when the matching upload sync finishes.
     */
    private float earnedPoints;
    /**
     * 0 means no attempt is in progress; setupStartQuizLayout sets it to 1, each allowed retry
     * increments it, and pass or final failure resets it to 0.
     */
    private short tryCount;
    private Survey selectedQuiz;
    private Profile profile;
    private GameView gameView;
    private ViewPager viewPager;
    private ScoreboardView distanceScoreboard;
    private ScoreboardView pointsScoreboard;
    /**
     * Set by moveSpaceship when the earned points reach the next threshold; read by onFlyEnd and
     * tryToMoveToNextLevel.
     */
    private boolean isNextLevelAchieved;
    /**
     * False from each addPoints until onSyncFinish sees the matching request id; the next-level
     * button ignores taps while it is false.
     */
    private boolean isResultUploadedOnServer;
    private TextView mToNextPlanetTextView;
    private View viewPagerContainer;
    private boolean isSpaceshipFlying;
    private ViewGroup rootView;
    /**
     * Pre-incremented for each upload request, so real ids start at 1 and never equal the -1
     * default that onSyncFinish uses.
     */
    private int mRequestId = 0;

    /**
     * Integer division of the next threshold by the level's span: current 100 and next 200 give
     * 200/100 = 2, and 0 and 100 give 1. Both levels must exist and have different thresholds.
     */
    public int getLevelNumber() {
        int currentThreshold = profile.getCurrentLevel().getPointThreshold();
        int nextThreshold = profile.getNextLevel().getPointThreshold();
        return nextThreshold / (nextThreshold - currentThreshold);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_game, false);
        // The profile is read once here and reloaded from preferences after an upload confirms a
        // level change.
        profile = new SettingsPreferences(this).getProfile();
        mSyncStatusReceiver = new SyncStatusReceiver(this);

        newQuizzes = (TextView) findViewById(R.id.tv_new);
        distanceScoreboard = (ScoreboardView) findViewById(R.id.sv_distance);
        mAnswersLayout = (LinearLayout) findViewById(R.id.ll_answers);
        pointsScoreboard = (ScoreboardView) findViewById(R.id.sv_points);
        mToNextPlanetTextView = (TextView) findViewById(R.id.tv_to_next_planet);

        rootView = (ViewGroup) findViewById(R.id.fl_root);

        viewPagerContainer = findViewById(R.id.pager_container);
        viewPager = (ViewPager) findViewById(R.id.vp_quiz_category);
        viewPager.setOffscreenPageLimit(3);
        // With clipping off and three pages kept alive, neighbouring quiz cards stay drawn beside
        // the current one while the transformer scales them.
        viewPager.setClipChildren(false);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer(true));

        gameView = (GameView) findViewById(R.id.game_view);
        // This activity receives onPathProgress, onFlyStart and onFlyEnd from the game view.
        gameView.setOnSpaceshipPathProgressListener(this);

        QuizLevel currentLevel = profile.getCurrentLevel();
        QuizLevel nextLevel = profile.getNextLevel();
        // On the last level there is no next threshold, so the ship's progress and environment are
        // left as they are.
        if (currentLevel != null && nextLevel != null) {
            gameView.setProgress(getShipProgressVal());
            gameView.setLevelEnvironment(getLevelNumber());
        }

        findViewById(R.id.v_play_quiz).setOnClickListener(this);
        // Results arrive in onLoadFinished, and addPoints forces a reload through this same loader
        // id.
        getLoaderManager().initLoader(QUIZ_LOADER_ID, null, this);

        Survey survey = (Survey) getIntent().getSerializableExtra(EXTRA_SURVEY);
        // A survey passed in the intent skips both the selector and the knowledge screen and
        // starts its questions at once.
        if (survey != null) {
            selectedQuiz = survey;
            setupStartQuizLayout();
        }

        // Paired with unregisterReceiver in onDestroy; this delivers the onSync* callbacks.
        registerReceiver(mSyncStatusReceiver, SyncStatusReceiver.getIntentFilter());
        changeLeaderBoardVisibility(canDisplayLeaderBoard());

        updateLevelData();
        updateOpenStatus();

        getToolbar().setBackgroundColor(Color.parseColor("#4A90E2"));
        getToolbar().setTitleTextAppearance(this, R.style.Toolbar_TitleText);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_toolbar);
        ToolbarColorizeHelper.colorizeToolbar(this, getToolbar(), Color.WHITE);

        // The title shows the redeemable balance only when the profile has a pin, and tapping the
        // toolbar then opens AllGoActivity.
        if (profile != null && !TextUtils.isEmpty(profile.getAllGoPin())) {
            String headerText;
            if (profile.getPointsBalance() > 0) {
                headerText = CustomLabelsManager.format("$CP_Game_RedeemPoints", profile.getPointsBalance());
            } else {
                headerText = CustomLabelsManager.getLabel("$CP_Game_RedeemPoints_None");
            }
            getSupportActionBar().setTitle(headerText);
            getToolbar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AllGoActivity.startActivity(GameActivity.this);
                }
            });
        } else {
            getSupportActionBar().setTitle("");
        }

        updateScoreboard();

        // Launching with this extra opens the quiz selector instead of the start screen.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_QUIZ_SELECTOR, false)) {
            switchToCategoryMode();
        }
    }

    private String getNextLevelName() {
        return profile.getNextLevel() != null ? profile.getNextLevel().getName() : null;
    }

    /**
     * With no selection, the update marks every survey row as opened.
     */
    private void updateOpenStatus() {
        ContentValues values = new ContentValues();
        values.put("was_opened", true);
        getContentResolver().update(SyncContract.Survey.CONTENT_URI, values, null, null);
    }

    /**
     * Distance is the points still needed for the next level; the caption falls back to an empty
     * name on the last level.
     */
    private void updateScoreboard() {
        distanceScoreboard.setScore(getMilDistance());
        pointsScoreboard.setScore(getLevelPointsBalance());
        String nextLevelName = getNextLevelName() == null ? "" : getNextLevelName();
        mToNextPlanetTextView.setText(CustomLabelsManager.format("$CP_Game_ToNextPlanet", nextLevelName));
    }

    private void updateLevelData() {
        QuizLevel currentLevel = profile.getCurrentLevel();
        if (currentLevel != null) {
            ImageLoader.getInstance().loadImage(currentLevel.getImage(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The bundled start station replaces a missing image only on the first level;
                    // the last level has no next one to number it by.
                    Bitmap bitmap = loadedImage == null && profile.getNextLevel() != null && getLevelNumber() == 1 ? BitmapFactory.decodeResource(getResources(), R.drawable.start_station) : loadedImage;
                    gameView.setStartStationBmp(bitmap);
                }
            });
        }

        final QuizLevel nextLevel = profile.getNextLevel();
        if (nextLevel != null) {
            ImageLoader.getInstance().loadImage(nextLevel.getImage(), new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // A failed load passes null through unchanged; there is no bundled fallback
                    // for the end station.
                    gameView.setEndStationBmp(loadedImage);
                }
            });
        }
    }

    /**
     * Next threshold 300 with balance 250 gives 50. Balance 320 is clamped to 0, and on the last
     * level the result is 0.
     */
    private int getMilDistance() {
        int distance = 0;
        Integer numberOfPointsForNextLevel = getNumberOfPointsForNextLevel();
        if (numberOfPointsForNextLevel != null) {
            distance = numberOfPointsForNextLevel - getLevelPointsBalance();
            if (distance < 0) distance = 0;
        }
        return distance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending answer-highlight runnables so they cannot add overlays after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(mSyncStatusReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back steps out one screen at a time. In LOCK it does nothing, so a result overlay can
        // only be left through its own button.
        switch (mode) {
            case START:
                super.onBackPressed();
                break;
            case CATEGORY:
                switchToStartMode();
                break;
            case PLAY_QUIZ:
                findViewById(R.id.ll_quiz_question).setVisibility(View.GONE);
                switchToCategoryMode();
                break;
            case LOCK:
                // prevent exit from game
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.v_play_quiz:
                switchToCategoryMode();
                break;
            case R.id.tv_boost_rocket:
                // Quiz passed: moveSpaceship reads earnedPoints before addPoints stores the score.
                // On the last level it calls onFlyEnd directly and credits the points at once.
                mode = Mode.PLAY_QUIZ;
                View congratsView = findViewById(R.id.ll_congrats);
                ((ViewGroup) congratsView.getParent()).removeView(congratsView);
                moveSpaceship();
                addPoints();
                break;
            case R.id.tv_add_reward_points:
                // Attempts used up: the best partial score is still stored and flown, but from the
                // start screen.
                View unluckyView = findViewById(R.id.ll_unlucky);
                ((ViewGroup) unluckyView.getParent()).removeView(unluckyView);
                switchToStartMode();
                moveSpaceship();
                addPoints();
                break;
            case R.id.tv_try_again:
                // Retry re-opens the knowledge item; because tryCount is non-zero,
                // setupStartQuizLayout keeps the earlier earnedPoints.
                mode = Mode.PLAY_QUIZ;
                goToKnowledge();
                break;

            case R.id.tv_add_points_and_boost:
                // Taps are ignored until the upload is confirmed. The profile is then reloaded
                // from preferences, so the levels reflect what the sync stored.
                if (isResultUploadedOnServer) {
                    View nextLevelView = findViewById(R.id.ll_next_level_congrats);
                    if (nextLevelView != null) {
                        ((ViewGroup) nextLevelView.getParent()).removeView(nextLevelView);
                    }
                    switchToStartMode();
                    profile = new SettingsPreferences(this).getProfile();
                    // Without a further level there is nothing to fly to, so only the numbers are
                    // refreshed.
                    if (profile.getNextLevel() == null) {
                        updateScoreboard();
                    } else {
                        changeLeaderBoardVisibility(false);
                        tryToMoveToNextLevel();
                    }
                }
                break;
        }
    }

    private void switchToStartMode() {
        mode = Mode.START;
        viewPagerContainer.setVisibility(View.GONE);
        showPlayQuizButton();
        changeLeaderBoardVisibility(canDisplayLeaderBoard());
    }

    private void switchToCategoryMode() {
        mode = Mode.CATEGORY;
        findViewById(R.id.v_play_quiz).setVisibility(View.GONE);
        viewPagerContainer.setVisibility(View.VISIBLE);
        changeLeaderBoardVisibility(false);
        // Space trash keeps generating until moveSpaceship or tryToMoveToNextLevel stops it.
        gameView.startGenerateSpaceTrash();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.m_game, menu);
        MenuItem rewardIcon = menu.findItem(R.id.mi_reward_store);
        // The reward store entry follows the same pin rule as the clickable title.
        rewardIcon.setVisible(profile != null && !TextUtils.isEmpty(profile.getAllGoPin()));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mi_reward_store:
                AllGoActivity.startActivity(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void goToKnowledge() {
        // Uses only the first question's retailer content id, so the selected quiz needs at least
        // one question; only rows with is_active '1' match.
        Cursor cursor = getContentResolver().query(SyncContract.Content.CONTENT_URI, null, "is_active = '1' AND id = ?", new String[]{String.valueOf(selectedQuiz.getQuestions().get(0).getRetailerContent())}, null);
        if (cursor != null && cursor.moveToNext()) {
            // The knowledge screen opens for result, and the quiz starts only when it returns
            // RESULT_OK.
            KnowledgeItemActivity.startActivityForResult(this, Tables.TableContent.cursorToContent(cursor), true, REQUEST_CODE_OPEN_KNOWLEDGE);
        } else {
            showNoContentDialog();
        }
        // The cursor is closed on both the found and not-found paths.
        if (cursor != null) {
            cursor.close();
        }
    }

    private void showNoContentDialog() {
        // The dialog cannot be cancelled, leaving the user on the selector until it is confirmed.
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(null, CustomLabelsManager.getLabel("$CP_Error_ContactRep"));
        alertDialog.setCancelable(false);
        showDialog(alertDialog);
    }

    /**
     * The score is rounded to whole points (7.5 becomes 8). The quiz and its questions are then
     * deleted locally so the reloaded pager no longer lists it, and an upload is requested under a
     * new request id.
     */
    private void addPoints() {
        QuizScore quizScore = new QuizScore(selectedQuiz.getActivityId(), Math.round(earnedPoints));
        getContentResolver().insert(SyncContract.QuizScore.CONTENT_URI, Tables.TableQuizScores.getContentValues(quizScore));
        getContentResolver().delete(SyncContract.Survey.CONTENT_URI, "id = ?", new String[]{String.valueOf(selectedQuiz.getId())});
        getContentResolver().delete(SyncContract.SurveyQuestion.CONTENT_URI, "survey_id = ?", new String[]{String.valueOf(selectedQuiz.getId())});
        getLoaderManager().getLoader(QUIZ_LOADER_ID).forceLoad();

        // Reset before the sync request so a completion that arrives early is not overwritten.
        isResultUploadedOnServer = false;
        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_UPLOAD_QUIZ_RESULT, ++mRequestId, this);
    }

    private void moveSpaceship() {
        // On the last level there is no path to fly, so the flight end is handled at once without
        // animation.
        if (getNumberOfPointsForNextLevel() == null) {
            isNextLevelAchieved = false;
            onFlyEnd();
            updateScoreboard();
        } else {
            float start = getShipProgressVal();
            // Fraction of the level span after adding this quiz: current 100, next 200, balance
            // 150 and 60 earned give 110/100 = 1.1, which is clamped to 1 and marks the next level
            // as reached.
            float end = (getLevelPointsBalance() + earnedPoints - getNumberOfPointsForCurrLevel()) / (getNumberOfPointsForNextLevel() - getNumberOfPointsForCurrLevel());
            if (end >= 1.0f) {
                isNextLevelAchieved = true;
                end = 1.0f;
            } else {
                isNextLevelAchieved = false;
            }

            // If the target is behind the ship, this only logs and skips the animation.
            if (start > end) {
                L.logE("moveSpaceship: start > end !!!");
            } else {
                gameView.stopGenerateSpaceTrash();
                gameView.moveSpaceship(start, end);
            }
        }
    }

    private float getShipProgressVal() {
        Integer numberOfPointsForNextLevel = getNumberOfPointsForNextLevel();
        // Balance 150 between thresholds 100 and 200 gives 0.5. On the last level it is NaN, which
        // the clamps below leave unchanged because every comparison with NaN is false.
        float progress = numberOfPointsForNextLevel == null ? Float.NaN : ((float) (getLevelPointsBalance() - getNumberOfPointsForCurrLevel())) / (numberOfPointsForNextLevel - getNumberOfPointsForCurrLevel());
        if (progress < 0) progress = 0;
        else if (progress > 1) progress = 1;
        return progress;
    }

    private Integer getNumberOfPointsForNextLevel() {
        QuizLevel nextLevel = profile.getNextLevel();
        return nextLevel == null ? null : nextLevel.getPointThreshold();
    }

    private Integer getNumberOfPointsForCurrLevel() {
        QuizLevel level = profile.getCurrentLevel();
        return level == null ? null : level.getPointThreshold();
    }

    private int getLevelPointsBalance() {
        return profile.getLevelPointsBalance();
    }

    @Override
    public Loader<List<? extends QuizPagerItem>> onCreateLoader(int id, Bundle bundle) {
        // Only QUIZ_LOADER_ID produces a loader.
        return id == QUIZ_LOADER_ID ? new QuizzesLoader(this) : null;
    }

    @Override
    public void onLoadFinished(Loader<List<? extends QuizPagerItem>> loader, List<? extends QuizPagerItem> quizzes) {
        // Each load replaces the adapter rather than updating the existing one.
        PagerAdapter adapter = new QuizPagerAdapter(quizzes, this);
        viewPager.setAdapter(adapter);
        int index;
        // Stops at the first quiz not yet completed; if every quiz is completed, index ends at
        // size.
        for (index = 0; index < quizzes.size(); index++) {
            if (!quizzes.get(index).isCompleted()) {
                viewPager.setCurrentItem(index);
                break;
            }
        }
        // Counts from the first incomplete quiz to the end: 5 quizzes with the first two completed
        // show 3, and all completed show 0.
        newQuizzes.setText(CustomLabelsManager.format("$CP_Game_NewQuizzes", quizzes.size() - index));
    }

    @Override
    public void onLoaderReset(Loader<List<? extends QuizPagerItem>> loader) {

    }

    private View inflateView(int resource) {
        return inflateView(resource, null);
    }

    private View inflateView(int resource, ViewGroup parent) {
        return LayoutInflater.from(this).inflate(resource, parent, false);
    }

    @Override
    public void onPlayQuiz(Survey quiz) {
        selectedQuiz = quiz;
        goToKnowledge();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling the knowledge screen leaves the selector showing.
        if (requestCode == REQUEST_CODE_OPEN_KNOWLEDGE && resultCode == Activity.RESULT_OK) {
            setupStartQuizLayout();
        }
    }

    private void setupStartQuizLayout() {
        mode = Mode.PLAY_QUIZ;
        viewPagerContainer.setVisibility(View.GONE);
        // A zero count means a fresh quiz, so old points are cleared; on a retry the best earlier
        // partial score survives.
        if (tryCount == 0) {
            tryCount++;
            earnedPoints = 0f;
        }
        // Removes the retry overlay that endQuiz added before the retry went through the knowledge
        // screen.
        View unluckyRetryView = findViewById(R.id.ll_unlucky_retry);
        if (unluckyRetryView != null) {
            ((ViewGroup) unluckyRetryView.getParent()).removeView(unluckyRetryView);
        }
        startQuiz();
    }

    private void startQuiz() {
        // Starts at -1 so the first showNextQuestion brings it to 0.
        passedQuestionsCounter = -1;
        quizIterator = selectedQuiz.getQuestions().iterator();
        findViewById(R.id.ll_quiz_question).setVisibility(View.VISIBLE);
        showNextQuestion();
    }

    private void showNextQuestion() {
        if (quizIterator.hasNext()) {
            passedQuestionsCounter++;
            showNextQuestion(quizIterator.next());
        } else {
            // Running out of questions means every answer was right; a quiz with no questions
            // passes at once.
            endQuiz(true);
        }
    }

    private void showNextQuestion(final SurveyQuestion survey) {
        mAnswersLayout.removeAllViews();

        TextView questionTextView = (TextView) inflateView(R.layout.i_quiz_question_text, mAnswersLayout);
        questionTextView.setText(survey.getQuestion());
        mAnswersLayout.addView(questionTextView);

        // Options are shown untrimmed, while checkAnswer compares trimmed text.
        String[] answers = survey.getOptions().split(ANSWERS_SEPARATOR);
        for (final String answer : answers) {
            TextView answerTextView = (TextView) inflateView(R.layout.i_quiz_answer, mAnswersLayout);
            answerTextView.setText(answer);
            answerTextView.setTag(answer);
            answerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAnswerClick(survey, answer, view);
                }
            });
            mAnswersLayout.addView(answerTextView);
        }
    }

    private void onAnswerClick(final SurveyQuestion survey, String answer, View view) {
        // The chosen view is highlighted at once, and the next step runs after
        // ANSWER_HIGHLIGHT_DELAY on the main-thread handler.
        if (checkAnswer(survey, answer)) {
            view.setBackgroundResource(R.drawable.quiz_correct_answer_bg);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextQuestion();
                }
            }, ANSWER_HIGHLIGHT_DELAY);
        } else {
            view.setBackgroundResource(R.drawable.quiz_wrong_answer_bg);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    endQuiz(false);
                }
            }, ANSWER_HIGHLIGHT_DELAY);
        }
    }

    /**
     * A question may have several correct answers separated by ";". Correct "Blue; Red" accepts "
     * Red" because both sides are trimmed, and a null correct answer accepts nothing.
     */
    private boolean checkAnswer(SurveyQuestion survey, String answer) {
        boolean found = false;
        String correctAnswersStr = survey.getCorrectAnswer();
        if (correctAnswersStr != null) {
            String[] correctAnswers = correctAnswersStr.split(ANSWERS_SEPARATOR);
            for (String correctAnswer : correctAnswers) {
                if (correctAnswer.trim().equals(answer.trim())) {
                    return true;
                }
            }
        }
        return found;
    }

    @Override
    public void onPathProgress(float progress) {
        // Interpolates the scoreboards while the ship flies: thresholds 100 and 200 at progress
        // 0.3 show distance 70 and points 130. Both levels must exist.
        distanceScoreboard.setScore(Math.round((getNumberOfPointsForNextLevel() - getNumberOfPointsForCurrLevel()) * (1 - progress)));
        pointsScoreboard.setScore(Math.round((getNumberOfPointsForNextLevel() - getNumberOfPointsForCurrLevel()) * progress + getNumberOfPointsForCurrLevel()));
    }

    @Override
    public void onFlyStart() {
        isSpaceshipFlying = true;
    }

    @Override
    public void onFlyEnd() {
        isSpaceshipFlying = false;
        // Credits the rounded points to the profile object held here; onSyncFinish later zeroes
        // earnedPoints so they are not added twice.
        profile.setLevelPointsBalance(profile.getLevelPointsBalance() + Math.round(earnedPoints));
        if (isNextLevelAchieved) {
            View view = inflateView(R.layout.i_next_level_congratulation);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_planet);
            if (profile.getNextLevel() != null) {
                ImageLoader.getInstance().displayImage(profile.getNextLevel().getImage(), imageView);
            }

            view.findViewById(R.id.tv_add_points_and_boost).setOnClickListener(this);
            ((TextView) view.findViewById(R.id.tv_welcome)).setText(CustomLabelsManager.format("$CP_Game_WelcomeTo", getNextLevelName()));
            // The congratulation view goes in below the root's last two children, not on top of
            // them.
            int index = rootView.getChildCount() - 2;
            rootView.addView(view, index);
            changeLeaderBoardVisibility(canDisplayLeaderBoard());
        } else {
            // Below the next threshold the flight ends on the start screen with the play button.
            showPlayQuizButton();
        }
    }

    private void endQuiz(boolean quizPassed) {
        findViewById(R.id.ll_quiz_question).setVisibility(View.GONE);
        View view;
        if (quizPassed) {
            // A pass earns the quiz's full opportunity, and the overlay shows the total balance
            // including it.
            earnedPoints = selectedQuiz.getPointsOpportunity();
            view = inflateView(R.layout.i_quiz_congratulation);
            ((TextView) view.findViewById(R.id.tv_congratulations)).setText(CustomLabelsManager.format("$CP_Game_Congratulations", Math.round(earnedPoints)));
            ((TextView) view.findViewById(R.id.tv_redeem_points)).setText(CustomLabelsManager.format("$CP_Game_HavePoints", Math.round(profile.getPointsBalance() + earnedPoints)));
            view.findViewById(R.id.tv_boost_rocket).setOnClickListener(this);

            tryCount = 0;
        } else {
            // The cast keeps the division in floating point: 2 of 5 correct with 50 available
            // gives 20. The best value across attempts is kept.
            float points = (float) passedQuestionsCounter / selectedQuiz.getQuestions().size() * selectedQuiz.getPointsOpportunity();
            if (earnedPoints < points) {
                earnedPoints = points;
            }
            // With a maximum of 3, the first failure makes tryCount 2 and the second makes it 3,
            // so the third failure reaches this branch and ends with partial points.
            if (tryCount >= getThemeManager().getMaxQuizAttempts()) {
                view = inflateView(R.layout.i_quiz_unlucky);
                view.findViewById(R.id.tv_add_reward_points).setOnClickListener(this);
                tryCount = 0;
            } else {
                tryCount++;
                view = inflateView(R.layout.i_quiz_unlucky_another_try);
                view.findViewById(R.id.tv_try_again).setOnClickListener(this);
            }
        }
        // LOCK makes back do nothing until an overlay button is used.
        mode = Mode.LOCK;
        // The result overlay goes on top as the root's last child.
        rootView.addView(view);
    }

    private void showPlayQuizButton() {
        findViewById(R.id.v_play_quiz).setVisibility(View.VISIBLE);
    }

    private void changeLeaderBoardVisibility(boolean visible) {
        View v = findViewById(R.id.v_leader_board);
        if (visible) {
            v.setVisibility(View.VISIBLE);
            // Data is refreshed each time the board becomes visible.
            fillLeadBoardData(v);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    private void fillLeadBoardData(View v) {
        // Reads a fresh profile from preferences, which shadows the field, so the rank shown
        // matches the latest saved data.
        Profile profile = new SettingsPreferences(this).getProfile();
        if (profile != null) {
            Integer rankChange = profile.getRankChange();
            ((TextView) v.findViewById(R.id.tv_cur_rank)).setText(Integer.toString(profile.getRank()));
            ((TextView) v.findViewById(R.id.tv_rank_group)).setText(profile.getRankGroup());

            TextView tvRankChange = ((TextView) v.findViewById(R.id.tv_rank_name));
            if (rankChange != null) {
                tvRankChange.setText(String.format("%d", Math.abs(rankChange)));
            }

            ((TextView) v.findViewById(R.id.tv_max_rank)).setText(Integer.toString(profile.getTotalContestants()));

            View ivUp = v.findViewById(R.id.iv_up_arrow);
            View ivDown = v.findViewById(R.id.iv_down_arrow);
            tvRankChange.setVisibility(View.VISIBLE);
            // A null change hides the count and both arrows, a positive change shows up, a
            // negative change shows down, and zero shows both arrows.
            if (rankChange == null) {
                tvRankChange.setVisibility(View.INVISIBLE);
                ivDown.setVisibility(View.GONE);
                ivUp.setVisibility(View.GONE);
            } else if (rankChange > 0) {
                ivUp.setVisibility(View.VISIBLE);
                ivDown.setVisibility(View.GONE);
            } else if (rankChange < 0) {
                ivUp.setVisibility(View.GONE);
                ivDown.setVisibility(View.VISIBLE);
            } else {
                ivUp.setVisibility(View.VISIBLE);
                ivDown.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean canDisplayLeaderBoard() {
        // The board is shown only when the profile has a non-empty rank group.
        return !TextUtils.isEmpty(profile.getRankGroup());
    }

    @Override
    public void onSyncStart(Intent intent) {

    }

    @Override
    public void onSyncFinish(Intent intent) {
        // A missing action counts as an upload result; a missing id is -1, which never matches
        // mRequestId.
        int syncAction = intent.getIntExtra("sync_action", SyncAdapter.SYNC_ACTION_UPLOAD_QUIZ_RESULT);
        int requestId = intent.getIntExtra("request_id", -1);
        if (mRequestId == requestId) {
            switch (syncAction) {
                case SyncAdapter.SYNC_ACTION_UPLOAD_QUIZ_RESULT:
                    isResultUploadedOnServer = true;
                    // The points are already in the profile from onFlyEnd, so clearing them keeps
                    // a later flight from counting them again.
                    earnedPoints = 0;
                    break;
            }
        }
    }

    private void tryToMoveToNextLevel() {
        // Runs only after the upload is confirmed and the ship has landed on a reached level.
        if (isNextLevelAchieved && !isSpaceshipFlying && isResultUploadedOnServer) {
            updateScoreboard();
            updateLevelData();
            gameView.reset();
            // The reloaded profile's levels now define the new span, so the scene is rebuilt
            // before flying from 0 to the current progress.
            gameView.setLevelEnvironment(getLevelNumber());
            gameView.stopGenerateSpaceTrash();
            float shipProgressVal = getShipProgressVal();
            // If the balance already fills the new level too, the flag stays true, and the next
            // onFlyEnd offers another level.
            isNextLevelAchieved = shipProgressVal == 1;
            gameView.moveSpaceship(0, shipProgressVal);
        }
    }

    @Override
    public void onSyncError(Intent intent) {

    }

    @Override
    public void onSyncProgress(int type) {

    }

    private enum Mode {
        /**
         * START, CATEGORY, PLAY_QUIZ and LOCK set how onBackPressed behaves.
         */
        START, CATEGORY, PLAY_QUIZ, LOCK
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
    }

    public static void startActivityWithQuizSelector(Context context) {
        Intent intent = new Intent(context, GameActivity.class);
        intent.putExtra(EXTRA_SHOW_QUIZ_SELECTOR, true);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Survey survey) {
        // The survey goes in as an extra that onCreate reads back with getSerializableExtra and
        // plays immediately.
        Intent intent = new Intent(context, GameActivity.class).putExtra(EXTRA_SURVEY, survey);
        context.startActivity(intent);
    }

    /**
     * Starts the game for a result under the caller's request code.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GameActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
