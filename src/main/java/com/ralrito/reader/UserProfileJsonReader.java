/*
 * Parses a JSON response whose top-level "data" array holds records, each tagged by the type
 * inside its "attributes" object. The parsed records fill a retailer, contact profile, order type
 * settings, team member, UI settings and a list of languages. readResponse finds "data" and
 * readData walks the array. For each record, readDataItem hands every field to a per-type reader
 * that sets one property for each known key and skips the rest. Results build up in instance
 * fields, so getUserProfileResponse reflects the data only after readResponse has run. Several
 * records of a single-object type merge into one object, with later values overwriting earlier
 * ones.
 */
package com.ralrito.reader;

import android.util.JsonReader;
import android.util.JsonToken;

import com.ralrito.api.response.Attributes;
import com.ralrito.data.Language;
import com.ralrito.data.OrderTypeSettings;
import com.ralrito.data.Profile;
import com.ralrito.data.QuizLevel;
import com.ralrito.data.Retailer;
import com.ralrito.data.TeamMember;
import com.ralrito.data.UIGraph;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds parse state between readResponse and getUserProfileResponse, so one instance describes one
 * parsed response; reading a second response into the same instance would merge into the existing
 * objects and append to the existing language list.
 */
public class UserProfileJsonReader extends BaseJsonReader {

    /**
     * Each of these is created on the first field of a matching record and stays null if the
     * response has no record of that type.
     */
    private Retailer retailer = null;
    private Profile profile = null;
    private OrderTypeSettings orderTypeSettings = null;
    private TeamMember teamMember = null;
    /**
     * Shared by two record types, CP_AppMarketSettings__c and Market_Settings__c, which set
     * different properties of this one object, so their order in the array does not matter.
     */
    private UIGraph uiGraph;
    /**
     * Starts empty rather than null, so callers get an empty list when no List_of_Value__c record
     * appears; entries keep the order of their records in the array.
     */
    private List<Language> languages = new ArrayList<Language>();

    /**
     * Wraps the current field values at call time; the languages list itself is handed over, so
     * the wrapper and this reader share it.
     */
    public UserProfileResponse getUserProfileResponse() {
        return new UserProfileResponse(languages, profile, retailer, orderTypeSettings, teamMember, uiGraph);
    }

    /**
     * Read-only holder for the parsed result; the fields are final but the objects they refer to
     * can still be changed through their own setters.
     */
    public static class UserProfileResponse {
        private final List<Language> languages;
        private final Profile profile;
        private final OrderTypeSettings orderTypeSettings;
        private final Retailer retailer;
        private final TeamMember teamMember;
        private final UIGraph uiGraph;

        /**
         * Note the parameter order puts retailer before orderTypeSettings, unlike the field order;
         * getUserProfileResponse passes them in this parameter order.
         */
        public UserProfileResponse(List<Language> languages, Profile profile, Retailer retailer,
                                   OrderTypeSettings orderTypeSettings, TeamMember teamMember, UIGraph uiGraph) {
            this.languages = languages;
            this.profile = profile;
            this.orderTypeSettings = orderTypeSettings;
            this.retailer = retailer;
            this.teamMember = teamMember;
            this.uiGraph = uiGraph;
        }

        public List<Language> getLanguages() {
            return languages;
        }

        public Profile getProfile() {
            return profile;
        }

        public Retailer getRetailer() {
            return retailer;
        }

        public OrderTypeSettings getOrderTypeSettings() {
            return orderTypeSettings;
        }

        public TeamMember getTeamMember() {
            return teamMember;
        }

        public UIGraph getUiGraph() {
            return uiGraph;
        }
    }

    /**
     * Expects a JSON object at the top level; every key other than "data" is skipped whole, nested
     * content included, and a repeated "data" key is read again, adding to the same state.
     */
    @Override
    protected void readResponse(JsonReader reader) throws IOException {

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                readData(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * The "data" value must be an array; beginArray throws IllegalStateException for anything
     * else, including a JSON null.
     */
    private void readData(JsonReader reader) throws IOException {

        reader.beginArray();
        while (reader.hasNext()) {
            readDataItem(reader);
        }
        reader.endArray();
    }

    /**
     * Reads one record object. Its "attributes" key must come before its other keys, since routing
     * depends on attr. For example, in {"attributes":{"type":"Contact"},"FirstName":"Ann"} the
     * type is known when FirstName arrives, and the name goes to readProfile; with the keys
     * reversed, FirstName would be skipped.
     */
    private void readDataItem(JsonReader reader) throws IOException {
        // Reset for every record, so one record's type never decides how the next record's fields
        // are routed.
        Attributes attr = null;
        // Local rather than a field, so each List_of_Value__c record produces its own Language,
        // unlike the single-object types that merge.
        Language language = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("attributes")) {
                attr = readAttributes(reader);
            } else if (attr != null && attr.getType().equals("User")) {
                if (retailer == null) {
                    retailer = new Retailer();
                }
                readRetailer(name, reader, retailer);
            } else if (attr != null && attr.getType().equals("Contact")) {
                if (profile == null) {
                    profile = new Profile();
                }
                readProfile(name, reader, profile);
            } else if (attr != null && attr.getType().equals("Order_Type_Settings__c")) {
                if (orderTypeSettings == null) {
                    orderTypeSettings = new OrderTypeSettings();
                }
                readOrderSettings(name, reader, orderTypeSettings);
            } else if (attr != null && attr.getType().equals("success__Team_Member__c")) {
                if (teamMember == null) {
                    teamMember = new TeamMember();
                }
                readTeamMember(name, reader, teamMember);
            } else if (attr != null && attr.getType().equals("List_of_Value__c")) {
                // The Language joins the list when its first data field arrives, so a record
                // carrying only attributes adds no entry.
                if (language == null) {
                    language = new Language();
                    languages.add(language);
                }
                readLanguage(name, reader, language);
            } else if (attr != null && attr.getType().equals("CP_AppMarketSettings__c")) {
                if (uiGraph == null) {
                    uiGraph = new UIGraph();
                }

                readMarketSettings(name, reader, uiGraph);
            } else if (attr != null && attr.getType().equals("Market_Settings__c")) {
                // Same lazy creation as in the branch above, written as a conditional expression.
                uiGraph = uiGraph == null ? new UIGraph() : uiGraph;
                readOtherMarketSettings(name, reader, uiGraph);

            } else {
                // skipValue consumes a whole value, objects and arrays included, which keeps the
                // reader positioned on the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Called with the reader just past a field name; every branch here and in the other per-type
     * readers must consume exactly one value, or the caller's next nextName call would fail. A
     * JSON null under a key read with nextString, nextInt or nextBoolean makes that call throw and
     * stops the parse.
     */
    private void readRetailer(String name, JsonReader reader, Retailer retailer)
            throws IOException {
        if (name.equals("ContactId")) {
            retailer.setContactId(reader.nextString());
        } else if (name.equals("Retailer_Name__c")) {
            retailer.setName(reader.nextString());
        } else if (name.equals("Retailer_Email__c")) {
            retailer.setEmail(reader.nextString());
        } else if (name.equals("Retailer_Role__c")) {
            retailer.setRole(reader.nextString());
        } else if (name.equals("success__Experience__c")) {
            // nextInt also accepts a numeric string such as "120" but throws NumberFormatException
            // for a fractional value such as 12.5.
            retailer.setPoints(reader.nextInt());
        } else if (name.equals("Level_Name__c")) {
            retailer.setLevelName(reader.nextString());
        } else if (name.equals("Next_Level_Name__c")) {
            retailer.setNextLevelName(reader.nextString());
        } else if (name.equals("Next_Level_Threshold__c")) {
            retailer.setNextLevelThreshold(reader.nextInt());
        } else if (name.equals("IsRewardsAvailable__c")) {
            retailer.setRewardsAvailable(reader.nextBoolean());
        } else if (name.equals("IsActive")) {
            retailer.setActive(reader.nextBoolean());
        } else if (name.equals("Id")) {
            retailer.setId(reader.nextString());
        } else if (name.equals("AllGo_PIN__c")) {
            retailer.setAllGoPin(reader.nextString());
        } else {
            reader.skipValue();
        }
    }

    /**
     * Dates and ids are kept as the raw strings from the response. Increment_Quantity__c is read
     * with nextString, which also accepts a JSON number and returns its text, for example "6" for
     * 6.
     */
    private void readOrderSettings(String name, JsonReader reader, OrderTypeSettings orderTypeSettings)
            throws IOException {
        if (name.equals("LastModifiedDate")) {
            orderTypeSettings.setLastModifiedDate(reader.nextString());
        } else if (name.equals("Has_Template_For_Confirmation__c")) {
            orderTypeSettings.setHasTemplateForConfirmation(reader.nextBoolean());
        } else if (name.equals("FREE_EX_CAR_Show_Select_Contract_column__c")) {
            orderTypeSettings.setFreeExCarShowSelectContract(reader.nextBoolean());
        } else if (name.equals("Market_Code__c")) {
            orderTypeSettings.setMarketCode(reader.nextString());
        } else if (name.equals("Increment_Quantity__c")) {
            orderTypeSettings.setIncrementQuantity(reader.nextString());
        } else if (name.equals("isHidePacksColumnChecked__c")) {
            orderTypeSettings.setHidePacksColumnChecked(reader.nextBoolean());
        } else if (name.equals("Name")) {
            orderTypeSettings.setName(reader.nextString());
        } else if (name.equals("Order_Merging__c")) {
            orderTypeSettings.setOrderMerging(reader.nextBoolean());
        } else if (name.equals("CreatedById")) {
            orderTypeSettings.setCreatedById(reader.nextString());
        } else if (name.equals("IsSignWithMultipleOrdersAllowed__c")) {
            orderTypeSettings.setSignWithMultipleOrdersAllowed(reader.nextBoolean());
        } else if (name.equals("Order_Type__c")) {
            orderTypeSettings.setOrderType(reader.nextString());
        } else if (name.equals("IsAutoRepair__c")) {
            orderTypeSettings.setAutoRepair(reader.nextBoolean());
        } else if (name.equals("IsDeleted")) {
            orderTypeSettings.setDeleted(reader.nextBoolean());
        } else if (name.equals("IsQuantitiesEnteredInOuter__c")) {
            orderTypeSettings.setQuantitiesEnteredInOuter(reader.nextBoolean());
        } else if (name.equals("Customer_Signature_Required__c")) {
            orderTypeSettings.setCustomerSignatureRequired(reader.nextBoolean());
        } else if (name.equals("Show_Recommended_Order_Quantity__c")) {
            orderTypeSettings.setShowRecommendedOrderQuantity(reader.nextBoolean());
        } else if (name.equals("SetupOwnerId")) {
            orderTypeSettings.setSetupOwnerId(reader.nextString());
        } else if (name.equals("SystemModstamp")) {
            orderTypeSettings.setSystemModStamp(reader.nextString());
        } else if (name.equals("Rep_Signature_Required__c")) {
            orderTypeSettings.setRepSignatureRequired(reader.nextBoolean());
        } else if (name.equals("Show_Pack_To_Outers_Column__c")) {
            orderTypeSettings.setShowPackToOutersColumn(reader.nextBoolean());
        } else if (name.equals("CreatedDate")) {
            orderTypeSettings.setCreatedDate(reader.nextString());
        } else if (name.equals("Id")) {
            orderTypeSettings.setId(reader.nextString());
        } else if (name.equals("LastModifiedById")) {
            orderTypeSettings.setLastModifiedById(reader.nextString());
        } else if (name.equals("Active__c")) {
            orderTypeSettings.setActive(reader.nextBoolean());
        } else {
            reader.skipValue();
        }
    }

    /**
     * Fills the contact profile. Current_Level__r and Next_Level__r are nested objects, and each
     * is parsed by readLevel.
     */
    private void readProfile(String name, JsonReader reader, Profile profile)
            throws IOException {
        if (name.equals("FirstName")) {
            profile.setFirstName(reader.nextString());
        } else if (name.equals("LastName")) {
            profile.setLastName(reader.nextString());
        } else if (name.equals("Email")) {
            profile.setEmailAddress(reader.nextString());
        } else if (name.equals("MobilePhone")) {
            profile.setPhoneNumber(reader.nextString());
        } else if (name.equals("AllGo_PIN__c")) {
            profile.setAllGoPin(reader.nextString());
        } else if (name.equals("Market_ID__c")) {
            profile.setStoreId(reader.nextString());
        } else if (name.equals("Role__c")) {
            profile.setRole(reader.nextString());
        } else if (name.equals("Communication_Preference__c")) {
            profile.setCommunicationPreference(reader.nextString());
        } else if (name.equals("Active__c")) {
            profile.setActive(reader.nextBoolean());
        } else if (name.equals("Market__c")) {
            profile.setRegion(reader.nextString());
        } else if (name.equals("LanguageISOCode__c")) {
            profile.setLanguage(reader.nextString());
        } else if (name.equals("Id")) {
            profile.setId(reader.nextString());
        } else if (name.equals("Level_Set_Points_Balance__c")) {
            profile.setLevelPointsBalance(reader.nextInt());
        } else if (name.equals("Points_Balance__c")) {
            profile.setPointsBalance(reader.nextInt());
        } else if (name.equals("Rank__c")) {
            profile.setRank(reader.nextInt());
        } else if (name.equals("Rank_Change__c")) {
            // This is the only key in this reader that tolerates null: a null rank change leaves
            // the profile's existing value untouched instead of throwing.
            if (reader.peek() != JsonToken.NULL) {
                profile.setRankChange(reader.nextInt());
            } else {
                reader.skipValue();
            }
        } else if (name.equals("Rank_Group__c")) {
            profile.setRankGroup(reader.nextString());
        } else if (name.equals("Total_Contestants__c")) {
            profile.setTotalContestants(reader.nextInt());
        } else if (name.equals("Current_Level__r")) {
            // readLevel may return null, so the current or next level can end up unset even when
            // the key is present; a JSON null here throws from beginObject inside readLevel.
            profile.setCurrentLevel(readLevel(reader));
        } else if (name.equals("Next_Level__r")) {
            profile.setNextLevel(readLevel(reader));
        } else {
            reader.skipValue();
        }
    }

    /**
     * Parses a nested level object with its own attributes. Fields are read only after attributes
     * of type Level__c have been seen, and quizLevel is created on the first such field. The
     * method returns null when the type differs or no field follows the attributes. For example,
     * {"attributes":{"type":"Level__c"},"Name":"Gold","Point_Threshold__c":500} yields a level
     * named Gold with threshold 500.
     */
    private QuizLevel readLevel(JsonReader reader) throws IOException {
        Attributes attr = null;
        QuizLevel quizLevel = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("attributes")) {
                attr = readAttributes(reader);
            } else if (attr != null && attr.getType().equals("Level__c")) {
                if (quizLevel == null) {
                    quizLevel = new QuizLevel();
                }
                if (name.equals("Id")) {
                    quizLevel.setId(reader.nextString());
                } else if (name.equals("Name")) {
                    quizLevel.setName(reader.nextString());
                } else if (name.equals("Point_Threshold__c")) {
                    quizLevel.setPointThreshold(reader.nextInt());
                } else if (name.equals("Image_URL__c")) {
                    quizLevel.setImage(reader.nextString());
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return quizLevel;
    }

    /**
     * Reads the three team member fields it knows; every other key is skipped.
     */
    private void readTeamMember(String name, JsonReader reader, TeamMember teamMember)
            throws IOException {

        if (name.equals("Id")) {
            teamMember.setId(reader.nextString());
        } else if (name.equals("Name")) {
            teamMember.setName(reader.nextString());
        } else if (name.equals("success__Last_Score__c")) {
            teamMember.setSuccessLastScore(reader.nextInt());
        } else {
            reader.skipValue();
        }
    }

    /**
     * The Additional_Info__c value becomes the language code, while Name holds the display name.
     */
    private void readLanguage(String name, JsonReader reader, Language language)
            throws IOException {
        if (name.equals("Id")) {
            language.setId(reader.nextString());
        } else if (name.equals("Name")) {
            language.setName(reader.nextString());
        } else if (name.equals("Additional_Info__c")) {
            language.setCode(reader.nextString());
        } else {
            reader.skipValue();
        }
    }

    /**
     * Fills UI settings from a CP_AppMarketSettings__c record. The null check comes first, so none
     * of the typed reads below ever meets a JSON null: a null value leaves that setting as it was.
     * The one exception is the expiry tolerance.
     */
    private void readMarketSettings(String name, JsonReader reader, UIGraph uiGraph)
            throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();

            // missing tolerance falls back to the default of 19 days
            if (name.equals("Expiry_Tolerance_Days__c")) {
                uiGraph.setExpiryToleranceDays(19);
            }
        } else {

            // This key, Market_Code__c, Name and IsDeleted are read and discarded; reading the
            // value still advances the reader past it, just as skipValue would.
            if (name.equals("LastModifiedDate")) {
                reader.nextString();
            } else if (name.equals("IsEnableContent__c")) {
                uiGraph.setIsEnableContent(reader.nextBoolean());
            } else if (name.equals("IsEnableOrder__c")) {
                uiGraph.setIsEnableOrder(reader.nextBoolean());
            } else if (name.equals("IsEnableMyRep__c")) {
                uiGraph.setIsEnableMyRep(reader.nextBoolean());
            } else if (name.equals("IsEnablePlanorama__c")) {
                uiGraph.setIsEnablePlanorama(reader.nextBoolean());
            } else if (name.equals("IsEnablePerformance__c")) {
                uiGraph.setIsEnablePerformance(reader.nextBoolean());
            } else if (name.equals("IsEnableProducts__c")) {
                uiGraph.setIsEnableProducts(reader.nextBoolean());
            } else if (name.equals("Volume__c")) {
                uiGraph.setEnableTopSelling(reader.nextBoolean());
            } else if (name.equals("Market_Share__c")) {
                uiGraph.setEnableMarketShare(reader.nextBoolean());
            } else if (name.equals("Market_Share_Increase__c")) {
                uiGraph.setEnableMarketShareIncrease(reader.nextBoolean());
            } else if (name.equals("Availability__c")) {
                uiGraph.setEnableAvailablility(reader.nextBoolean());
            } else if (name.equals("Retail_Audit__c")) {
                uiGraph.setEnableProductsNotAvailable(reader.nextBoolean());
            } else if (name.equals("Default_LanguageISO__c")) {
                uiGraph.setDefaultLanguageISO(reader.nextString());
            } else if (name.equals("Menu_Background_Colour__c")) {
                uiGraph.setMenuBackgroundColour(reader.nextString());
            } else if (name.equals("Market_Code__c")) {
                reader.nextString();    //Market Code
            } else if (name.equals("Min_Allowed_Build_Version_Android__c")) {
                // Build versions arrive as numbers and are kept as doubles, for example 3.2; a
                // numeric string is also accepted by nextDouble.
                uiGraph.setMinAllowedBuildVersion(reader.nextDouble());
            } else if (name.equals("Actual_Build_Version_Android__c")) {
                uiGraph.setActualBuildVersion(reader.nextDouble());
            } else if (name.equals("Name")) {
                reader.nextString();
            } else if (name.equals("Secondary_Colour__c")) {
                uiGraph.setSecondaryColour(reader.nextString());
            } else if (name.equals("Menu_Text_Colour__c")) {
                uiGraph.setMenuTextColour(reader.nextString());
            } else if (name.equals("isDisplayWelcomeMessage__c")) {
                uiGraph.setDisplayWelcomeMessage(reader.nextBoolean());
            } else if (name.equals("Navigation_Text_Colour__c")) {
                uiGraph.setNavigationTextColour(reader.nextString());
            } else if (name.equals("IsDeleted")) {
                reader.nextBoolean();
            } else if (name.equals("Button_Colour__c")) {
                uiGraph.setButtonColour(reader.nextString());
            } else if (name.equals("Background_Colour__c")) {
                uiGraph.setBackgroundColour(reader.nextString());
            } else if (name.equals("Bronze_Trophy_Image_URL__c")) {
                uiGraph.setBronzeTrophyImageURL(reader.nextString());
            } else if (name.equals("Silver_Trophy_Image_URL__c")) {
                uiGraph.setSilverTrophyImageURL(reader.nextString());
            } else if (name.equals("Gold_Trophy_Image_URL__c")) {
                uiGraph.setGoldTrophyImageURL(reader.nextString());
            } else if (name.equals("Product_Available_Colour__c")) {
                uiGraph.setAvailableColour(reader.nextString());
            } else if (name.equals("Product_Unavailable_Colour__c")) {
                uiGraph.setUnavailableColour(reader.nextString());
            } else if (name.equals("Availability_Line_Graph_Colours__c")) {
                uiGraph.setAvailabilityLineGraphColours(reader.nextString());
            } else if (name.equals("Product_Filters__c")) {
                uiGraph.setProductFilters(reader.nextString());
            } else if (name.equals("Availability_Max_Periods__c")) {
                // Narrowed to float to match the setter, so very precise values lose digits.
                uiGraph.setAvailabilityMaxPeriods((float) reader.nextDouble());
            } else if (name.equals("Secondary_Text_Colour__c")) {
                uiGraph.setSecondaryTextColour(reader.nextString());
            } else if (name.equals("Navigation_Colour__c")) {
                uiGraph.setNavigationColour(reader.nextString());
            } else if (name.equals("Tertiary_Colour__c")) {
                uiGraph.setTertiaryColour(reader.nextString());
            } else if (name.equals("Icon_Colour__c")) {
                uiGraph.setIconColour(reader.nextString());
            } else if (name.equals("Footer_Icon__c")) {
                uiGraph.setFooterIcon(reader.nextString());
            } else if (name.equals("Hero_Icon__c")) {
                uiGraph.setHeroIcon(reader.nextString());
            } else if (name.equals("Reward_Store__c")) {
                uiGraph.setRewardStore(reader.nextString());
            } else if (name.equals("Allgo_Endpoint__c")) {
                uiGraph.setAllGoEndpoint(reader.nextString());
            } else if (name.equals("Max_Quiz_Attempts__c")) {
                uiGraph.setMaxQuizAttempts(reader.nextInt());
            } else if (name.equals("Product_Field_Names__c")) {
                uiGraph.setCustomProductFieldNames(reader.nextString());
            } else if (name.equals("isEnableMyProfile__c")) {
                uiGraph.setIsEnableMyProfile(reader.nextBoolean());
            } else if (name.equals("isEnableNotifications__c")) {
                uiGraph.setIsEnableNotifications(reader.nextBoolean());
            } else if (name.equals("isEnableTermsofService__c")) {
                uiGraph.setIsEnableTermsOfService(reader.nextBoolean());
            } else if (name.equals("isEnablePrivacyPolicy__c")) {
                uiGraph.setIsEnablePrivacyPolicy(reader.nextBoolean());
            } else if (name.equals("IsEnableHelpCentre__c")) {
                uiGraph.setIsEnableHelpCentre(reader.nextBoolean());
            } else if (name.equals("IsEnableAppTour__c")) {
                uiGraph.setIsEnableAppTour(reader.nextBoolean());
            } else if (name.equals("Call_Center__c")) {
                uiGraph.setCallCentrePhoneNumber(reader.nextString());
            } else if (name.equals("Expiry_Tolerance_Days__c")) {
                // A zero is treated like a missing value and becomes 19, while any other number is
                // kept: 0 gives 19 and 7 stays 7. A fractional value such as 7.5 makes nextInt
                // throw.
                int toleranceDays = reader.nextInt();
                if (toleranceDays == 0) {
                    toleranceDays = 19;
                }
                uiGraph.setExpiryToleranceDays(toleranceDays);
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * Handles Market_Settings__c records, of which only Currency__c is used; it writes into the
     * same UIGraph as readMarketSettings.
     */
    private void readOtherMarketSettings(String name, JsonReader reader, UIGraph uiGraph)
            throws IOException {

        // A null value of any key, currency included, is skipped, so the currency symbol keeps
        // whatever value it had.
        if (reader.peek() == JsonToken.NULL) {
            reader.skipValue();
        } else if (name.equals("Currency__c")) {
            uiGraph.setCurrencySymbol(reader.nextString());
        } else {
            reader.skipValue();
        }
    }
}
