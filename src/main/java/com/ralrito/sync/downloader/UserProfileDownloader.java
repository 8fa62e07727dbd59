/*
 * Fetches the user's profile from the server and spreads it across local state. Profile, UI theme,
 * order settings, retailer points and team rank go into SettingsPreferences, PointsPreferences and
 * ThemeManager, while languages are merged into the Language content provider. download() sends
 * one UserProfileRequest built from the user id and last sync time, hands the response to
 * handleUserProfileResponse, then records the call through RestUtil.storeUSS when asked to or when
 * it did not succeed. handleUserProfileResponse is static and needs only a response and a Context.
 * Each section runs only when the parsed response carries it, and languages are handled last.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.api.request.UserProfileRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.data.Language;
import com.ralrito.data.OrderTypeSettings;
import com.ralrito.data.Profile;
import com.ralrito.data.QuizLevel;
import com.ralrito.data.Retailer;
import com.ralrito.data.TeamMember;
import com.ralrito.data.UIGraph;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.PointsPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.reader.UserProfileJsonReader;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Download user profile data from server.
 *
 */

public class UserProfileDownloader extends SyncDownloader<Void> {

    private static final String TAG = UserProfileDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final String mUserId;
    private final SyncResult mSyncResult;
    /**
     * Forwarded unchanged into each UserProfileRequest alongside the user id.
     */
    private final long mLastSyncTime;
    private final Context mContext;
    /**
     * When true, every download is recorded through RestUtil.storeUSS; when false, only null or
     * unsuccessful responses are.
     */
    private final boolean mIncludeToUss;

    public UserProfileDownloader(RestClient restClient, ObjectMapper objectMapper, String userId, SyncResult syncResult,
                                 long lastSyncTime, Context context, boolean includeToUss) {

        super(objectMapper);
        mRestClient = restClient;
        mUserId = userId;
        mSyncResult = syncResult;
        mLastSyncTime = lastSyncTime;
        mContext = context;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        // Taken before the request, while the end time is taken after the response has been
        // applied, so the storeUSS record spans both sending and parsing.
        long startDate = System.currentTimeMillis();
        Request request = new UserProfileRequest(1, mUserId, mLastSyncTime);
        RestResponse response = sendRequest(mRestClient, request, TAG);
        // Handle response
        handleUserProfileResponse(response, mContext);
        // With mIncludeToUss false, a response with a failed status is still recorded because
        // isSuccess() is false, while a successful one is not.
        if (mIncludeToUss || response == null || !response.isSuccess()) {
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }

        return null;
    }

    /**
     * Parses the raw response bytes with UserProfileJsonReader and applies each section that is
     * present; a null parsed result leaves all local state unchanged. The two preference objects
     * are created once and shared by every section below.
     */
    public static void handleUserProfileResponse(RestResponse response, Context context)
            throws RemoteException, OperationApplicationException, IOException {

        String respStr = response.toString();
        logResponse(response.getStatusCode(), respStr);

        UserProfileJsonReader reader = new UserProfileJsonReader();
        // The reader is fed from asBytes(); the toString() value above is used only for logging.
        reader.parse(new ByteArrayInputStream(response.asBytes()));

        UserProfileJsonReader.UserProfileResponse userProfileResponse = reader.getUserProfileResponse();

        if (userProfileResponse != null) {

            PointsPreferences pointsPreferences = new PointsPreferences(context);
            SettingsPreferences settingsPreferences = new SettingsPreferences(context);

            // Handle profile response
            Profile profile = userProfileResponse.getProfile();

            if (profile != null) {
                // The whole profile is stored first, and the contact flags and level images below
                // come from the same object.
                settingsPreferences.putProfile(profile);

                // CP contact options
                settingsPreferences.storeCpEmailOption(profile.isCpEmailEnabled());
                settingsPreferences.storeCpSmsOption(profile.isCpSmsEnabled());
                settingsPreferences.storeCpCallOption(profile.isCpCallEnabled());

                // Preload level images
                QuizLevel quizLevel = profile.getCurrentLevel();
                if (quizLevel != null) {
                    // No listener is passed, so the image load is started here but nothing waits
                    // for it or uses its result.
                    ImageLoader.getInstance().loadImage(quizLevel.getImage(), null);
                }

                quizLevel = profile.getNextLevel();
                if (quizLevel != null) {
                    ImageLoader.getInstance().loadImage(quizLevel.getImage(), null);
                }
            }

            // Handle UIGraph response
            UIGraph uiGraph = userProfileResponse.getUiGraph();

            if (uiGraph != null) {
                // The UI graph is handed to ThemeManager whole; the image loads and preference
                // writes below take individual fields from it.
                ThemeManager.getInstance().storeUiGraph(uiGraph);

                ImageLoader.getInstance().loadImage(uiGraph.getHeroIcon(), null);
                ImageLoader.getInstance().loadImage(uiGraph.getFooterIcon(), null);

                ImageLoader.getInstance().loadImage(uiGraph.getGoldTrophyImageURL(), null);
                ImageLoader.getInstance().loadImage(uiGraph.getSilverTrophyImageURL(), null);
                ImageLoader.getInstance().loadImage(uiGraph.getBronzeTrophyImageURL(), null);

                settingsPreferences.storeCurrency(uiGraph.getCurrencySymbol());

                if (!TextUtils.isEmpty(uiGraph.getCustomProductFieldNames())) {
                    // Semicolon-separated names become an array, e.g. "Size;Colour" gives ["Size",
                    // "Colour"]; a null or empty string leaves the previously stored names in
                    // place.
                    settingsPreferences.putCustomProductFieldNames(uiGraph.getCustomProductFieldNames().split(";"));
                }

                // Only a null number keeps the previously stored one; an empty string still
                // overwrites it.
                if (uiGraph.getCallCentrePhoneNumber() != null) {
                    settingsPreferences.putCallCentrePhoneNumber(uiGraph.getCallCentrePhoneNumber());
                }

                settingsPreferences.putExpiryToleranceDays(uiGraph.getExpiryToleranceDays());
            }


            // Handle ordertypesettings response
            OrderTypeSettings orderTypeSettings = userProfileResponse.getOrderTypeSettings();

            if (orderTypeSettings != null) {
                // The current modes are read before the new ones are written below; in the
                // opposite order the comparison would always match and the basket would never be
                // reset.
                boolean isOuterMode = settingsPreferences.isQuantitiesEnterInOuters();
                String incrementMode = settingsPreferences.getIncrementQuantity();

                // Clear basket on update
                if (isOuterMode != orderTypeSettings.isQuantitiesEnteredInOuter() ||
                        !incrementMode.equals(orderTypeSettings.getIncrementQuantity())) {
                    // For example, outer mode changing from false to true with the same increment
                    // value triggers a reset, while matching values leave the basket alone.
                    BasketManager.getInstance().resetBasket();
                }

                settingsPreferences.putIsQuantitiesEnterInOuters(orderTypeSettings.isQuantitiesEnteredInOuter());
                settingsPreferences.putIncrementQuantity(orderTypeSettings.getIncrementQuantity());
            }

            // Handle retailer response
            Retailer retailer = userProfileResponse.getRetailer();

            if (retailer != null) {
                // The whole retailer is stored, and its level, points and next-level fields are
                // also written one by one into PointsPreferences.
                settingsPreferences.putRetailer(retailer);
                pointsPreferences.storeLevelName(retailer.getLevelName());
                pointsPreferences.storeLevel(retailer.getLevel());
                pointsPreferences.storeLastScore(retailer.getPoints());
                pointsPreferences.storeNextLevelName(retailer.getNextLevelName());
                pointsPreferences.storeNextLevelThreshold(retailer.getNextLevelThreshold());
            }

            // Handle team member response
            TeamMember teamMember = userProfileResponse.getTeamMember();

            if (teamMember != null) {
                // Only the team member's getSuccessLastScore value is kept, and it is stored as
                // the last rank.
                pointsPreferences.storeLastRank(teamMember.getSuccessLastScore());
            }

            // Handle languages response
            handleLanguages(userProfileResponse, context);
        }
    }

    /**
     * Merges the response's languages into the Language table by id. Rows equal to their response
     * entry are left alone, differing ones are updated, ids with no row are inserted, and stored
     * ids missing from the response are not touched. All changes go in one applyBatch. Example:
     * response {en, fr} against a table holding an unchanged en and a de gives no action for en,
     * no change to de and one insert for fr.
     */
    private static void handleLanguages(UserProfileJsonReader.UserProfileResponse response, Context context)
            throws RemoteException, OperationApplicationException {

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        List<Language> languages = response.getLanguages();
        Map<String, Language> languageMap = new ArrayMap<>(languages.size());

        for (Language language : languages) {
            // Languages with an empty code are dropped before matching, so they are neither
            // inserted nor used for updates; if two entries share an id, the later one wins.
            if (!TextUtils.isEmpty(language.getCode())) {
                languageMap.put(language.getId(), language);
            }
        }

        Cursor c = null;
        ContentResolver contentResolver = context.getContentResolver();

        try {
            c = contentResolver.query(SyncContract.Language.CONTENT_URI, null, null, null, null);

            while (c.moveToNext()) {
                Language language = Tables.TableLanguage.cursorToLanguage(c);

                Language match = languageMap.get(language.getId());
                if (match != null) {
                    // Each matched id is removed, so after the cursor loop the map holds only ids
                    // that have no stored row, and these become the inserts below.
                    languageMap.remove(language.getId());
                    Uri languageUri = SyncContract.Language.CONTENT_URI.buildUpon()
                            .appendPath(language.getId()).build();

                    // Matching uses Language.equals, and an update rewrites _id, name and code
                    // together.
                    if (language.equals(match)) {
                        L.log(TAG, "No action: " + languageUri);
                    } else {
                        L.log(TAG, "Scheduling update: languageUri=" + languageUri);
                        batch.add(ContentProviderOperation.newUpdate(languageUri).withValue("_id", match
                                .getId()).withValue("name", match.getName()).withValue(
                                "code", match.getCode()).build());
                    }
                }
            }
        } finally {
            // The cursor is closed in finally, so it is released even if reading a row throws.
            closeCursor(c);
        }

        for (Language newLanguage : languageMap.values()) {
            Log.i(TAG, "Scheduling insert: language_id=" + newLanguage.getId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.Language.CONTENT_URI).withValue(
                    "_id", newLanguage.getId()).withValue("name", newLanguage.getName())
                    .withValue("code", newLanguage.getCode()).build());
        }

        boolean isChanges = !batch.isEmpty();
        if (!isChanges) {
            L.log(TAG, "Language already up-to-date.");
        } else {
            L.log(TAG, "Merge solution ready. Applying batch update");
            // Skipped when the batch is empty. Otherwise the updates and inserts are applied
            // together against the "com.ralrito.sync.provider" authority.
            contentResolver.applyBatch("com.ralrito.sync.provider", batch);
        }
    }
}
