/*
 * Holds the appearance and feature configuration that Jackson builds from a JSON object: colour,
 * icon and menu text strings, trophy image addresses, feature and menu flags, two build-version
 * numbers and a few numeric limits. Most fields take their value from the key named in their
 * @JsonProperty annotation, and the rest are matched through their public setter names. Values are
 * stored exactly as received, with no parsing or checks. The plain getters and setters let other
 * code read any field, or replace it after deserialization. Keys in the JSON that nothing here
 * matches are dropped rather than treated as an error.
 */
package com.ralrito.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Without ignoreUnknown, any extra key in the incoming JSON would make Jackson throw during
 * deserialization; with it, such keys are skipped and the known fields still fill.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UIGraph {
    /**
     * Each colour field keeps the raw string from the JSON; nothing here checks or converts its
     * format, so a malformed value only shows up where a caller parses it, and a missing key
     * leaves the field null.
     */
    @JsonProperty("Tertiary_Colour__c")
    private String tertiaryColour;
    @JsonProperty("Background_Colour__c")
    private String backgroundColour;
    /**
     * Icon fields are likewise raw strings, null when their key is absent.
     */
    @JsonProperty("Footer_Icon__c")
    private String footerIcon;
    @JsonProperty("Hero_Icon__c")
    private String heroIcon;
    @JsonProperty("Button_Colour__c")
    private String buttonColour;
    @JsonProperty("Icon_Colour__c")
    private String iconColour;
    @JsonProperty("Menu_Icon__c")
    private String menuIcon;
    @JsonProperty("Menu_Text__c")
    private String menuText;
    @JsonProperty("Secondary_Text__c")
    private String secondaryText;
    @JsonProperty("Secondary_Text_Colour__c")
    private String secondaryTextColour;
    @JsonProperty("Table_Cell_Lines__c")
    private String tableCellLines;
    @JsonProperty("Navigation_Text__c")
    private String navigationText;
    @JsonProperty("Navigation_Text_Colour__c")
    private String navigationTextColour;
    @JsonProperty("Menu_Text_Colour__c")
    private String menuTextColour;
    @JsonProperty("Secondary_Colour__c")
    private String secondaryColour;
    @JsonProperty("Menu_Background_Colour__c")
    private String menuBackgroundColour;
    @JsonProperty("Navigation_Colour__c")
    private String navigationColour;
    @JsonProperty("Text_Colour__c")
    private String textColour;


    /**
     * Both build numbers are primitive doubles, so a response without these keys leaves them at
     * 0.0 rather than null, and a caller cannot tell an absent value from a real zero.
     */
    @JsonProperty("Actual_Build_Version_Android")
    private double actualBuildVersion;
    @JsonProperty("Min_Allowed_Build_Version_Android")
    private double minAllowedBuildVersion;

    /**
     * Trophy image addresses are stored as given, null when the key is missing.
     */
    @JsonProperty("Bronze_Trophy_Image_URL__c")
    private String bronzeTrophyImageURL;
    @JsonProperty("Silver_Trophy_Image_URL__c")
    private String silverTrophyImageURL;
    @JsonProperty("Gold_Trophy_Image_URL__c")
    private String goldTrophyImageURL;
    /**
     * Here and on several flags below, the JSON key differs from the field name (for example
     * Volume__c fills isEnableTopSelling); renaming the field keeps the mapping, but editing the
     * annotation string changes which key is read.
     */
    @JsonProperty("Call_Center__c")
    private String callCentrePhoneNumber;
    @JsonProperty("Currency__c")
    private String currencySymbol;
    /**
     * Feature flags are primitive booleans, so a key absent from the JSON leaves its flag false
     * and the feature counts as off unless the JSON sends true.
     */
    @JsonProperty("Volume__c")
    private boolean isEnableTopSelling;
    @JsonProperty("Market_Share__c")
    private boolean isEnableMarketShare;
    @JsonProperty("Market_Share_Increase__c")
    private boolean isEnableMarketShareIncrease;
    @JsonProperty("Availability__c")
    private boolean isEnableAvailablility;
    @JsonProperty("IsEnableProducts__c")
    private boolean isEnableProducts;
    @JsonProperty("IsEnablePerformance__c")
    private boolean isEnablePerformance;
    @JsonProperty("IsEnableOrder__c")
    private boolean isEnableOrder;
    @JsonProperty("IsEnablePlanorama__c")
    private boolean isEnablePlanorama;

    // for product's availability 
    @JsonProperty("Product_Available_Colour__c")
    private String availableColour;
    @JsonProperty("Product_Unavailable_Colour__c")
    private String unavailableColour;
    @JsonProperty("")
    private String partiallyAvailableColor;

    // for performance details
    @JsonProperty("Availability_Max_Periods__c")
    private float availabilityMaxPeriods;
    /**
     * Kept as one unsplit string, as is the product filter text below; any division into separate
     * colours or filters is left to the caller.
     */
    @JsonProperty("Availability_Line_Graph_Colours__c")
    private String availabilityLineGraphColours;
    @JsonProperty("Product_Filters__c")
    private String productFilters;

    /**
     * This key and several menu keys below begin with a lower-case i; Jackson matches key names
     * case-sensitively by default, so each spelling must match the incoming JSON exactly.
     */
    @JsonProperty("isDisplayWelcomeMessage__c")
    private boolean isDisplayWelcomeMessage;

    /**
     * These unannotated fields are filled only through their public setters, whose bean names give
     * the expected keys, so setDefaultLanguageISO reads a key named defaultLanguageISO and
     * setRewardStore reads rewardStore.
     */
    private String defaultLanguageISO;
    private String allGoEndpoint;
    private String customProductFieldNames;
    /**
     * The only boxed number in the class: it stays null until a value is set, so callers must
     * null-check getMaxQuizAttempts before unboxing it to int.
     */
    private Integer maxQuizAttempts;
    /**
     * Primitive int, so an absent value reads as 0 days.
     */
    private int expiryToleranceDays;
    /**
     * Filled from Retail_Audit__c; the key and the field name share no words, so search by the key
     * when tracing where this flag comes from.
     */
    @JsonProperty("Retail_Audit__c")
    private boolean isEnableProductsNotAvailable;
    private String rewardStore;
    //The flags used on the menu items
    @JsonProperty("IsEnableMyRep__c")
    private boolean isEnableMyRep;
    @JsonProperty("IsEnableContent__c")
    private boolean isEnableContent;
    @JsonProperty("isEnableMyProfile__c")
    private boolean isEnableMyProfile;
    @JsonProperty("isEnableNotifications__c")
    private boolean isEnableNotifications;
    @JsonProperty("isEnableTermsofService__c")
    private boolean isEnableTermsOfService;
    @JsonProperty("isEnablePrivacyPolicy__c")
    private boolean isEnablePrivacyPolicy;
    @JsonProperty("IsEnableHelpCentre__c")
    private boolean isEnableHelpCentre;
    @JsonProperty("IsEnableAppTour__c")
    private boolean isEnableAppTour;

    /**
     * Each accessor below reads or replaces a single field with no validation; a setter call
     * overrides whatever Jackson stored.
     */
    public String getAvailableColour() {
        return availableColour;
    }

    public void setAvailableColour(String availableColour) {
        this.availableColour = availableColour;
    }

    public String getUnavailableColour() {
        return unavailableColour;
    }

    public void setUnavailableColour(String unavailableColour) {
        this.unavailableColour = unavailableColour;
    }

    public String getPartiallyAvailableColor() {
        return partiallyAvailableColor;
    }

    public void setPartiallyAvailableColor(String partiallyAvailableColor) {
        this.partiallyAvailableColor = partiallyAvailableColor;
    }

    public String getBronzeTrophyImageURL() {
        return bronzeTrophyImageURL;
    }

    public void setBronzeTrophyImageURL(String bronzeTrophyImageURL) {
        this.bronzeTrophyImageURL = bronzeTrophyImageURL;
    }

    public String getSilverTrophyImageURL() {
        return silverTrophyImageURL;
    }

    public void setSilverTrophyImageURL(String silverTrophyImageURL) {
        this.silverTrophyImageURL = silverTrophyImageURL;
    }

    public String getGoldTrophyImageURL() {
        return goldTrophyImageURL;
    }

    public void setGoldTrophyImageURL(String goldTrophyImageURL) {
        this.goldTrophyImageURL = goldTrophyImageURL;
    }

    /**
     * Returns 0.0 when the JSON gave no value for the period limit.
     */
    public float getAvailabilityMaxPeriods() {
        return availabilityMaxPeriods;
    }

    public void setAvailabilityMaxPeriods(float availabilityMaxPeriods) {
        this.availabilityMaxPeriods = availabilityMaxPeriods;
    }

    public String getAvailabilityLineGraphColours() {
        return availabilityLineGraphColours;
    }

    public void setAvailabilityLineGraphColours(String availabilityLineGraphColours) {
        this.availabilityLineGraphColours = availabilityLineGraphColours;
    }

    /**
     * Returns the whole filter string unsplit; null if Product_Filters__c was absent.
     */
    public String getProductFilters() {
        return productFilters;
    }

    public void setProductFilters(String productFilters) {
        this.productFilters = productFilters;
    }

    public String getBackgroundColour() {
        return backgroundColour;
    }

    public String getButtonColour() {
        return buttonColour;
    }

    public String getFooterIcon() {
        return footerIcon;
    }

    public String getHeroIcon() {
        return heroIcon;
    }

    public String getIconColour() {
        return iconColour;
    }

    /**
     * Returns false when IsEnableContent__c was missing from the JSON.
     */
    public boolean getIsEnableContent() {
        return isEnableContent;
    }

    public boolean getIsEnableMyRep() {
        return isEnableMyRep;
    }

    public boolean getIsEnableOrder() {
        return isEnableOrder;
    }

    public boolean getIsEnablePerformance() {
        return isEnablePerformance;
    }

    public boolean getIsEnablePlanorama() {
        return isEnablePlanorama;
    }

    public boolean getIsEnableProducts() {
        return isEnableProducts;
    }

    public boolean getIsEnableMyProfile() {
        return isEnableMyProfile;
    }

    public boolean getIsEnableNotifications() {
        return isEnableNotifications;
    }

    public boolean getIsEnableTermsOfService() {
        return isEnableTermsOfService;
    }

    public boolean getIsEnablePrivacyPolicy() {
        return isEnablePrivacyPolicy;
    }

    public boolean getIsEnableHelpCentre() {
        return isEnableHelpCentre;
    }

    public boolean getIsEnableAppTour() {
        return isEnableAppTour;
    }


    /**
     * Returns the value read from Volume__c, false if absent.
     */
    public boolean isEnableTopSelling() {
        return isEnableTopSelling;
    }

    public boolean isEnableMarketShare() {
        return isEnableMarketShare;
    }

    public boolean isEnableMarketShareIncrease() {
        return isEnableMarketShareIncrease;
    }

    /**
     * Returns the value read from Availability__c, false if absent.
     */
    public boolean isEnableAvailablility() {
        return isEnableAvailablility;
    }

    /**
     * Returns the value read from Retail_Audit__c, false if absent.
     */
    public boolean isEnableProductsNotAvailable() {
        return isEnableProductsNotAvailable;
    }

    public String getMenuBackgroundColour() {
        return menuBackgroundColour;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public String getMenuText() {
        return menuText;
    }

    public String getMenuTextColour() {
        return menuTextColour;
    }

    public String getNavigationColour() {
        return navigationColour;
    }

    public String getNavigationText() {
        return navigationText;
    }

    public String getNavigationTextColour() {
        return navigationTextColour;
    }

    public String getSecondaryColour() {
        return secondaryColour;
    }

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getSecondaryTextColour() {
        return secondaryTextColour;
    }

    public String getTableCellLines() {
        return tableCellLines;
    }

    public String getTertiaryColour() {
        return tertiaryColour;
    }

    public String getTextColour() {
        return textColour;
    }

    /**
     * Returns 0.0 if the JSON lacked Actual_Build_Version_Android and no setter call replaced it.
     */
    public double getActualBuildVersion() {
        return actualBuildVersion;
    }

    /**
     * Returns 0.0 if the JSON lacked Min_Allowed_Build_Version_Android and no setter call replaced
     * it.
     */
    public double getMinAllowedBuildVersion() {
        return minAllowedBuildVersion;
    }

    public void setActualBuildVersion(double actualBuildVersion) {
        this.actualBuildVersion = actualBuildVersion;
    }

    public void setBackgroundColour(String backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public void setButtonColour(String buttonColour) {
        this.buttonColour = buttonColour;
    }

    public void setFooterIcon(String footerIcon) {
        this.footerIcon = footerIcon;
    }

    public void setHeroIcon(String heroIcon) {
        this.heroIcon = heroIcon;
    }

    public void setIconColour(String iconColour) {
        this.iconColour = iconColour;
    }

    public void setIsEnableContent(boolean isEnableContent) {
        this.isEnableContent = isEnableContent;
    }

    public void setIsEnableMyRep(boolean isEnableMyRep) {
        this.isEnableMyRep = isEnableMyRep;
    }

    public void setIsEnableOrder(boolean isEnableOrder) {
        this.isEnableOrder = isEnableOrder;
    }

    public void setIsEnablePerformance(boolean isEnablePerformance) {
        this.isEnablePerformance = isEnablePerformance;
    }

    public void setIsEnablePlanorama(boolean isEnablePlanorama) {
        this.isEnablePlanorama = isEnablePlanorama;
    }

    public void setIsEnableProducts(boolean isEnableProducts) {
        this.isEnableProducts = isEnableProducts;
    }

    /**
     * Setters from here on name their parameter without the is prefix, so they assign the field
     * without needing this.
     */
    public void setIsEnableAppTour(boolean enableAppTour) {
        isEnableAppTour = enableAppTour;
    }

    public void setIsEnableHelpCentre(boolean enableHelpCentre) {
        isEnableHelpCentre = enableHelpCentre;
    }

    public void setIsEnablePrivacyPolicy(boolean enablePrivacyPolicy) {
        isEnablePrivacyPolicy = enablePrivacyPolicy;
    }

    public void setIsEnableTermsOfService(boolean enableTermsOfService) {
        isEnableTermsOfService = enableTermsOfService;
    }

    public void setIsEnableNotifications(boolean enableNotifications) {
        isEnableNotifications = enableNotifications;
    }

    public void setIsEnableMyProfile(boolean enableMyProfile) {
        isEnableMyProfile = enableMyProfile;
    }

    /**
     * These setters drop the is prefix, while the matching getters are named isEnableX.
     */
    public void setEnableTopSelling(boolean enableTopSelling) {
        isEnableTopSelling = enableTopSelling;
    }

    public void setEnableMarketShare(boolean enableMarketShare) {
        isEnableMarketShare = enableMarketShare;
    }

    public void setEnableMarketShareIncrease(boolean enableMarketShareIncrease) {
        isEnableMarketShareIncrease = enableMarketShareIncrease;
    }

    public void setEnableAvailablility(boolean enableAvailablility) {
        isEnableAvailablility = enableAvailablility;
    }

    public void setEnableProductsNotAvailable(boolean enableProductsNotAvailable) {
        isEnableProductsNotAvailable = enableProductsNotAvailable;
    }

    public void setMenuBackgroundColour(String menuBackgroundColour) {
        this.menuBackgroundColour = menuBackgroundColour;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

    public void setMenuTextColour(String menuTextColour) {
        this.menuTextColour = menuTextColour;
    }

    public void setMinAllowedBuildVersion(double minAllowedBuildVersion) {
        this.minAllowedBuildVersion = minAllowedBuildVersion;
    }

    public void setNavigationColour(String navigationColour) {
        this.navigationColour = navigationColour;
    }

    public void setNavigationText(String navigationText) {
        this.navigationText = navigationText;
    }

    public void setNavigationTextColour(String navigationTextColour) {
        this.navigationTextColour = navigationTextColour;
    }

    public void setSecondaryColour(String secondaryColour) {
        this.secondaryColour = secondaryColour;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setSecondaryTextColour(String secondaryTextColour) {
        this.secondaryTextColour = secondaryTextColour;
    }

    public void setTableCellLines(String tableCellLines) {
        this.tableCellLines = tableCellLines;
    }

    public void setTertiaryColour(String tertiaryColour) {
        this.tertiaryColour = tertiaryColour;
    }

    public void setTextColour(String textColour) {
        this.textColour = textColour;
    }

    /**
     * The phone number is returned as the raw string from Call_Center__c, with no formatting
     * applied.
     */
    public String getCallCentrePhoneNumber() {
        return callCentrePhoneNumber;
    }

    public void setCallCentrePhoneNumber(String callCentrePhoneNumber) {
        this.callCentrePhoneNumber = callCentrePhoneNumber;
    }

    /**
     * Null unless a defaultLanguageISO value was supplied or set.
     */
    public String getDefaultLanguageISO() {
        return defaultLanguageISO;
    }

    public void setDefaultLanguageISO(String defaultLanguageISO) {
        this.defaultLanguageISO = defaultLanguageISO;
    }

    /**
     * False unless isDisplayWelcomeMessage__c arrived as true or the setter was called.
     */
    public boolean isDisplayWelcomeMessage() {
        return isDisplayWelcomeMessage;
    }

    public void setDisplayWelcomeMessage(boolean isDisplayWelcomeMessage) {
        this.isDisplayWelcomeMessage = isDisplayWelcomeMessage;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    /**
     * Returns the symbol exactly as stored from Currency__c; null if that key was absent.
     */
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Null unless an allGoEndpoint value was supplied or set.
     */
    public String getAllGoEndpoint() {
        return allGoEndpoint;
    }

    public void setAllGoEndpoint(String allGoEndpoint) {
        this.allGoEndpoint = allGoEndpoint;
    }

    /**
     * Null unless a rewardStore value was supplied or set.
     */
    public String getRewardStore() {
        return rewardStore;
    }

    public void setRewardStore(String rewardStore) {
        this.rewardStore = rewardStore;
    }

    /**
     * Takes a primitive int that is autoboxed into the Integer field, so once this has been called
     * the field is never null again.
     */
    public void setMaxQuizAttempts(int maxQuizAttempts) {
        this.maxQuizAttempts = maxQuizAttempts;
    }

    /**
     * Can return null when no value was ever supplied; see the field.
     */
    public Integer getMaxQuizAttempts() {
        return maxQuizAttempts;
    }

    /**
     * Stored as one raw string; no splitting into separate names happens here.
     */
    public void setCustomProductFieldNames(String customProductFieldNames) {
        this.customProductFieldNames = customProductFieldNames;
    }

    public String getCustomProductFieldNames() {
        return customProductFieldNames;
    }

    public void setExpiryToleranceDays(int expiryToleranceDays) {
        this.expiryToleranceDays = expiryToleranceDays;
    }

    /**
     * Returns 0 when no value was ever supplied.
     */
    public int getExpiryToleranceDays() {
        return expiryToleranceDays;
    }

}
