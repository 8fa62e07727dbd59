/*
 * Works out which performance sections have data to show and stores the four results as booleans
 * in its own preferences file. The constructor loads a Performance snapshot once.
 * recalculateAvailability derives each flag from that snapshot and checks the products content
 * provider, so a flag only becomes true when matching products exist locally. The is...Available
 * getters read only the stored flags. They return false until a recalculation has stored a value,
 * and they return the last stored value when the snapshot was null.
 */
package com.ralrito.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ralrito.data.Performance;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.PerformanceProduct;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.pref.BasePreferences;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PerformanceAvailabilityState extends BasePreferences {
    public static final String KEY_PERFORMANCE_AVAILABILITY = "key.performance_availability";

    public static final String KEY_TOP_SELLING = "key.top_selling";
    public static final String KEY_MARKET_SHARE = "key.market_share";
    public static final String KEY_AVAILABILITY = "key.availability";
    public static final String KEY_AVAILABILITY_AT_LAST_AUDIT = "key.availability_at_last_audit";

    /**
     * The snapshot is taken at construction; later changes to the stored performance need a new
     * instance to be seen.
     */
    private final Performance performance;

    public PerformanceAvailabilityState(Context context) {
        super(context, KEY_PERFORMANCE_AVAILABILITY, true);
        performance = new PerformancePreferences(context).getPerformance();
    }

    public boolean isTopSellingAvailable() {
        return getBoolean(KEY_TOP_SELLING, false);
    }

    public boolean isMarketShareAvailable() {
        return getBoolean(KEY_MARKET_SHARE, false);
    }

    public boolean isAvailabilityAvailable() {
        return getBoolean(KEY_AVAILABILITY, false);
    }

    public boolean isAvailabilityAtLastAuditAvailable() {
        return getBoolean(KEY_AVAILABILITY_AT_LAST_AUDIT, false);
    }

    public boolean isPerformanceAvailable() {
        // True when at least one of the four sections has stored data.
        return isTopSellingAvailable() || isMarketShareAvailable() || isAvailabilityAvailable() || isAvailabilityAtLastAuditAvailable();
    }

    /**
     * Nothing is written when no performance has been saved, so the earlier flags stay as they
     * were.
     */
    public void recalculateAvailability() {
        if (performance != null) {
            // Availability counts either listed product rows or any filter value above 0.1. The
            // last-audit section counts products that were not available or were delisted.
            putBoolean(KEY_AVAILABILITY, isAvailabilityProductsAvailable() || isAvailabilityFiltersAvailable());
            putBoolean(KEY_AVAILABILITY_AT_LAST_AUDIT, isNotAvailableProductsAvailable() || isDelistedProductsAvailable());
            putBoolean(KEY_TOP_SELLING, isTopSellingProductsAvailable());
            putBoolean(KEY_MARKET_SHARE, isMarketShareProductsAvailable());
        }
    }

    /**
     * Column 0 of each availability row is a product code. Rows whose code is a theme filter key
     * are skipped. The remaining codes must match product rows in the database, and those products
     * must also appear in the performance product list as not delisted and with a recent audit.
     */
    private boolean isAvailabilityProductsAvailable() {
        final PerformanceHistory histories = performance.getAvailability();

        if (histories == null) {
            return false;
        } else {
            final List<String> filters = ThemeManager.getInstance().getFilterKeysList();
            final List<String[]> filteredHistoryValues = new ArrayList<>();

            for (final String[] values : histories.getValues()) {
                if (!filters.contains(values[0])) {
                    filteredHistoryValues.add(values);
                }
            }

            if (filteredHistoryValues.isEmpty()) {
                return false;
            } else {
                // The loop runs only when at least one row remains, which keeps the placeholder
                // count at 1 or more; makePlaceholders throws for 0.
                final String[] prodCodes = new String[filteredHistoryValues.size()];
                for (int i = 0; i < filteredHistoryValues.size(); ++i) {
                    prodCodes[i] = filteredHistoryValues.get(i)[0];
                }

                final Cursor cursor = getContext().getContentResolver().query(SyncContract.Products.CONTENT_URI, null,
                        "product_code IN (" + makePlaceholders(prodCodes.length) + ")",
                        prodCodes, null);

                if (cursor == null) {
                    return false;
                } else {
                    final List<Product> availabilityProductsList = new ArrayList<>();

                    while (cursor.moveToNext()) {
                        final Product product = Tables.TableProducts.cursorToProduct(cursor);
                        availabilityProductsList.add(product);
                    }

                    // Products are matched by id here; each product is compared against every
                    // performance product.
                    final List<PerformanceProduct> performanceProducts = new PerformancePreferences(getContext()).getPerformance().getProduct();
                    final List<Product> listedProducts = new ArrayList<>();

                    for (final Product product : availabilityProductsList) {
                        for (final PerformanceProduct performanceProduct : performanceProducts) {
                            if (product.getId().equals(performanceProduct.getProductId())
                                    && !performanceProduct.isDelisted()
                                    && auditIsWithinAllowableDateRange(performanceProduct)) {
                                listedProducts.add(product);
                            }
                        }
                    }

                    cursor.close();
                    // Only emptiness matters, so adding a product more than once does not change
                    // the result.
                    return !listedProducts.isEmpty();
                }
            }
        }
    }

    /**
     * Scans every row from column index 6 onward. The result is true as soon as one cell parses to
     * more than 0.1. For example, a row ending in "0.05", "0.2" returns true because of the 0.2.
     * Empty or non-numeric cells are skipped.
     */
    private boolean isAvailabilityFiltersAvailable() {
        final PerformanceHistory histories = performance.getAvailability();
        if (histories == null) {
            return false;
        } else {
            for (final String[] history : histories.getValues()) {
                for (int i = 0; i < history.length; i++) {
                    final String cell = history[i];
                    if (i >= 6 && !TextUtils.isEmpty(cell)) {
                        try {
                            float val = Float.valueOf(cell);
                            if (val > 0.1f) {
                                return true;
                            }
                        } catch (NumberFormatException e) {
                            // do nothing
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Keeps products that are not delisted, not available and not ordered, with an audit inside
     * the tolerance window. The result is true if any of their ids exists in the products table.
     */
    private boolean isNotAvailableProductsAvailable() {
        final List<PerformanceProduct> products = new ArrayList<>();

        for (final PerformanceProduct product : performance.getProduct()) {
            if (!product.isDelisted() && !product.isAvailable() && !product.isOrdered() && auditIsWithinAllowableDateRange(product)) {
                products.add(product);
            }
        }

        if (products.isEmpty()) {
            return false;
        } else {
            final String[] prodIds = new String[products.size()];
            for (int i = 0; i < products.size(); i++) {
                prodIds[i] = products.get(i).getProductId();
            }

            return isIdInDb(prodIds, "id");
        }
    }

    /**
     * Delisted products count whatever their audit date is, as long as at least one of their ids
     * exists locally.
     */
    private boolean isDelistedProductsAvailable() {
        final List<PerformanceProduct> products = new ArrayList<>();

        for (final PerformanceProduct product : performance.getProduct()) {
            if (product.isDelisted()) {
                products.add(product);
            }
        }

        if (products.isEmpty()) {
            return false;
        } else {
            final String[] prodIds = new String[products.size()];
            for (int i = 0; i < products.size(); i++) {
                prodIds[i] = products.get(i).getProductId();
            }

            return isIdInDb(prodIds, "id");
        }
    }

    /**
     * Column 6 of each sales-volume row is read as a number and column 0 as the product code. A
     * row counts when its value is above 0, and a value that cannot be parsed is treated as 0. At
     * least one counted code must exist in the products table.
     */
    private boolean isTopSellingProductsAvailable() {
        if (performance.getSalesVolume() == null || performance.getSalesVolume().getValues() == null || performance.getSalesVolume().getValues().isEmpty()) {
            return false;
        } else {
            final List<String> products = new ArrayList<>();

            final List<String[]> values = performance.getSalesVolume().getValues();
            if (values != null) {
                for (final String[] row : values) {
                    float difference = 0;

                    try {
                        difference = Float.valueOf(row[6]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (difference > 0) {
                        products.add(row[0]);
                    }
                }
            }

            // The empty check comes first, so isIdInDb is never called with an empty array.
            return !products.isEmpty() && isIdInDb(products.toArray(new String[products.size()]), "product_code");
        }
    }

    private boolean isMarketShareProductsAvailable() {
        final List<String> products = new ArrayList<>();

        // Same rule as top selling.
        if (performance.getMarketShare() == null) {
            return false;
        }
        for (final String[] values : performance.getMarketShare().getValues()) {
            float difference = 0;

            try {
                difference = Float.valueOf(values[6]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (difference > 0) {
                products.add(values[0]);
            }
        }

        return !products.isEmpty() && isIdInDb(products.toArray(new String[products.size()]), "product_code");
    }

    /**
     * Binds the ids as arguments to an IN clause on the given column and returns true when the
     * query returns at least one row; a null cursor gives false.
     */
    private boolean isIdInDb(String[] ids, String columnName) {
        final Cursor cursor = getContext().getContentResolver().query(SyncContract.Products.CONTENT_URI, null,
                columnName + " IN (" + makePlaceholders(ids.length) + ")",
                ids, null);
        final boolean result = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Builds the comma-separated ? list for an IN clause. For example, len 3 gives "?,?,?", which
     * is 3*2-1 = 5 characters, matching the builder's capacity. Callers must pass at least 1.
     */
    private static String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * The audit must fall within the last expiryToleranceDays days and must not be in the future.
     * For example, with a tolerance of 30, an audit 10 days ago qualifies and one 31 days ago does
     * not. Both bounds are inclusive.
     */
    private boolean auditIsWithinAllowableDateRange(PerformanceProduct product) {
        final long lastAuditTime = Util.parseServerFormattedDate(product.getLastAuditDate());
        final int expiryToleranceDays = new SettingsPreferences(getContext()).getExpiryToleranceDays();

        final Calendar expiryToleranceCalendar = Calendar.getInstance();
        expiryToleranceCalendar.add(Calendar.DAY_OF_MONTH, -expiryToleranceDays);

        final long expiryToleranceTime = expiryToleranceCalendar.getTimeInMillis();
        final long nowTime = System.currentTimeMillis();

        return expiryToleranceTime <= lastAuditTime && lastAuditTime <= nowTime;
    }
}
