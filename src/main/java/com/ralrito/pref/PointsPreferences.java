/*
 * Stores point and level values (score, level, level name, rank, next level name and threshold)
 * alongside a parallel set of "current" values that addCurrentPoints advances locally. Storing the
 * score, level name or next threshold also overwrites the matching current value, so local
 * progress restarts from the stored figures. A local level switch can happen only once, until
 * storeLevelName clears the switched flag.
 */
package com.ralrito.pref;

import android.content.Context;

public class PointsPreferences extends BasePreferences {

    public static final String POINTS_PREFERENCES_NAME = "points_preferences";
    private static final String KEY_LAST_SCORE = "key_score";
    private static final String KEY_LEVEL = "key_level";
    private static final String KEY_LEVEL_NAME = "key_level_name";
    private static final String KEY_LAST_RANK = "key_rank";
    private static final String KEY_NEXT_LEVEL_NAME = "key_next_level_name";
    private static final String KEY_NEXT_LEVEL_THRESHOLD = "key_next_level_threshold";

    /**
     * True once addCurrentPoints has switched level; it blocks any further switch until
     * storeLevelName resets it to false.
     */
    private static final String KEY_CURRENT_LEVEL_SWITCHED_BEFORE_SYNC = "key_current_level_switched_before_sync";
    private static final String KEY_CURRENT_POINTS = "key_current_points";
    private static final String KEY_CURRENT_LEVEL_NAME = "key_current_level_name";
    private static final String KEY_CURRENT_THRESHOLD = "key_current_threshold";

    public PointsPreferences(Context context) {
        super(context, POINTS_PREFERENCES_NAME, true);
    }

    public void storeLastScore(int lastScore) {
        putInt(KEY_LAST_SCORE, lastScore);

        // The score also becomes the current point count, so later local additions start from it.
        storeCurrentPoints(lastScore);
    }

    public void storeLevel(int level) {
        putInt(KEY_LEVEL, level);
    }


    /**
     * Store level name. Note that it also stores them into 'current' values in prefs.
     *
     * @param levelName current level name.
     */
    public void storeLevelName(String levelName) {
        putString(KEY_LEVEL_NAME, levelName);

        storeCurrentLevelName(levelName);
        // Clearing the flag here lets the next threshold crossing switch level again.
        storeCurrentLevelSwitchedBeforeSync(false);
    }

    public void storeLastRank(int lastRank) {
        putInt(KEY_LAST_RANK, lastRank);
    }

    public void storeNextLevelName(String levelName) {
        putString(KEY_NEXT_LEVEL_NAME, levelName);
    }

    /**
     * Store next level threshold. Note that it also stores it as a 'current' threshold.
     *
     * @param threshold the next threshold
     */
    public void storeNextLevelThreshold(int threshold) {
        putInt(KEY_NEXT_LEVEL_THRESHOLD, threshold);

        // The stored threshold also becomes the current one, which addCurrentPoints compares
        // against.
        storeCurrentThreshold(threshold);
    }

    public void storeCurrentPoints(int points) {
        putInt(KEY_CURRENT_POINTS, points);
    }

    public void storeCurrentLevelName(String levelName) {
        putString(KEY_CURRENT_LEVEL_NAME, levelName);
    }

    public void storeCurrentThreshold(int threshold) {
        putInt(KEY_CURRENT_THRESHOLD, threshold);
    }

    public void storeCurrentLevelSwitchedBeforeSync(boolean switched) {
        putBoolean(KEY_CURRENT_LEVEL_SWITCHED_BEFORE_SYNC, switched);
    }

    public int getLevel() {
        return getInt(KEY_LEVEL, 0);
    }

    public String getLevelName() {
        return getString(KEY_LEVEL_NAME, "");
    }

    public int getLastScore() {
        return getInt(KEY_LAST_SCORE, 0);
    }

    public int getLastRanked() {
        return getInt(KEY_LAST_RANK, 0);
    }

    public String getNextLevelName() {
        return getString(KEY_NEXT_LEVEL_NAME, "");
    }

    public int getNextLevelThreshold() {
        return getInt(KEY_NEXT_LEVEL_THRESHOLD, 0);
    }

    public boolean isCurrentLevelSwitchedBeforeSync() {
        return getBoolean(KEY_CURRENT_LEVEL_SWITCHED_BEFORE_SYNC, false);
    }

    /**
     * Example: current 80, threshold 100, adding 30 gives diff -10. If no switch has happened yet,
     * the current level becomes the next level name, the flag is set and current points become 10.
     * Adding 30 again only raises points to 40, because the flag blocks a second switch. A diff of
     * exactly 0 does not switch. The current threshold is left unchanged by a switch.
     */
    public void addCurrentPoints(int points) {
        int currentPoints = getCurrentPoints();
        int currentThreshold = getCurrentThreshold();
        int diff = currentThreshold - (currentPoints + points);

        if (diff < 0 && !isCurrentLevelSwitchedBeforeSync()) {
            // Switch level
            storeCurrentLevelName(getNextLevelName());
            storeCurrentLevelSwitchedBeforeSync(true);
            // The absolute value of a negative diff is the amount by which the threshold was
            // passed, and it becomes the points in the new level.
            storeCurrentPoints(Math.abs(diff));    // Store a valid value after switching the level.
        } else {
            // Just adding points
            storeCurrentPoints(currentPoints + points);
        }
    }

    public int getCurrentPoints() {
        return getInt(KEY_CURRENT_POINTS, 0);
    }

    public String getCurrentLevelName() {
        return getString(KEY_CURRENT_LEVEL_NAME, "");
    }

    public int getCurrentThreshold() {
        return getInt(KEY_CURRENT_THRESHOLD, 0);
    }
}
