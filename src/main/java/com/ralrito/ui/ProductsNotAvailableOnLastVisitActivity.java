/*
 * Shows two product lists built from stored performance data. One holds products that are neither
 * delisted, available nor ordered and whose last audit falls within a window set in settings; the
 * other holds delisted products. onCreate filters both lists before starting one loader per list,
 * each loader turns its performance products into a product cursor, and onLoadFinished dispatches
 * by loader id to the matching adapter setter. The two loads finish independently, so the adapter
 * receives each list on its own.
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
import com.ralrito.data.PerformanceProduct;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.loader.PerformanceProductLoader;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.adapter.ProductsNotAvailableOnLastVisitAdapter;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProductsNotAvailableOnLastVisitActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * The two ids are how onCreateLoader picks the source list and how onLoadFinished picks the
	 * adapter setter.
	 */
	private static final int NOT_AVAILABLE_PRODUCTS_LOADER_ID = 100;
	private static final int DELISTED_PRODUCTS_LOADER_ID = 101;
	
	private ProductsNotAvailableOnLastVisitAdapter mAdapter;
    private List<PerformanceProduct> mPerfProducts;
    private List<PerformanceProduct> mDelistedProducts;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_products_not_available_on_last_visit);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(CustomLabelsManager.getLabel("$CP_App_Retail_Audit_Title"));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_products);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductsNotAvailableOnLastVisitAdapter();
        recyclerView.setAdapter(mAdapter);
        PerformancePreferences pref = new PerformancePreferences(this);

        Performance perf = pref.getPerformance();
        // Both lists must exist before initLoader, because onCreateLoader hands them to the
        // loaders.
        mPerfProducts = filterNotAvailbleProducts(perf);
        mDelistedProducts = filterDelistedProducts(perf);
        getLoaderManager().initLoader(NOT_AVAILABLE_PRODUCTS_LOADER_ID, null, this);
        getLoaderManager().initLoader(DELISTED_PRODUCTS_LOADER_ID, null, this);
	}

	/**
	 * A product is kept only when all four tests pass; one that is unavailable but already
	 * ordered, for example, is left out.
	 */
	private List<PerformanceProduct> filterNotAvailbleProducts(Performance performance) {
		List<PerformanceProduct> perfProducts = new ArrayList<>();
		List<PerformanceProduct> perfItems = performance.getProduct();
		for (PerformanceProduct perfProduct : perfItems) {
			if (!perfProduct.isDelisted() && !perfProduct.isAvailable() && !perfProduct.isOrdered()
					&& auditIsWithinAllowableDateRange(perfProduct)) {
				perfProducts.add(perfProduct);
			}
		}
		return perfProducts;
	}

    /**
     * Accepts audit times from expiryToleranceDays days ago up to now, with both ends included.
     * With a tolerance of 7, an audit 3 days ago passes, one 10 days ago fails, and one dated in
     * the future also fails.
     */
    private boolean auditIsWithinAllowableDateRange(PerformanceProduct perfProduct) {
        long lastAuditTime = Util.parseServerFormattedDate(perfProduct.getLastAuditDate());

        int expiryToleranceDays = new SettingsPreferences(this).getExpiryToleranceDays();
        Calendar expiryToleranceCalendar = Calendar.getInstance();
        // Stepping back by calendar days keeps the current time of day, so the window starts
        // exactly that many days before now.
        expiryToleranceCalendar.add(Calendar.DATE, -expiryToleranceDays);
        long expiryToleranceTime = expiryToleranceCalendar.getTimeInMillis();

        long nowTime = System.currentTimeMillis();

        return (expiryToleranceTime <= lastAuditTime) && (lastAuditTime <= nowTime);
    }


    /**
     * Delisted products are taken regardless of availability, order state or audit date.
     */
    private List<PerformanceProduct> filterDelistedProducts(Performance performance) {
    	List<PerformanceProduct> perfProducts = new ArrayList<>();
    	List<PerformanceProduct> perfItems = performance.getProduct();
		for (PerformanceProduct perfProduct : perfItems) {
			if (perfProduct.isDelisted()) {
				perfProducts.add(perfProduct);
			}
		}
		return perfProducts;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		PerformanceProductLoader loader = null;
		switch (id) {
		case NOT_AVAILABLE_PRODUCTS_LOADER_ID:
			loader = new PerformanceProductLoader(this, mPerfProducts);
			break;
		case DELISTED_PRODUCTS_LOADER_ID:
			loader = new PerformanceProductLoader(this, mDelistedProducts);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		List<Product> products;
		// A null cursor leaves both adapter lists as they were.
		if (cursor != null) {
			// A redelivered cursor (e.g. after rotation) was already walked to its end.
			cursor.moveToPosition(-1);
			switch (loader.getId()) {
			case NOT_AVAILABLE_PRODUCTS_LOADER_ID:
				products = new ArrayList<>();
				while (cursor.moveToNext()) {
		            Product product = Tables.TableProducts.cursorToProduct(cursor);
		            products.add(product);
		        }
				mAdapter.setNotAvailableProducts(products);
				break;
			case DELISTED_PRODUCTS_LOADER_ID:
				products = new ArrayList<>();
				while (cursor.moveToNext()) {
		            Product product = Tables.TableProducts.cursorToProduct(cursor);
		            products.add(product);
		        }
				mAdapter.setDelistedProducts(products);	
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
		
	}
	
	public static void startActivity(Context context) {
    	context.startActivity(new Intent(context, ProductsNotAvailableOnLastVisitActivity.class));
    }
}
