/*
 * Holds one record decoded by Jackson from an API response whose keys end in "__c" or "__r". The
 * same class carries fields for accounts, reps, products, content items, survey questions, badges,
 * points, activity dates and weekly working hours, and each caller reads only the group it needs.
 * Keys that are mapped go straight to annotated fields or setters. Every other key reaches the
 * any-setter, which fills the ignored product fields and, when the key is listed in the static
 * productFieldNames, copies its text into customProductFields. The build methods pass the whole
 * record to the Outlet, MyRep and KnowledgeItem constructors.
 */
package com.ralrito.api.response;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.ralrito.data.ActivityTemplateR;
import com.ralrito.data.KnowledgeItem;
import com.ralrito.data.MyRep;
import com.ralrito.data.Outlet;
import com.ralrito.data.OutletAssignment;
import com.ralrito.util.L;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Locale;

@JsonIgnoreProperties( ignoreUnknown = true)
public class Datum {

    /**
     * Shared by every instance and used only by setCreatedDate. The pattern needs milliseconds and
     * a numeric zone offset such as +0000 after the seconds.
     */
    private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            Locale.getDefault());
    /**
     * Date-only pattern shared by setStartDate and setDueDate.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Static list that containsField checks on every any-setter call, so it must be assigned
     * before decoding starts. While it is null, no custom product fields are captured for any
     * record.
     */
    public static String[] productFieldNames;
    public static final String CUSTOMER_CATALOGUE = "Customer Catalogue";
    public static final String RETAILER_ORDER = "Retailer Order";

    /**
     * Nested object for the "attributes" key of each record.
     */
    @JsonProperty("attributes")
    private Attributes attributes;
    @JsonProperty("Id")
    private String Id;
    @JsonProperty("Name")
    private String Name;
    /**
     * The related account arrives as a nested object and Jackson decodes it straight into
     * OutletAssignment.
     */
    @JsonProperty("Account__r")
    private OutletAssignment account;
    /**
     * Jackson skips this field directly and fills it only through setCreatedDate, which turns the
     * text into a Date.
     */
    @JsonIgnore
    private Date createdDate;
    @JsonProperty("UI_Graph_JSON__c")
    private String uiGraphJson;

    @JsonProperty("User__r")
    private UserR userR;
    @JsonProperty("User__c")
    private String userC;
    @JsonProperty("Customer__r")
    private CustomerR CustomerR;
    @JsonProperty("Customer__c")
    private String CustomerC;
    /**
     * Filled only through setStartDate and setDueDate, which parse date-only text.
     */
    @JsonIgnore
    private Date startDateC;
    @JsonIgnore
    private Date dueDateC;
    @JsonProperty("Status__c")
    private String statusC;
    /**
     * One flag from Active__c, returned by isContactActive, isContentActive and isActive alike.
     */
    @JsonProperty("Active__c")
    private boolean isActive;

    @JsonProperty("Internal_Reference_Number_1__c")
    private String InternalReferenceNumber1C;
    @JsonProperty("ITG_Reference_ID__c")
    private String ITGReferenceIDC;

    /**
     * These product fields are ignored by Jackson's field binding and are set only by the switch
     * in setCustomProductFields. A key that never arrives leaves its field at 0, 0.0 or null.
     */
    @JsonIgnore
    private int packToOuterUnit;
    @JsonIgnore
    private String priceListOrderType;
    @JsonIgnore
    private String priceListItem;
    @JsonIgnore
    private double priceItem;
    @JsonIgnore
    private double recommendedRetailPrice;
    @JsonIgnore
    private String mdmProductName;
    @JsonIgnore
    private Integer orderSequence;
    @JsonIgnore
    private String productCode;
    @JsonIgnore
    private String mdmProductCode;
    @JsonIgnore
    private String productCategory;
    @JsonIgnore
    private String productBrandFamily;
    @JsonIgnore
    private String productImage;
    @JsonIgnore
    private String productAttachmentId;
    @JsonIgnore
    private int quantityIncrement;
    @JsonIgnore
    private double vatRate;
    @JsonIgnore
    private String productItem;

    /**
     * Maps each captured API key to its value as text. Hashtable rejects null values, which is why
     * the any-setter stores "-" in place of null.
     */
    private Dictionary<String, String> customProductFields = new Hashtable<String, String>();

    /**
     * Boxed, so a missing or null Points_Opportunity__c stays null rather than 0.
     */
    @JsonProperty("Points_Opportunity__c")
    private Integer pointsOpportunityC;
    @JsonProperty("Points_Scored__c")
    private int pointsScoredC;
    @JsonProperty("Activity_Template__r")
    private ActivityTemplateR activityTemplate;
    @JsonProperty("Correct_Answers__c")
    private String correctAnswer;
    @JsonProperty("Response_Options__c")
    private String responseOptions;
    @JsonProperty("Question_Type__c")
    private String questionType;
    @JsonProperty("Question__c")
    private String question;
    /**
     * Decoded through setDifficultyLevel, which carries the same key and converts the text to an
     * int.
     */
    @JsonProperty("Difficulty_Level__c")
    private int difficultyLevel;
    @JsonProperty("Survey__r")
    private SurveyR surveyR;
    @JsonProperty("Survey__c")
    private String surveyC;
    @JsonProperty("Sound_URL__c")
    private String soundUrl;
    @JsonProperty("Video_URL__c")
    private String videoUrl;
    @JsonProperty("Sort_Order__c")
    private int sortOrderC;
    @JsonProperty("Topic__r")
    private TopicR topic;
    @JsonProperty("Audience__c")
    private String audience;
    @JsonProperty("Market_Code__c")
    private String marketCode;
    @JsonProperty("Content_Attachment_ID__c")
    private String contentAttachmentId;
    @JsonProperty("Content_Attachment_URL__c")
    private String contentAttachmentUrl;
    @JsonProperty("Content_Type__c")
    private String contentType;
    @JsonProperty("Body__c")
    private String body;
    @JsonProperty("Header__c")
    private String header;
    @JsonProperty("Content_URL__c")
    private String contentUrl;
    @JsonProperty("Topic__c")
    private String topicId;
    @JsonIgnore
    private String imagePath;

    public Attributes getAttributes() {
        return attributes;
    }

    public String getId() {
        return Id;
    }

    public String getCustomerC() {
        return CustomerC;
    }

    public String getInternalReferenceNumber1C() {
        return InternalReferenceNumber1C;
    }

    public String getITGReferenceIDC() {
        return ITGReferenceIDC;
    }

    public String getName() {
        return Name;
    }

    public CustomerR getCustomerR() {
        return CustomerR;
    }

    public String getUiGraphJson() {
        return uiGraphJson;
    }

    public UserR getUserR() {
        return userR;
    }

    public String getUserC() {
        return userC;
    }

    /**
     * Passes this whole record to the Outlet constructor, which does its own reading of the
     * fields.
     */
    public Outlet buildOutletObject() {
        return new Outlet(this);
    }

    public MyRep buildMyRepObject() {
        return new MyRep(this);
    }

    /**
     * Jackson calls this for the CreatedDate key. If parsing fails, the exception is logged and
     * createdDate keeps its earlier value, which is null on a new object.
     */
    @JsonProperty("CreatedDate")
    public void setCreatedDate(String createdDate) {
        try {
            this.createdDate = DATE_TIME_FORMAT.parse(createdDate);
        } catch (ParseException e) {
            L.log(e);
        }
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    /**
     * Progress and rank numbers. These are primitive ints, so an absent or null key reads as 0.
     */
    @JsonProperty("success__Level__c")
    private int successLevel;
    @JsonProperty("success__Last_Rank__c")
    private int successLastRank;
    @JsonProperty("success__Last_Score__c")
    private int successLastScore;
    @JsonProperty("success__Experience__c")
    private int successExperience;
    @JsonProperty("Level_Name__c")
    private String levelName;
    @JsonProperty("Next_Level_Name__c")
    private String nextLevelName;
    @JsonProperty("Next_Level_Threshold__c")
    private int nextLevelThreshold;

    public int getSuccessLevel() {
        return successLevel;
    }

    public int getSuccessLastRank() {
        return successLastRank;
    }

    public int getSuccessLastScore() {
        return successLastScore;
    }

    public int getSuccessExperience() {
        return successExperience;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getNextLevelName() {
        return nextLevelName;
    }

    public int getNextLevelThreshold() {
        return nextLevelThreshold;
    }

    //Rep
    @JsonProperty("FirstName")
    private String firstName;
    @JsonProperty("LastName")
    private String lastName;
    @JsonProperty("Email")
    private String email;
    @JsonProperty("Communication_Preference__c")
    private String communicationPreference;
    @JsonProperty("Push_Notification__c")
    private String pushNotification;
    @JsonProperty("MobilePhone")
    private String mobilePhone;
    @JsonProperty("Market_ID__c")
    private String marketId;
    @JsonProperty("Role__c")
    private String role;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getMarketId() {
        return marketId;
    }

    public String getRole() {
        return role;
    }

    public String getCommunicationPreference() {
        return communicationPreference;
    }

    public String getPushNotification() {
        return pushNotification;
    }

    /**
     * Same flag as isContentActive and isActive; the name only tells callers which kind of record
     * they hold.
     */
    public boolean isContactActive() {
        return isActive;
    }

    @JsonProperty("Market__c")
    private String market;

    /**
     * Defaults to true, so a product record that lacks IsAvailableForRetailerOrder__c counts as
     * available. The any-setter replaces the default only with a real Boolean.
     */
    @JsonIgnore
    private boolean isAvailableForRetailerOrder = true;
    /**
     * Also starts true and is overwritten only by an explicit Boolean for IsCustomerCatalogue__c.
     */
    @JsonIgnore
    private boolean isCustomerCatalogue = true;

    public String getMarket() {
        return market;
    }

    /**
     * Receives every key not bound elsewhere, one call per key, in document order. Each case casts
     * to the boxed type that Jackson's untyped decoding produces: JSON 12 becomes Integer, 12.5
     * becomes Double, and true becomes Boolean. If the type is wrong, the cast throws, the catch
     * prints it and the field keeps its earlier value. For example, Price__c sent as 10 arrives as
     * Integer and leaves priceItem at 0.0. The custom-field copy below then runs whatever the
     * switch did.
     */
    @JsonAnySetter
    public void setCustomProductFields(String name, Object value) {
        try {
            switch (name) {
                case "MDM_Product_Name__c":
                    this.mdmProductName = (String) value;
                    break;
                case "Product_Code__c":
                    this.productCode = (String) value;
                    break;
                case "MDM_Product_Code__c":
                    this.mdmProductCode = (String) value;
                    break;
                case "Product_Category__c":
                    this.productCategory = (String) value;
                    break;
                case "Brand_Family_Product_Name__c":
                    this.productBrandFamily = (String) value;
                    break;
                case "Product_Image_URL__c":
                    this.productImage = (String) value;
                    break;
                case "Product_Image_Attachment_ID__c":
                    this.productAttachmentId = (String) value;
                    break;
                case "IsAvailableForRetailerOrder__c":
                    // A null value fails when unboxed. The exception is caught, so the default of
                    // true stays.
                    this.isAvailableForRetailerOrder = (Boolean) value;
                    break;
                case "Pack_To_Outer_Unit__c":
                    // Works only when the JSON number has no fractional part. A value of 6.0
                    // arrives as Double and fails the Integer cast.
                    this.packToOuterUnit = (Integer) value;
                    break;
                case "Product__c":
                    this.productItem = (String) value;
                    break;
                case "Price_List_Order_Type__c":
                    this.priceListOrderType = (String) value;
                    break;
                case "Price_List__c":
                    this.priceListItem = (String) value;
                    break;
                case "Price__c":
                    // Needs a Double, so a whole-number price written without a decimal point is
                    // not stored here.
                    this.priceItem = (Double) value;
                    break;
                case "Recommended_Retail_Price__c":
                    this.recommendedRetailPrice = (Double) value;
                    break;
                case "Quantity_Increment__c":
                    // Expects a Double and truncates it, so 2.9 gives 2 and null gives 0. An
                    // integer such as 3 arrives as Integer, fails the Double cast and leaves the
                    // value at 0.
                    this.quantityIncrement = value == null ? 0 : (int)((Double) value).doubleValue();
                    break;
                case "VAT_Rate__c":
                    this.vatRate = (Double) value;
                    break;
                case "IsCustomerCatalogue__c":
                    this.isCustomerCatalogue = (Boolean) value;
                    break;
                case "Order_Sequence__c":
                    // orderSequence is boxed, so a null value assigns null without throwing, while
                    // a decimal value fails the cast.
                    this.orderSequence = (Integer) value;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the switch threw, so the text form is kept anyway. For example, Price__c
        // with 10 is stored as "10", and any listed key with null is stored as "-".
        if (containsField(name)) {
            customProductFields.put(name, value == null ? "-" : value.toString());
        }
    }

    /**
     * Builds the JSON text on every call through Gson, such as {"Product_Code__c":"A1"}, or {}
     * when nothing was captured. Key order follows Hashtable iteration, not arrival order.
     */
    public String getCustomProductFields() {
        return new Gson().toJson(customProductFields);
    }

    /**
     * Linear scan for an exact, case-sensitive match against productFieldNames. It returns true at
     * the first hit; otherwise it falls through with false, including when the list is null.
     */
    private boolean containsField(String fieldName) {
        boolean result = false;
        if (productFieldNames != null) {
            for (String item : productFieldNames) {
                if (item.equals(fieldName)) {
                    return true;
                }
            }
        }
        return result;
    }

    public String getMdmProductName() {
        return mdmProductName;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getMdmProductCode() {
        return mdmProductCode;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public String getProductBrandFamily() {
        return productBrandFamily;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductAttachmentId() {
        return productAttachmentId;
    }

    public boolean isAvailableForRetailerOrder() {
        return isAvailableForRetailerOrder;
    }

    public int getPackToOuterUnit() {
        return packToOuterUnit;
    }

    public String getProduct() {
        return productItem;
    }

    public String getPriceList() {
        return priceListItem;
    }

    public String getPriceListOrderType() {
        return priceListOrderType;
    }

    public double getPrice() {
        return priceItem;
    }

    public double getRecommendedRetailPrice() {
        return recommendedRetailPrice;
    }

    public double getVatRate() {
        return vatRate;
    }

    public int getQuantityIncrement() {
        return quantityIncrement;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public boolean isCustomerCatalogue() {
        return isCustomerCatalogue;
    }

    public Integer getOrderSequence() {
        return orderSequence;
    }

    /**
     * Compares only identity fields: pack size, Id, Name, both product codes, category, image and
     * retail-order availability. Prices, VAT, increment and custom fields are not checked, so two
     * records that differ only in price compare as equal. otherProduct must not be null unless it
     * is this same object, because its fields are read directly.
     */
    public boolean isProductEquals(Datum otherProduct) {
        if (this == otherProduct) return true;
        if (packToOuterUnit != otherProduct.packToOuterUnit) return false;
        // Each of these checks treats two nulls as equal, and a null on only one side as a
        // mismatch.
        if (Id != null ? !Id.equals(otherProduct.Id) : otherProduct.Id != null) return false;
        if (Name != null ? !Name.equals(otherProduct.Name) : otherProduct.Name != null)
            return false;
        if (productCode != null ? !productCode.equals(otherProduct.productCode) : otherProduct.productCode != null)
            return false;
        if (mdmProductCode != null ? !mdmProductCode.equals(otherProduct.mdmProductCode) : otherProduct.mdmProductCode != null)
            return false;
        if (productCategory != null ? !productCategory.equals(otherProduct.productCategory) : otherProduct.productCategory != null)
            return false;
        if (productImage != null ? !productImage.equals(otherProduct.productImage) : otherProduct.productImage != null)
            return false;
        return isAvailableForRetailerOrder == otherProduct.isAvailableForRetailerOrder;

    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getBody() {
        return body;
    }

    public String getHeader() {
        return header;
    }

    public boolean isContentActive() {
        return isActive;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentAttachmentUrl() {
        return contentAttachmentUrl;
    }

    public String getContentAttachmentId() {
        return contentAttachmentId;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public String getAudience() {
        return audience;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    /**
     * Prefers soundUrl and falls back to videoUrl when the sound URL is null or "". If both are
     * empty, videoUrl is returned as it is, which may be null.
     */
    public String getMediaPath() {
        return !TextUtils.isEmpty(soundUrl) ? soundUrl : videoUrl;
    }

    public TopicR getTopic() {
        return topic;
    }

    /**
     * Passes this record to the KnowledgeItem constructor, as the other build methods do.
     */
    public KnowledgeItem buildKnowledgeItem() {
        return new KnowledgeItem(this);
    }

    /**
     * Achievement id and the related achievement object from the same response.
     */
    @JsonProperty("success__Achievement__c")
    private String successAchievementC;
    @JsonProperty("success__Achievement__r")
    private SuccessAchievementR successAchievementR;

    public String getSuccessAchievementC() {
        return successAchievementC;
    }

    public SuccessAchievementR getSuccessAchievementR() {
        return successAchievementR;
    }

    //Survey
    @JsonProperty("Difficulty_Level__c")
    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel == null ? 0 : (int) Double.parseDouble(difficultyLevel);
    }

    public SurveyR getSurveyR() {
        return surveyR;
    }

    public String getSurveyC() {
        return surveyC;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getResponseOptions() {
        return responseOptions;
    }

    public String getQuestionType() {
        return questionType;
    }

    public String getQuestion() {
        return question;
    }

    public int getDifficultyLevel() {
        return difficultyLevel;
    }

    /**
     * Badge data. The name and type also have setters, so code can change them after decoding.
     */
    @JsonProperty("success__Badge_Name__c")
    private String badgeName;
    @JsonProperty("success__Badge_Type__r")
    private BadgeTypeR badgeTypeR;
    @JsonProperty("success__Message__c")
    private String badgeMessage;
    /**
     * Contact id for the record, kept separate from Id.
     */
    @JsonProperty("ContactId")
    private String contactId;

    /**
     * Weekly schedule: for each day, start, end, break start and break end are kept as raw text
     * and never parsed in this class. A boolean marks the preferred days, and any missing flag
     * reads as false.
     */
    @JsonProperty("Mon_Day_Start__c")
    private String monDayStart;
    @JsonProperty("Mon_Day_End__c")
    private String monDayEnd;
    @JsonProperty("Mon_Break_Start__c")
    private String monDayBreakStart;
    @JsonProperty("Mon_Break_End__c")
    private String monDayBreakEnd;
    @JsonProperty("IsMon_Preferred_Day__c")
    private boolean isMonDayPreferred;
    @JsonProperty("Tue_Day_Start__c")
    private String tueDayStart;
    @JsonProperty("Tue_Day_End__c")
    private String tueDayEnd;
    @JsonProperty("Tue_Break_Start__c")
    private String tueDayBreakStart;
    @JsonProperty("Tue_Break_End__c")
    private String tueDayBreakEnd;
    @JsonProperty("IsTue_Preferred_Day__c")
    private boolean isTueDayPreferred;
    @JsonProperty("Wed_Day_Start__c")
    private String wedDayStart;
    @JsonProperty("Wed_Day_End__c")
    private String wedDayEnd;
    @JsonProperty("Wed_Break_Start__c")
    private String wedDayBreakStart;
    @JsonProperty("Wed_Break_End__c")
    private String wedDayBreakEnd;
    @JsonProperty("IsWed_Preferred_Day__c")
    private boolean isWedDayPreferred;
    @JsonProperty("Thu_Day_Start__c")
    private String thuDayStart;
    @JsonProperty("Thu_Day_End__c")
    private String thuDayEnd;
    @JsonProperty("Thu_Break_Start__c")
    private String thuDayBreakStart;
    @JsonProperty("Thu_Break_End__c")
    private String thuDayBreakEnd;
    @JsonProperty("IsThu_Preferred_Day__c")
    private boolean isThuDayPreferred;
    @JsonProperty("Fri_Day_Start__c")
    private String friDayStart;
    @JsonProperty("Fri_Day_End__c")
    private String friDayEnd;
    @JsonProperty("Fri_Break_Start__c")
    private String friDayBreakStart;
    @JsonProperty("Fri_Break_End__c")
    private String friDayBreakEnd;
    @JsonProperty("IsFri_Preferred_Day__c")
    private boolean isFriDayPreferred;
    @JsonProperty("Sat_Day_Start__c")
    private String satDayStart;
    @JsonProperty("Sat_Day_End__c")
    private String satDayEnd;
    @JsonProperty("Sat_Break_Start__c")
    private String satDayBreakStart;
    @JsonProperty("Sat_Break_End__c")
    private String satDayBreakEnd;
    @JsonProperty("IsSat_Preferred_Day__c")
    private boolean isSatDayPreferred;
    @JsonProperty("Sun_Day_Start__c")
    private String sunDayStart;
    @JsonProperty("Sun_Day_End__c")
    private String sunDayEnd;
    @JsonProperty("Sun_Break_Start__c")
    private String sunDayBreakStart;
    @JsonProperty("Sun_Break_End__c")
    private String sunDayBreakEnd;
    @JsonProperty("IsSun_Preferred_Day__c")
    private boolean isSunDayPreferred;

    public String getBadgeMessage() {
        return badgeMessage;
    }

    public String getBadgeName() {
        return badgeName;
    }

    public void setBadgeName(String badgeName) {
        this.badgeName = badgeName;
    }

    public BadgeTypeR getBadgeTypeR() {
        return badgeTypeR;
    }

    public void setBadgeTypeR(BadgeTypeR badgeTypeR) {
        this.badgeTypeR = badgeTypeR;
    }

    public String getContactId() {
        return contactId;
    }

    public String getMonDayStart() {
        return monDayStart;
    }

    /**
     * The schedule setters below write one field each and do no checks, so the start, end and
     * break values can be stored in any order.
     */
    public void setMonDayStart(String monDayStart) {
        this.monDayStart = monDayStart;
    }

    public String getMonDayEnd() {
        return monDayEnd;
    }

    public void setMonDayEnd(String monDayEnd) {
        this.monDayEnd = monDayEnd;
    }

    public String getMonDayBreakStart() {
        return monDayBreakStart;
    }

    public void setMonDayBreakStart(String monDayBreakStart) {
        this.monDayBreakStart = monDayBreakStart;
    }

    public String getMonDayBreakEnd() {
        return monDayBreakEnd;
    }

    public void setMonDayBreakEnd(String monDayBreakEnd) {
        this.monDayBreakEnd = monDayBreakEnd;
    }

    public boolean isMonDayPreferred() {
        return isMonDayPreferred;
    }

    public void setMonDayPreferred(boolean monDayPreferred) {
        this.isMonDayPreferred = monDayPreferred;
    }

    public String getTueDayStart() {
        return tueDayStart;
    }

    public void setTueDayStart(String tueDayStart) {
        this.tueDayStart = tueDayStart;
    }

    public String getTueDayEnd() {
        return tueDayEnd;
    }

    public void setTueDayEnd(String tueDayEnd) {
        this.tueDayEnd = tueDayEnd;
    }

    public String getTueDayBreakStart() {
        return tueDayBreakStart;
    }

    public void setTueDayBreakStart(String tueDayBreakStart) {
        this.tueDayBreakStart = tueDayBreakStart;
    }

    public String getTueDayBreakEnd() {
        return tueDayBreakEnd;
    }

    public void setTueDayBreakEnd(String tueDayBreakEnd) {
        this.tueDayBreakEnd = tueDayBreakEnd;
    }

    public boolean isTueDayPreferred() {
        return isTueDayPreferred;
    }

    public void setTueDayPreferred(boolean tueDayPreferred) {
        this.isTueDayPreferred = tueDayPreferred;
    }

    public String getWedDayStart() {
        return wedDayStart;
    }

    public void setWedDayStart(String wedDayStart) {
        this.wedDayStart = wedDayStart;
    }

    public String getWedDayEnd() {
        return wedDayEnd;
    }

    public void setWedDayEnd(String wedDayEnd) {
        this.wedDayEnd = wedDayEnd;
    }

    public String getWedDayBreakStart() {
        return wedDayBreakStart;
    }

    public void setWedDayBreakStart(String wedDayBreakStart) {
        this.wedDayBreakStart = wedDayBreakStart;
    }

    public String getWedDayBreakEnd() {
        return wedDayBreakEnd;
    }

    public void setWedDayBreakEnd(String wedDayBreakEnd) {
        this.wedDayBreakEnd = wedDayBreakEnd;
    }

    public boolean isWedDayPreferred() {
        return isWedDayPreferred;
    }

    public void setWedDayPreferred(boolean wedDayPreferred) {
        this.isWedDayPreferred = wedDayPreferred;
    }

    public String getThuDayStart() {
        return thuDayStart;
    }

    public void setThuDayStart(String thuDayStart) {
        this.thuDayStart = thuDayStart;
    }

    public String getThuDayEnd() {
        return thuDayEnd;
    }

    public void setThuDayEnd(String thuDayEnd) {
        this.thuDayEnd = thuDayEnd;
    }

    public String getThuDayBreakStart() {
        return thuDayBreakStart;
    }

    public void setThuDayBreakStart(String thuDayBreakStart) {
        this.thuDayBreakStart = thuDayBreakStart;
    }

    public String getThuDayBreakEnd() {
        return thuDayBreakEnd;
    }

    public void setThuDayBreakEnd(String thuDayBreakEnd) {
        this.thuDayBreakEnd = thuDayBreakEnd;
    }

    public boolean isThuDayPreferred() {
        return isThuDayPreferred;
    }

    public void setThuDayPreferred(boolean thuDayPreferred) {
        this.isThuDayPreferred = thuDayPreferred;
    }

    public String getFriDayStart() {
        return friDayStart;
    }

    public void setFriDayStart(String friDayStart) {
        this.friDayStart = friDayStart;
    }

    public String getFriDayEnd() {
        return friDayEnd;
    }

    public void setFriDayEnd(String friDayEnd) {
        this.friDayEnd = friDayEnd;
    }

    public String getFriDayBreakStart() {
        return friDayBreakStart;
    }

    public void setFriDayBreakStart(String friDayBreakStart) {
        this.friDayBreakStart = friDayBreakStart;
    }

    public String getFriDayBreakEnd() {
        return friDayBreakEnd;
    }

    public void setFriDayBreakEnd(String friDayBreakEnd) {
        this.friDayBreakEnd = friDayBreakEnd;
    }

    public boolean isFriDayPreferred() {
        return isFriDayPreferred;
    }

    public void setFriDayPreferred(boolean friDayPreferred) {
        this.isFriDayPreferred = friDayPreferred;
    }

    public String getSatDayStart() {
        return satDayStart;
    }

    public void setSatDayStart(String satDayStart) {
        this.satDayStart = satDayStart;
    }

    public String getSatDayEnd() {
        return satDayEnd;
    }

    public void setSatDayEnd(String satDayEnd) {
        this.satDayEnd = satDayEnd;
    }

    public String getSatDayBreakStart() {
        return satDayBreakStart;
    }

    public void setSatDayBreakStart(String satDayBreakStart) {
        this.satDayBreakStart = satDayBreakStart;
    }

    public String getSatDayBreakEnd() {
        return satDayBreakEnd;
    }

    public void setSatDayBreakEnd(String satDayBreakEnd) {
        this.satDayBreakEnd = satDayBreakEnd;
    }

    public boolean isSatDayPreferred() {
        return isSatDayPreferred;
    }

    public void setSatDayPreferred(boolean satDayPreferred) {
        this.isSatDayPreferred = satDayPreferred;
    }

    public String getSunDayStart() {
        return sunDayStart;
    }

    public void setSunDayStart(String sunDayStart) {
        this.sunDayStart = sunDayStart;
    }

    public String getSunDayEnd() {
        return sunDayEnd;
    }

    public void setSunDayEnd(String sunDayEnd) {
        this.sunDayEnd = sunDayEnd;
    }

    public String getSunDayBreakStart() {
        return sunDayBreakStart;
    }

    public void setSunDayBreakStart(String sunDayBreakStart) {
        this.sunDayBreakStart = sunDayBreakStart;
    }

    public String getSunDayBreakEnd() {
        return sunDayBreakEnd;
    }

    public void setSunDayBreakEnd(String sunDayBreakEnd) {
        this.sunDayBreakEnd = sunDayBreakEnd;
    }

    public boolean isSunDayPreferred() {
        return isSunDayPreferred;
    }

    public void setSunDayPreferred(boolean sunDayPreferred) {
        this.isSunDayPreferred = sunDayPreferred;
    }

    /**
     * Jackson calls this for Start_Date__c. A null value clears the date. DateFormat.parse reads
     * only the leading yyyy-MM-dd part, so text with a trailing time still parses, to local
     * midnight of that day. Text that does not parse is logged and leaves the earlier value.
     */
    @JsonProperty("Start_Date__c")
    public void setStartDate(String date) {
        try {
            startDateC = date == null ? null : DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            L.log(e);
        }
    }

    /**
     * Same handling as setStartDate, applied to Due_Date__c.
     */
    @JsonProperty("Due_Date__c")
    public void setDueDate(String date) {
        try {
            dueDateC = date == null ? null : DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            L.log(e);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * Returns null when Points_Opportunity__c was missing. getPointsScored returns 0 in that case,
     * since its field is a primitive int.
     */
    public Integer getPointsOpportunity() {
        return pointsOpportunityC;
    }

    public String getStatus() {
        return statusC;
    }

    public Date getDueDate() {
        return dueDateC;
    }

    public Date getStartDate() {
        return startDateC;
    }

    public ActivityTemplateR getActivityTemplate() {
        return activityTemplate;
    }

    /**
     * Returns the raw Sort_Order__c value, which is 0 when absent. Sorting is left to callers.
     */
    public int getSortOrder() {
        return sortOrderC;
    }

    public int getPointsScored() {
        return pointsScoredC;
    }

    /**
     * Returns the OutletAssignment decoded from Account__r, or null when the key was absent.
     */
    public OutletAssignment getAccount() {
        return account;
    }
}
