/*
 * Keeps theme colors, icon paths, feature flags and a few server settings in a Tray preference
 * module, and hands them back with defaults. storeUiGraph copies the values from a UIGraph into
 * the store, marks it initialized and notifies observers of the UIGraph full-sync URI. The getters
 * read the keys back: colors are parsed from stored strings or fall back to resource colors, and
 * most section flags default to true. One shared instance is created lazily through Holder. On
 * creation it moves values left in an older SharedPreferences file of the same name into the Tray
 * store.
 */
package com.ralrito.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.view.View;

import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.AvailabilityColors;
import com.ralrito.data.UIGraph;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.Util;

import java.util.Arrays;
import java.util.List;

import net.grandcentrix.tray.TrayModulePreferences;
import net.grandcentrix.tray.accessor.ItemNotFoundException;

public class ThemeManager {

    /**
     * These keys are public so other classes can use them. The private keys below are used only
     * inside this class.
     */
    public static final String MIN_ALLOWED_BUILD_VERSION_FLOAT = "MinAllowedBuildVersionFloat";
    public static final String ACTUAL_BUILD_VERSION_FLOAT = "ActualBuildVersionFloat";
    public static final String DEFAULT_LANGUAGE = "default_language";
    public static final String ALLGO_ENDPOINT = "allgo_endpoint";
    public static final String REWARD_STORE = "reward_store";
    public static final String MAX_QUIZ_ATTEMPTS = "max_quiz_attempts";

    /**
     * Names both the Tray module and the legacy SharedPreferences file, so the constructor finds
     * leftover data under the same name.
     */
    private static final String STORAGE_KEY = "themeData";

    /**
     * Only storeUiGraph and the migration set this to true. isThemeInitialized reads it with a
     * default of false.
     */
    private static final String INITIALIZED = "initialized";

    /**
     * Every key string here is persisted. Renaming one leaves values already written under the old
     * name unread, and the getters fall back to their defaults.
     */
    private static final String PRIMARY_COLOR = "primaryColor";
    private static final String SECONDARY_COLOR = "secondaryColor";
    private static final String TERTIARY_COLOR = "tertiaryColor";

    private static final String BACKGROUND_COLOR = "backgroundColor";
    private static final String MENU_BACKGROUND_COLOR = "menuBackgroundColor";

    private static final String NAVIGATION_TEXT_COLOR = "navigationTextColor";
    private static final String SECONDARY_TEXT_COLOR = "secondaryTextColor";
    private static final String TEXT_COLOR = "textColor";
    private static final String MENU_TEXT_COLOR = "menuTextColor";

    private static final String MENU_ICON_COLOR = "menuIconColor";
    private static final String BUTTON_COLOR = "buttonColor";

    /**
     * Despite the name, this holds a color string like the other color keys; getTableCellLines
     * parses it with Color.parseColor.
     */
    private static final String TABLE_CELL_LINES = "table_cell_lines";

    private static final String HERO_ICON = "heroLogo";
    private static final String FOOTER_ICON = "footerLogo";

    private static final String CONTENT_ENABLED = "contentEnabled";
    private static final String MY_REP_ENABLED = "myRepEnabled";
    private static final String PERFORMANCE_ENABLED = "performanceEnabled";
    private static final String PLANORAMA_ENABLED = "planoramaEnabled";
    private static final String PRODUCTS_ENABLED = "productsEnabled";
    private static final String ORDER_ENABLED = "orderEnabled";
    private static final String TOP_SELLING_ENABLED = "topSellingEnabled";
    private static final String MARKET_SHARE_ENABLED = "marketShareEnabled";
    private static final String MARKET_SHARE_INCREASE_ENABLED = "marketShareIncreaseEnabled";
    private static final String AVAILABLE_COLOR = "availableColor";
    private static final String UNAVAILABLE_COLOR = "unavailableColor";
    private static final String PARTIALLY_AVAILABLE_COLOR = "partiallyAvailableColor";
    private static final String GOLD_TROPHY_IMAGE_URL = "goldTrophyImageURL";
    private static final String SILVER_TROPHY_IMAGE_URL = "silverTrophyImageURL";
    private static final String BRONZE_TROPHY_IMAGE_URL = "bronzeTrophyImageURL";
    private static final String AVAILABILITY_MAX_PERIODS = "availabilityMaxPeriods";
    /**
     * The key string is used exactly as spelled, both when storeUiGraph writes it and when
     * isAvailabilityEnabled reads it.
     */
    private static final String AVAILABILITY_ENABLED = "availablityEnabled";
    private static final String NOT_AVAILABLE_PRODUCTS_ENABLED = "notAvailableProductsEnabled";

    private static final String MY_PROFILE_ENABLED = "myProfileEnabled";
    private static final String NOTIFICATIONS_ENABLED = "notificationsEnabled";
    private static final String TERMS_OF_SERVICE_ENABLED = "termsOfServiceEnabled";
    private static final String PRIVACY_POLICY_ENABLED = "privacyPolicyEnabled";
    private static final String HELP_CENTRE_ENABLED = "helpCentreEnabled";
    private static final String APP_TOUR_ENABLED = "appTourEnabled";
    private static final String DISPLAY_WELCOME_MESSAGE = "displayWelcomeMessage";
    /**
     * A ';'-separated list of filter ids. PRODUCT_FILTER_COLORS holds colors in the same order,
     * and getFilterColorById pairs the two lists by index.
     */
    private static final String PRODUCT_FILTER_KEYS = "productFilterKeys";
    private static final String PRODUCT_FILTER_COLORS = "productFilterColors";

    /**
     * Application context from ITGApplication, used for resources, both stores and the content
     * resolver.
     */
    private Context context;

    /**
     * Legacy store that is read only during migration and emptied afterwards.
     */
    private final SharedPreferences oldThemeStorage;
    private ThemeModulePreferences themeStorage;

    /**
     * Runs once, when Holder is first initialized. ITGApplication.getApp must already return the
     * application, because the store and resources depend on it.
     */
    private ThemeManager() {
        context = ITGApplication.getApp();
        themeStorage = new ThemeModulePreferences(context, STORAGE_KEY);

        oldThemeStorage = context.getSharedPreferences(STORAGE_KEY, Context.MODE_PRIVATE);

        // Migrate old theme data to TrayModule
        if(oldThemeStorage.contains(PRIMARY_COLOR)) {
            // PRIMARY_COLOR serves as the marker for leftover data. The migration clears the old
            // file, so later constructions find nothing and skip it.
            themeStorageDataMigration();
        }
    }

    /**
     * The first call triggers Holder's class initialization. The JVM runs that initialization once
     * even with concurrent callers, so no locking is needed here.
     */
    public static ThemeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Overwrites each key with the matching value from uiGraph. The value is stored with whatever
     * type the UIGraph getter returns, and the typed getters below read it back.
     */
    public void storeUiGraph(UIGraph uiGraph) {
        // The navigation colour is stored as the primary color, so getPrimaryColor and
        // SelectorHelper tint with it.
        themeStorage.put(PRIMARY_COLOR, uiGraph.getNavigationColour());
        themeStorage.put(SECONDARY_COLOR, uiGraph.getSecondaryColour());
        themeStorage.put(TERTIARY_COLOR, uiGraph.getTertiaryColour());

        themeStorage.put(BACKGROUND_COLOR, uiGraph.getBackgroundColour());
        themeStorage.put(MENU_BACKGROUND_COLOR, uiGraph.getMenuBackgroundColour());

        themeStorage.put(NAVIGATION_TEXT_COLOR, uiGraph.getNavigationTextColour());
        themeStorage.put(SECONDARY_TEXT_COLOR, uiGraph.getSecondaryTextColour());
        themeStorage.put(TEXT_COLOR, uiGraph.getTextColour());
        themeStorage.put(MENU_TEXT_COLOR, uiGraph.getMenuTextColour());

        // The icon colour is stored under MENU_ICON_COLOR, which getMenuIconColor reads.
        themeStorage.put(MENU_ICON_COLOR, uiGraph.getIconColour());
        themeStorage.put(BUTTON_COLOR, uiGraph.getButtonColour());

        themeStorage.put(HERO_ICON, uiGraph.getHeroIcon());
        themeStorage.put(FOOTER_ICON, uiGraph.getFooterIcon());

        themeStorage.put(CONTENT_ENABLED, uiGraph.getIsEnableContent());
        themeStorage.put(MY_REP_ENABLED, uiGraph.getIsEnableMyRep());
        themeStorage.put(PERFORMANCE_ENABLED, uiGraph.getIsEnablePerformance());
        themeStorage.put(PLANORAMA_ENABLED, uiGraph.getIsEnablePlanorama());
        themeStorage.put(PRODUCTS_ENABLED, uiGraph.getIsEnableProducts());
        themeStorage.put(ORDER_ENABLED, uiGraph.getIsEnableOrder());
        themeStorage.put(TOP_SELLING_ENABLED, uiGraph.isEnableTopSelling());
        themeStorage.put(MARKET_SHARE_ENABLED, uiGraph.isEnableMarketShare());
        themeStorage.put(MARKET_SHARE_INCREASE_ENABLED, uiGraph.isEnableMarketShareIncrease());
        themeStorage.put(AVAILABILITY_ENABLED, uiGraph.isEnableAvailablility());
        themeStorage.put(NOT_AVAILABLE_PRODUCTS_ENABLED, uiGraph.isEnableProductsNotAvailable());

        themeStorage.put(TABLE_CELL_LINES, uiGraph.getTableCellLines());

        // Narrowed to float so that getFloat can read it back; the precision beyond float range is
        // lost.
        themeStorage.put(MIN_ALLOWED_BUILD_VERSION_FLOAT, (float) uiGraph.getMinAllowedBuildVersion());
        themeStorage.put(ACTUAL_BUILD_VERSION_FLOAT, (float) uiGraph.getActualBuildVersion());

        themeStorage.put(DEFAULT_LANGUAGE, uiGraph.getDefaultLanguageISO());
        themeStorage.put(DISPLAY_WELCOME_MESSAGE, uiGraph.isDisplayWelcomeMessage());

        themeStorage.put(REWARD_STORE, uiGraph.getRewardStore());
        themeStorage.put(ALLGO_ENDPOINT, uiGraph.getAllGoEndpoint());

        themeStorage.put(MY_PROFILE_ENABLED, uiGraph.getIsEnableMyProfile());
        themeStorage.put(NOTIFICATIONS_ENABLED, uiGraph.getIsEnableNotifications());
        themeStorage.put(TERMS_OF_SERVICE_ENABLED, uiGraph.getIsEnableTermsOfService());
        themeStorage.put(PRIVACY_POLICY_ENABLED, uiGraph.getIsEnablePrivacyPolicy());
        themeStorage.put(HELP_CENTRE_ENABLED, uiGraph.getIsEnableHelpCentre());
        themeStorage.put(APP_TOUR_ENABLED, uiGraph.getIsEnableAppTour());

        // When the server sends no value, the put is skipped. Any earlier stored value, or the
        // getter default of 2, stays in place.
        if (uiGraph.getMaxQuizAttempts() != null) {
            themeStorage.put(MAX_QUIZ_ATTEMPTS, uiGraph.getMaxQuizAttempts().intValue());
        }

        // getFilterKeysList and getFilterColorById split these two values on ';'. Both must be
        // ';'-joined strings in matching order.
        themeStorage.put(PRODUCT_FILTER_KEYS, uiGraph.getProductFilters());
        themeStorage.put(PRODUCT_FILTER_COLORS, uiGraph.getAvailabilityLineGraphColours());

        // Cast to int so that getAvailabilityMaxPeriods can read it with getInt.
        themeStorage.put(AVAILABILITY_MAX_PERIODS, (int) uiGraph.getAvailabilityMaxPeriods());

        themeStorage.put(AVAILABLE_COLOR, uiGraph.getAvailableColour());
        themeStorage.put(UNAVAILABLE_COLOR, uiGraph.getUnavailableColour());
        themeStorage.put(PARTIALLY_AVAILABLE_COLOR, uiGraph.getPartiallyAvailableColor());

        themeStorage.put(GOLD_TROPHY_IMAGE_URL, uiGraph.getGoldTrophyImageURL());
        themeStorage.put(SILVER_TROPHY_IMAGE_URL, uiGraph.getSilverTrophyImageURL());
        themeStorage.put(BRONZE_TROPHY_IMAGE_URL, uiGraph.getBronzeTrophyImageURL());

        // Marks that a full theme has been received, which isThemeInitialized then reports.
        themeStorage.put(INITIALIZED, true);

        // Tells content observers registered on the full-sync URI that the theme changed. Passing
        // false means no network sync is requested.
        context.getContentResolver().notifyChange(SyncContract.UIGraph.CONTENT_FULL_SYNC_URI, null, false);
    }

    /**
     * The stored string must be a format that Color.parseColor accepts, such as "#RRGGBB" or
     * "#AARRGGBB"; a malformed value throws IllegalArgumentException. An empty or missing value
     * falls back to R.color.theme_primary. The color getters below follow the same pattern, each
     * with its own fallback resource.
     */
    public int getPrimaryColor() {
        String fullHexColor = themeStorage.getString(PRIMARY_COLOR, "");
        boolean hasFullHexData = !TextUtils.isEmpty(fullHexColor);

        return hasFullHexData ?
                Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_primary);
    }

    public int getSecondaryColor() {
        String fullHexColor = themeStorage.getString(SECONDARY_COLOR, "");
        boolean hasFullHexData = !TextUtils.isEmpty(fullHexColor);

        return hasFullHexData ?
                Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_secondary);
    }

    public int getTertiaryColor() {
        String fullHexColor = themeStorage.getString(TERTIARY_COLOR, "");
        boolean hasFullHexData = !TextUtils.isEmpty(fullHexColor);

        return hasFullHexData ?
                Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_tertiary);
    }

    public int getBackgroundColor() {
        String fullHexColor = themeStorage.getString(BACKGROUND_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_background);
    }

    public int getMenuBackgroundColor() {
        String fullHexColor = themeStorage.getString(MENU_BACKGROUND_COLOR, "");

        // The fallback is theme_primary_dark, not a background color.
        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_primary_dark);
    }

    public int getNavigationTextColor() {
        String fullHexColor = themeStorage.getString(NAVIGATION_TEXT_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_navigation_text);
    }

    public int getSecondaryTextColor() {
        String fullHexColor = themeStorage.getString(SECONDARY_TEXT_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_secondary_text);
    }

    public int getTextColor() {
        String fullHexColor = themeStorage.getString(TEXT_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_text);
    }

    public int getMenuTextColor() {
        String fullHexColor = themeStorage.getString(MENU_TEXT_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_menu_text);
    }

    public int getMenuIconColor() {
        String fullHexColor = themeStorage.getString(MENU_ICON_COLOR, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_menu_icons);
    }

    public int getButtonColor() {
        String fullHexColor = themeStorage.getString(BUTTON_COLOR, "");

        // Falls back to theme_tertiary, the same resource as getTertiaryColor and
        // getTableCellLines.
        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_tertiary);
    }

    public int getTableCellLines() {
        String fullHexColor = themeStorage.getString(TABLE_CELL_LINES, "");

        return !TextUtils.isEmpty(fullHexColor) ? Color.parseColor(fullHexColor)
                : context.getResources().getColor(R.color.theme_tertiary);
    }

    /**
     * Returns an empty string, not null, when no path has been stored. getFooterIconPath works the
     * same way.
     */
    public String getHeroIconPath() {
        return themeStorage.getString(HERO_ICON, "");
    }

    public String getFooterIconPath() {
        return themeStorage.getString(FOOTER_ICON, "");
    }

    /**
     * section visibility config getters
     */
    public boolean isContentEnabled() {
        // Missing flags default to true, so a section stays visible until the stored theme turns
        // it off.
        return themeStorage.getBoolean(CONTENT_ENABLED, true);
    }

    public boolean isMyRepEnabled() {
        return themeStorage.getBoolean(MY_REP_ENABLED, true);
    }

    public boolean isPerformanceEnabled() {
        return themeStorage.getBoolean(PERFORMANCE_ENABLED, true);
    }

    public boolean isPlanoramaEnabled() {
        return themeStorage.getBoolean(PLANORAMA_ENABLED, true);
    }

    public boolean isProductsEnabled() {
        return themeStorage.getBoolean(PRODUCTS_ENABLED, true);
    }

    public boolean isOrderEnabled() {
        return themeStorage.getBoolean(ORDER_ENABLED, true);
    }

    public boolean isTopSellingEnabled() {
        return themeStorage.getBoolean(TOP_SELLING_ENABLED, true);
    }

    public boolean isMarketShareEnabled() {
        return themeStorage.getBoolean(MARKET_SHARE_ENABLED, true);
    }

    public boolean isMarketShareIncreaseEnabled() {
        return themeStorage.getBoolean(MARKET_SHARE_INCREASE_ENABLED, true);
    }

    public boolean isAvailabilityEnabled() {
        return themeStorage.getBoolean(AVAILABILITY_ENABLED, true);
    }

    public boolean isNotAvailableProductsEnabled() {
        return themeStorage.getBoolean(NOT_AVAILABLE_PRODUCTS_ENABLED, true);
    }

    public boolean isThemeInitialized() {
        // Unlike the section flags, this defaults to false, so it reports false until storeUiGraph
        // or the migration runs.
        return themeStorage.getBoolean(INITIALIZED, false);
    }

    public boolean isMyProfileEnabled() {
        return themeStorage.getBoolean(MY_PROFILE_ENABLED, true);
    }

    public boolean isNotificationsEnabled() {
        return themeStorage.getBoolean(NOTIFICATIONS_ENABLED, true);
    }

    public boolean isTermsOfServiceEnabled() {
        return themeStorage.getBoolean(TERMS_OF_SERVICE_ENABLED, true);
    }

    public boolean isPrivacyPolicyEnabled() {
        return themeStorage.getBoolean(PRIVACY_POLICY_ENABLED, true);
    }

    public boolean isHelpCentreEnabled() {
        return themeStorage.getBoolean(HELP_CENTRE_ENABLED, true);
    }

    public boolean isAppTourEnabled() {
        return themeStorage.getBoolean(APP_TOUR_ENABLED, true);
    }

    public float getMinAllowedBuildVersion() {
        // Reads 0 until a UIGraph has been stored. getActualBuildVersion works the same way.
        return themeStorage.getFloat(MIN_ALLOWED_BUILD_VERSION_FLOAT, 0f);
    }

    public float getActualBuildVersion() {
        return themeStorage.getFloat(ACTUAL_BUILD_VERSION_FLOAT, 0f);
    }

    public String getDefaultLanguage() {
        // Returns null, not an empty string, when unset.
        return themeStorage.getString(DEFAULT_LANGUAGE, null);
    }

    public void setDefaultLanguage(String language) {
        // Overwrites the value that storeUiGraph wrote, until the next storeUiGraph call replaces
        // it again.
        themeStorage.put(DEFAULT_LANGUAGE, language);
    }

    public boolean isDisplayWelcomeMessage() {
        // Defaults to false, unlike the section flags.
        return themeStorage.getBoolean(DISPLAY_WELCOME_MESSAGE, false);
    }

    public String getAllGoEndpoint() {
        return themeStorage.getString(ALLGO_ENDPOINT, null);
    }

    public String getRewardStore() {
        return themeStorage.getString(REWARD_STORE, null);
    }

    public int getMaxQuizAttempts() {
        // Falls back to 2 attempts when no value was ever stored.
        return themeStorage.getInt(MAX_QUIZ_ATTEMPTS, 2);
    }

    public String getGoldTrophyImageURL() {
        return themeStorage.getString(GOLD_TROPHY_IMAGE_URL, null);
    }

    public String getSilverTrophyImageURL() {
        return themeStorage.getString(SILVER_TROPHY_IMAGE_URL, null);
    }

    public String getBronzeTrophyImageURL() {
        return themeStorage.getString(BRONZE_TROPHY_IMAGE_URL, null);
    }

    public int getAvailabilityMaxPeriods() {
        // Returns 0 when no UIGraph has been stored.
        return themeStorage.getInt(AVAILABILITY_MAX_PERIODS, 0);
    }

    /**
     * With nothing stored, "".split(";") yields one empty string, so the list holds [""] rather
     * than being empty. Trailing empty pieces are dropped, e.g. "a;b;" gives [a, b]. The list from
     * Arrays.asList is fixed-size, so add and remove throw.
     */
    public List<String> getFilterKeysList() {
        String keysString = themeStorage.getString(PRODUCT_FILTER_KEYS, "");
        return Arrays.asList(keysString.split(";"));
    }

    /**
     * Always returns a new object. Each color argument is null when its key is unset, and the
     * fourth argument is always null.
     */
    @Nullable
    public AvailabilityColors getAvailabilityColors() {
        return new AvailabilityColors(themeStorage.getString(AVAILABLE_COLOR, null),
                themeStorage.getString(PARTIALLY_AVAILABLE_COLOR, null),
                themeStorage.getString(UNAVAILABLE_COLOR, null),
                null);
    }

    /**
     * Returns the color at the same index as the matching key. For example, keys "new;sale" and
     * colors "#FF0000;#00FF00" give #00FF00 for "sale". Unknown ids, and keys with no color at
     * their index, give Color.GRAY. filterId must be non-null, because equals is called on it.
     */
    @ColorInt
    public int getFilterColorById(String filterId) {
        String[] keys = themeStorage.getString(PRODUCT_FILTER_KEYS, "").split(";");
        String[] colors = themeStorage.getString(PRODUCT_FILTER_COLORS, "").split(";");

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // The length check covers a key list that is longer than the color list. The first
            // matching key wins, so a duplicate key's later color is never used.
            if (filterId.equals(key) && colors.length > i) {
                return Color.parseColor(colors[i]);
            }
        }
        return Color.GRAY;
    }

    public void clearThemeStorage() {
        // Clears only the Tray module. Afterwards, every getter returns its default and
        // isThemeInitialized returns false.
        themeStorage.clear();
    }

    /**
     * DrawableCompat.wrap lets setTint work on platform versions without native tinting. The
     * wrapper must be set back, because the tint is applied to the wrapper. The view must already
     * have a background.
     */
    public void tintViewBackground(View view, int color) {
        Drawable background = view.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(background);
        DrawableCompat.setTint(wrappedDrawable, color);
        view.setBackground(wrappedDrawable);
    }

    /**
     * Copies only the colors, the icon paths and the first six section flags, reading each with
     * the same default its getter uses. Keys that are not copied stay unset, so their getters
     * return defaults.
     */
    private void themeStorageDataMigration() {
        themeStorage.put(PRIMARY_COLOR, oldThemeStorage.getString(PRIMARY_COLOR, ""));
        themeStorage.put(SECONDARY_COLOR, oldThemeStorage.getString(SECONDARY_COLOR, ""));
        themeStorage.put(TERTIARY_COLOR, oldThemeStorage.getString(TERTIARY_COLOR, ""));

        themeStorage.put(BACKGROUND_COLOR, oldThemeStorage.getString(BACKGROUND_COLOR, ""));
        themeStorage.put(MENU_BACKGROUND_COLOR, oldThemeStorage.getString(MENU_BACKGROUND_COLOR, ""));

        themeStorage.put(NAVIGATION_TEXT_COLOR, oldThemeStorage.getString(NAVIGATION_TEXT_COLOR, ""));
        themeStorage.put(SECONDARY_TEXT_COLOR, oldThemeStorage.getString(SECONDARY_TEXT_COLOR, ""));
        themeStorage.put(TEXT_COLOR, oldThemeStorage.getString(TEXT_COLOR, ""));
        themeStorage.put(MENU_TEXT_COLOR, oldThemeStorage.getString(MENU_TEXT_COLOR, ""));

        themeStorage.put(MENU_ICON_COLOR, oldThemeStorage.getString(MENU_ICON_COLOR, ""));
        themeStorage.put(BUTTON_COLOR, oldThemeStorage.getString(BUTTON_COLOR, ""));

        themeStorage.put(HERO_ICON, oldThemeStorage.getString(HERO_ICON, ""));
        themeStorage.put(FOOTER_ICON, oldThemeStorage.getString(FOOTER_ICON, ""));

        themeStorage.put(CONTENT_ENABLED, oldThemeStorage.getBoolean(CONTENT_ENABLED, true));
        themeStorage.put(MY_REP_ENABLED, oldThemeStorage.getBoolean(MY_REP_ENABLED, true));
        themeStorage.put(PERFORMANCE_ENABLED, oldThemeStorage.getBoolean(PERFORMANCE_ENABLED, true));
        themeStorage.put(PLANORAMA_ENABLED, oldThemeStorage.getBoolean(PLANORAMA_ENABLED, true));
        themeStorage.put(PRODUCTS_ENABLED, oldThemeStorage.getBoolean(PRODUCTS_ENABLED, true));
        themeStorage.put(ORDER_ENABLED, oldThemeStorage.getBoolean(ORDER_ENABLED, true));

        // The theme counts as initialized after migration even though the later settings, such as
        // build versions and the language, were not carried over.
        themeStorage.put(INITIALIZED, true);

        // Remove old theme data
        oldThemeStorage.edit().clear().apply();
    }

    /**
     * INSTANCE is created when getInstance first touches this class, not when ThemeManager is
     * loaded.
     */
    private static class Holder {
        static final ThemeManager INSTANCE = new ThemeManager();
    }

    /**
     * Tray module at version 1. onCreate and onUpgrade are empty, so changing VERSION carries no
     * data forward. Both getString overloads pass their result through Util.trimQuotes, so every
     * string and color getter in ThemeManager sees the processed value.
     */
    private static class ThemeModulePreferences extends TrayModulePreferences {

        public static final int VERSION = 1;

        public ThemeModulePreferences(Context context, String module) {
            super(context, module, VERSION);
        }

        @Override
        protected void onCreate(int initialVersion) {
            // Nothing
        }

        @Override
        protected void onUpgrade(int oldVersion, int newVersion) {
            // Nothing
        }

        @Override
        public String getString(@NonNull final String key) throws ItemNotFoundException {
            // When the key is absent, super.getString throws ItemNotFoundException, which passes
            // through to the caller.
            return Util.trimQuotes(super.getString(key));
        }

        @Nullable
        @Override
        public String getString(@NonNull final String key, final String defValue) {
            // When the key is missing, defValue is passed through Util.trimQuotes too, so getters
            // that use a null default hand null to it.
            return Util.trimQuotes(super.getString(key, defValue));
        }
    }
}
