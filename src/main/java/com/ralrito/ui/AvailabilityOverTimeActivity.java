/*
 * Lists products that are available over time, next to a performance's availability history. Two
 * loaders are started in onCreate. The performance result supplies the history, and the first
 * entry of each history value not in the theme's filter keys is passed as an id to the products
 * loader through forceLoad. The products cursor is turned into Product objects and matched by id
 * against the performance products stored in PerformancePreferences. A product is kept only if it
 * is not delisted, is marked available and was audited within the expiry tolerance. The adapter
 * receives the history and the resulting product list separately.
 */
package com.ralrito.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrito.R;
import com.ralrito.data.Performance;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.PerformanceProduct;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.loader.AvailabilityProductsLoader;
import com.ralrito.loader.PerformanceLoader;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.adapter.BasketAdapter;
import com.ralrito.ui.adapter.filter.PerformanceAvailabilityAdapter;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * On screen with list availability over time
 */
@SuppressWarnings("WeakerAccess")
public class AvailabilityOverTimeActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Object>,
        BasketAdapter.OnItemClickListener {
    /**
     * Loader ids used by the shared callbacks to tell the two results apart.
     */
    public static final int PERFORMANCE_LOADER_ID = 100;
    public static final int PERFORMANCE_AVAILABILITY_PRODUCTS_LOADER_ID = 101;
    private static final String TAG = AvailabilityOverTimeActivity.class.getSimpleName();
    private PerformanceAvailabilityAdapter mAdapter;
    private Performance mPerformance;

    /**
     * Kept so the performance result can push product ids into it with forceLoad.
     */
    private AvailabilityProductsLoader mAvailabilityProductLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_availability_over_time, true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Menu_Performance"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_performance_availability);
        mAdapter = new PerformanceAvailabilityAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        getLoaderManager().initLoader(PERFORMANCE_LOADER_ID, null, this);
        getLoaderManager().initLoader(PERFORMANCE_AVAILABILITY_PRODUCTS_LOADER_ID, null, this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AvailabilityOverTimeActivity.class);
        context.startActivity(intent);
    }


    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader result = null;
        switch (id) {
            case PERFORMANCE_LOADER_ID:
                result = new PerformanceLoader(this);
                break;
            case PERFORMANCE_AVAILABILITY_PRODUCTS_LOADER_ID:
                // Created with null, so it has no ids until forceLoad supplies them.
                mAvailabilityProductLoader = new AvailabilityProductsLoader(this, null);
                result = mAvailabilityProductLoader;
                break;
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // A single callback serves both loaders, so data is cast according to the loader id.
        switch (loader.getId()) {
            case PERFORMANCE_LOADER_ID:
                if (data != null) {
                    mPerformance = (Performance) data;

                    PerformanceHistory history = mPerformance.getAvailability();
                    if (history != null) {

                        // skip values whose key is in the theme's filter list
                        List<String> filters = ThemeManager.getInstance().getFilterKeysList();
                        List<String> filteredHistoryValues = new ArrayList<>();
                        for (String[] values : history.getValues()) {
                            // values[0] is the key checked against the filters: values keyed "a"
                            // and "b" with filter list ["b"] give ["a"].
                            if (!filters.contains(values[0])) {
                                filteredHistoryValues.add(values[0]);
                            }
                        }

                        // With nothing left after filtering, the product list is cleared directly
                        // instead of running a load.
                        if (!filteredHistoryValues.isEmpty())
                            mAvailabilityProductLoader.forceLoad(filteredHistoryValues.toArray(new String[filteredHistoryValues.size()]));
                        else
                            mAdapter.setAvailabilityProducts(new ArrayList<Product>());

                        mAdapter.setHistory(history);
                    }
                }
                break;
            case PERFORMANCE_AVAILABILITY_PRODUCTS_LOADER_ID:
                if (data != null) {
                    // The cursor is read from its current position to the end.
                    List<Product> availabilityProductsList = new ArrayList<Product>();
                    Cursor availabilityCursor = ((Cursor) data);
                    while (availabilityCursor.moveToNext()) {
                        Product product = Tables.TableProducts.cursorToProduct(availabilityCursor);
                        availabilityProductsList.add(product);
                    }

                    final int expiryToleranceDays = new SettingsPreferences(this).getExpiryToleranceDays();
                    // Matching uses the performance stored in PerformancePreferences rather than
                    // mPerformance.
                    final List<PerformanceProduct> performanceProducts = new PerformancePreferences(this).getPerformance().getProduct();

                    List<Product> availableProducts = new ArrayList<>();
                    // A product is added once for each matching performance product that passes,
                    // so an id listed twice there can appear twice.
                    for (Product product : availabilityProductsList) {
                        for (PerformanceProduct performanceProduct : performanceProducts) {
                            if (product.getId().equals(performanceProduct.getProductId())) {

                                if (!performanceProduct.isDelisted() && !isProductsExpired(performanceProduct, expiryToleranceDays) && performanceProduct.isAvailable()) {
                                    availableProducts.add(product);
                                }
                            }
                        }
                    }
                    mAdapter.setAvailabilityProducts(availableProducts);
                }
                break;
        }
    }


    private boolean isProductsExpired(PerformanceProduct product, int expiryToleranceDays) {
        final long currentTimeMillis = System.currentTimeMillis();
        // The 24L factor keeps the product in long arithmetic: 30 days gives 2,592,000,000 ms,
        // which would overflow an int.
        final long validPeriodStarts = currentTimeMillis - expiryToleranceDays * 24L * 60L * 60L * 1000L;
        String date = product.getLastAuditDate();
        // A "T" between date and time becomes "-" so the string fits the pattern below.
        date = date.replace("T", "-");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-hh:mm:ss");
        Date lastAuditDate = null;
        try {
            lastAuditDate = (Date) formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A date that cannot be parsed counts as expired, as does an audit before the start of the
        // tolerance window.
        return lastAuditDate == null || validPeriodStarts > lastAuditDate.getTime();
    }

    private boolean isProductAvailable(String id) {
        // The first product with a matching id decides the result; no match gives false.
        for (PerformanceProduct product : mPerformance.getProduct()) {
            if (product.getProductId().equals(id)) {
                return product.isAvailable();
            }
        }
        return false;
    }


    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    @Override
    public void onItemClick(Product product) {

    }
}
