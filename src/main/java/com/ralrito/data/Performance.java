/*
 * Groups three PerformanceHistory tables, for availability, market share and sales volume, with a
 * list of PerformanceProduct entries, all fixed at construction. Equality and hashing are derived
 * from all four parts.
 */
package com.ralrito.data;

import java.util.List;
import java.util.Objects;

public class Performance {

    private final PerformanceHistory availability;
    private final PerformanceHistory marketShare;
    private final PerformanceHistory salesVolume;
    private final List<PerformanceProduct> product;

    public Performance(PerformanceHistory availability, PerformanceHistory marketShare, PerformanceHistory salesVolume,
                       List<PerformanceProduct> product) {
        this.availability = availability;
        this.marketShare = marketShare;
        this.salesVolume = salesVolume;
        this.product = product;
    }

    public PerformanceHistory getAvailability() {
        return availability;
    }

    public PerformanceHistory getMarketShare() {
        return marketShare;
    }

    public PerformanceHistory getSalesVolume() {
        return salesVolume;
    }

    /**
     * Returns the list given to the constructor, so changes made through it show here and affect
     * equality.
     */
    public List<PerformanceProduct> getProduct() {
        return product;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Performance that = (Performance) o;

        // Each part is compared null-safely. The history tables compare by labels and row
        // contents, and the list compares its products in order.
        return (availability != null ? availability.equals(that.availability) : that.availability == null) &&
                (marketShare != null ? marketShare.equals(that.marketShare) : that.marketShare == null) &&
                (salesVolume != null ? salesVolume.equals(that.salesVolume) : that.salesVolume == null) &&
                (product != null ? product.equals(that.product) : that.product == null);

    }

    @Override
    public int hashCode() {
        // Objects.hash combines the four parts, so two equal instances hash alike whenever their
        // parts do.
        return Objects.hash(availability, marketShare, salesVolume, product);
    }

}
