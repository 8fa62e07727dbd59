/*
 * Immutable snapshot of one product's audit result: availability, facings, delisting, order and
 * end-price flags, the last audit date, an out-of-stock reason, and the product and activity ids.
 * Equality checks every field. The hash uses the product id alone, which stays consistent because
 * equal entries share a product id.
 */
package com.ralrito.data;

import java.util.Objects;

public class PerformanceProduct {

    private final String activityId;
    private final boolean isAvailable;
    private final int facings;
    private final boolean isDelisted;
    /**
     * Kept as a string; this class does no parsing or date comparison.
     */
    private final String lastAuditDate;
    private final boolean ordered;
    private final String outOfStockReason;
    private final boolean endPrice;
    private final String productId;

    /**
     * The last two parameters are productId then endPrice, the reverse of the field order, so
     * positional calls must follow this parameter list.
     */
    public PerformanceProduct(String activityId, boolean isAvailable, int facings, boolean isDelisted,
                              String lastAuditDate, boolean ordered, String outOfStockReason, String productId, boolean endPrice) {
        this.activityId = activityId;
        this.isAvailable = isAvailable;
        this.facings = facings;
        this.isDelisted = isDelisted;
        this.lastAuditDate = lastAuditDate;
        this.ordered = ordered;
        this.outOfStockReason = outOfStockReason;
        this.productId = productId;
        this.endPrice = endPrice;
    }

    public String getActivityId() {
        return activityId;
    }

    public int getFacings() {
        return facings;
    }

    public boolean isDelisted() {
        return isDelisted;
    }

    public String getLastAuditDate() {
        return lastAuditDate;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public String getOutOfStockReason() {
        return outOfStockReason;
    }

    public boolean isEndPrice() {
        return endPrice;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PerformanceProduct that = (PerformanceProduct) o;

        // Primitive fields are compared first, then each String null-safely, where two nulls
        // match.
        return isAvailable == that.isAvailable &&
                facings == that.facings &&
                isDelisted == that.isDelisted &&
                ordered == that.ordered &&
                endPrice == that.endPrice &&
                (activityId != null ? activityId.equals(that.activityId) : that.activityId == null) &&
                (lastAuditDate != null ? lastAuditDate.equals(that.lastAuditDate) : that.lastAuditDate == null) &&
                (outOfStockReason != null ? outOfStockReason.equals(that.outOfStockReason) : that.outOfStockReason == null) &&
                (productId != null ? productId.equals(that.productId) : that.productId == null);

    }

    @Override
    public int hashCode() {
        // Entries for the same product from different audits share a hash, and only equals tells
        // them apart.
        return Objects.hashCode(productId);
    }

}
