/*
 * Mutable settings record for one order type. It holds string ids, audit stamps, name, order type,
 * market code and increment quantity, plus a group of boolean switches, each with a plain getter
 * and setter pair. No method validates, derives or cross-checks values, so each field reads back
 * exactly what was last set, and fields can be filled in any order.
 */
package com.ralrito.data;

public class OrderTypeSettings {

    /**
     * Ids and audit fields are stored as raw strings and nothing in this class parses them, so any
     * date comparison or ordering needs the caller to parse them first.
     */
    private String createdById;
    private String createdDate;
    private String id;
    private String lastModifiedById;
    private String setupOwnerId;
    /**
     * Kept as a String, not a number; a caller that needs arithmetic must convert it and deal with
     * null or non-numeric text.
     */
    private String incrementQuantity;
    private String name;
    private String orderType;
    private String systemModStamp;
    private String lastModifiedDate;
    private String marketCode;

    /**
     * The class declares no constructor, so a new instance has every boolean false and every
     * String null until its setter runs.
     */
    private boolean isDeleted;
    private boolean active;
    private boolean orderMerging;
    /**
     * For fields named with an "is" prefix, the accessors name a property without it.
     * isSignWithMultipleOrdersAllowed() and setSignWithMultipleOrdersAllowed() both refer to
     * signWithMultipleOrdersAllowed, and isDeleted()/setDeleted() refer to deleted, so bean-based
     * mapping sees those names rather than the field names.
     */
    private boolean isSignWithMultipleOrdersAllowed;
    private boolean isAutoRepair;
    private boolean isQuantitiesEnteredInOuter;
    private boolean customerSignatureRequired;
    private boolean repSignatureRequired;
    private boolean showRecommendedOrderQuantity;
    private boolean showPackToOutersColumn;
    private boolean isHidePacksColumnChecked;
    private boolean hasTemplateForConfirmation;
    private boolean freeExCarShowSelectContract;

    public String getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean isHasTemplateForConfirmation() {
        return hasTemplateForConfirmation;
    }

    public void setHasTemplateForConfirmation(boolean hasTemplateForConfirmation) {
        this.hasTemplateForConfirmation = hasTemplateForConfirmation;
    }

    public boolean isFreeExCarShowSelectContract() {
        return freeExCarShowSelectContract;
    }

    public void setFreeExCarShowSelectContract(boolean freeExCarShowSelectContract) {
        this.freeExCarShowSelectContract = freeExCarShowSelectContract;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    /**
     * Returns the text exactly as stored, with no default or conversion applied.
     */
    public String getIncrementQuantity() {
        return incrementQuantity;
    }

    public void setIncrementQuantity(String incrementQuantity) {
        this.incrementQuantity = incrementQuantity;
    }

    public boolean isHidePacksColumnChecked() {
        return isHidePacksColumnChecked;
    }

    /**
     * Writes the isHidePacksColumnChecked field; the getter keeps the full field name, so the
     * accessor pair is isHidePacksColumnChecked()/setHidePacksColumnChecked().
     */
    public void setHidePacksColumnChecked(boolean hidePacksColumnChecked) {
        isHidePacksColumnChecked = hidePacksColumnChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOrderMerging() {
        return orderMerging;
    }

    public void setOrderMerging(boolean orderMerging) {
        this.orderMerging = orderMerging;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public boolean isSignWithMultipleOrdersAllowed() {
        return isSignWithMultipleOrdersAllowed;
    }

    public void setSignWithMultipleOrdersAllowed(boolean signWithMultipleOrdersAllowed) {
        isSignWithMultipleOrdersAllowed = signWithMultipleOrdersAllowed;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public boolean isAutoRepair() {
        return isAutoRepair;
    }

    public void setAutoRepair(boolean autoRepair) {
        isAutoRepair = autoRepair;
    }

    /**
     * Reports only the stored flag; nothing in this class filters or blocks use of a settings
     * object marked deleted.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public boolean isQuantitiesEnteredInOuter() {
        return isQuantitiesEnteredInOuter;
    }

    public void setQuantitiesEnteredInOuter(boolean quantitiesEnteredInOuter) {
        isQuantitiesEnteredInOuter = quantitiesEnteredInOuter;
    }

    public boolean isCustomerSignatureRequired() {
        return customerSignatureRequired;
    }

    public void setCustomerSignatureRequired(boolean customerSignatureRequired) {
        this.customerSignatureRequired = customerSignatureRequired;
    }

    public boolean isShowRecommendedOrderQuantity() {
        return showRecommendedOrderQuantity;
    }

    public void setShowRecommendedOrderQuantity(boolean showRecommendedOrderQuantity) {
        this.showRecommendedOrderQuantity = showRecommendedOrderQuantity;
    }

    public String getSetupOwnerId() {
        return setupOwnerId;
    }

    public void setSetupOwnerId(String setupOwnerId) {
        this.setupOwnerId = setupOwnerId;
    }

    public String getSystemModStamp() {
        return systemModStamp;
    }

    public void setSystemModStamp(String systemModStamp) {
        this.systemModStamp = systemModStamp;
    }

    public boolean isRepSignatureRequired() {
        return repSignatureRequired;
    }

    public void setRepSignatureRequired(boolean repSignatureRequired) {
        this.repSignatureRequired = repSignatureRequired;
    }

    public boolean isShowPackToOutersColumn() {
        return showPackToOutersColumn;
    }

    public void setShowPackToOutersColumn(boolean showPackToOutersColumn) {
        this.showPackToOutersColumn = showPackToOutersColumn;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastModifiedById() {
        return lastModifiedById;
    }

    public void setLastModifiedById(String lastModifiedById) {
        this.lastModifiedById = lastModifiedById;
    }

    /**
     * Like the other switches, active is a plain stored value with no link to any other field
     * here.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
