/*
 * Lists up to ten products ranked by performance figures, in one of three modes chosen by the
 * caller. Stored performance data is read once in onCreate and filtered into two lists of product
 * codes. The mode selects a loader id, and onCreateLoader turns the matching code list into a
 * product cursor. onLoadFinished converts the rows to products, sorts them with the mode's
 * comparator and trims the list before handing it to the adapter. The comparators look figures up
 * again in mPerformance, so that field must stay set while the loaders run.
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.Performance;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.loader.AvailabilityProductsLoader;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.ui.adapter.PerformanceProductsAdapter;
import com.ralrito.util.CustomLabelsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ProductsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Carries the ordinal of a ProductsType, written by startActivity and read back through
     * ProductsType.values(), so reordering the enum changes which mode an already built intent
     * selects.
     */
    public static final String EXTRA_PRODUCTS_TYPE = "extra_products_type";
	private RecyclerView mProductsRecyclerView;
	private PerformanceProductsAdapter mProductsAdapter;
	private ProductsType mProductsType;
    private ArrayList<Product> mProducts;
	private List<String> mTopSelling;
	private List<String> mMarketShare;
    /**
     * Performance snapshot read from preferences; both code filters and every comparator read from
     * it.
     */
    private Performance mPerformance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_products);
        mPerformance = new PerformancePreferences(this).getPerformance();
        
		// Example: an extra of 1 maps to MARKET_SHARE. getExtras() must not be null here, which
		// holds when the screen is opened through startActivity below.
		mProductsType = ProductsType.values()[getIntent().getExtras().getInt(EXTRA_PRODUCTS_TYPE)];
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(CustomLabelsManager.getLabel(getScreenTitle()));
        mProductsRecyclerView = (RecyclerView) findViewById(R.id.rv_activity_products);
        mProductsAdapter = new PerformanceProductsAdapter(this, mProductsType);
        mProductsRecyclerView.setAdapter(mProductsAdapter);
        mProductsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mProducts = new ArrayList<>();

		// Both code lists are built before initLoader runs, because onCreateLoader reads them to
		// build the loader.
		mTopSelling = filterTopSellingProducts(mPerformance);
		mMarketShare = filterMarketShareProducts(mPerformance);
		
		Tracker tracker = ((ITGApplication) getApplication()).getTracker();
		
        // Each mode both names the analytics screen and picks the loader id, and that id later
        // selects the comparator in onLoadFinished.
        switch (mProductsType) {
		case TOP_SELLING:
			tracker.setScreenName("Top Selling Screen");
			getLoaderManager().initLoader(TOP_SELLING_LOADER_ID, null, this);
			break;
		case MARKET_SHARE:
			tracker.setScreenName("Market Share Screen");
			getLoaderManager().initLoader(MARKET_SHARE_LOADER_ID, null, this);
			break;
		case MARKET_SHARE_INCREASE:
			tracker.setScreenName("Market Share Increase Screen");
			getLoaderManager().initLoader(MARKET_SHARE_INCREASE_LOADER_ID, null, this);
			break;
		default:
			break;
		}
        
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

    /**
     * Maps the mode to its custom label key. The result is passed through
     * CustomLabelsManager.getLabel once more in onCreate.
     */
    private String getScreenTitle() {
        String title = "";

        switch (mProductsType) {
            case TOP_SELLING:
                title = CustomLabelsManager.getLabel("$CP_App_Your_Top_Selling_Title");
                break;
            case MARKET_SHARE:
                title = CustomLabelsManager.getLabel("$CP_App_Market_Share_Title");
                break;
            case MARKET_SHARE_INCREASE:
                title = CustomLabelsManager.getLabel("$CP_App_Market_Share_Increase_Title");
                break;
        }

        return title;
    }

    /**
     * These loader ids also act as the sort mode keys read by getComparator.
     */
    public static final int TOP_SELLING_LOADER_ID = 100;
	public static final int MARKET_SHARE_LOADER_ID = 101;
	public static final int MARKET_SHARE_INCREASE_LOADER_ID = 102;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		AvailabilityProductsLoader loader = null;
		
		switch (id) {
		case TOP_SELLING_LOADER_ID:
			loader = new AvailabilityProductsLoader(this, mTopSelling.toArray(new String[mTopSelling.size()]));
			break;
		case MARKET_SHARE_LOADER_ID:
		// Both market share modes load the same product codes; only the comparator applied
		// afterwards differs.
		case MARKET_SHARE_INCREASE_LOADER_ID:
			loader = new AvailabilityProductsLoader(this, mMarketShare.toArray(new String[mMarketShare.size()]));
			break;
		}
		
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Product> products = new ArrayList<>();
        // A redelivered cursor (e.g. after rotation) was already walked to its end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Product product = Tables.TableProducts.cursorToProduct(cursor);
            products.add(product);
        }

        // Sorting happens before truncation, so the ten kept are the top ten by the chosen figure,
        // not the first ten rows of the cursor.
        Collections.sort(products, getComparator(loader.getId()));

        // Keep only 10 first products
        int i = 0;
        // Every element is counted, but removal through the iterator starts at index 10. A list of
        // 14 keeps indices 0 to 9 and loses 4, and a list of 10 or fewer is left whole.
        Iterator<Product> iterator = products.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            if(i >= 10) {
                iterator.remove();
            }
            i++;
        }
        // A fresh copy becomes the adapter's list, so later changes to the local products list do
        // not reach it.
        mProducts = new ArrayList<>(products);
        mProductsAdapter.setProducts(mProducts);
        mProductsAdapter.notifyDataSetChanged();
	}

    /**
     * Each comparator calls Float.compare with rhs first, giving descending order. For first
     * values 5.0 for A and 3.0 for B, compare(A, B) is Float.compare(3.0, 5.0) = -1, so A is
     * listed before B.
     */
    private Comparator<Product> getComparator(int loaderId) {
        Comparator<Product> comparator = null;

        switch (loaderId) {
            case TOP_SELLING_LOADER_ID:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        return Float.compare(
                                mPerformance.getSalesVolume().getAvailabilityValuesById(rhs.getCode()).get(0),
                                mPerformance.getSalesVolume().getAvailabilityValuesById(lhs.getCode()).get(0));
                    }
                };
                break;
            // Ranks by the first market share value of each product code.
            case MARKET_SHARE_LOADER_ID:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        return Float.compare(
                                mPerformance.getMarketShare().getAvailabilityValuesById(rhs.getCode()).get(0),
                                mPerformance.getMarketShare().getAvailabilityValuesById(lhs.getCode()).get(0));
                    }
                };
                break;
            case MARKET_SHARE_INCREASE_LOADER_ID:
                comparator = new Comparator<Product>() {
                    @Override
                    public int compare(Product lhs, Product rhs) {
                        // Ranks by index 1 minus index 0 of each product's market share values,
                        // largest first like the other views. Example: values 2.0 and 3.5 give a
                        // difference of 1.5.
                        PerformanceHistory history = mPerformance.getMarketShare();

                        Float lhsCPPoint = history
                                .getAvailabilityValuesById(lhs.getCode())
                                .get(0);

                        Float lhsActualPoint = history
                                .getAvailabilityValuesById(lhs.getCode())
                                .get(1);

                        Float rhsCPPoint = history
                                .getAvailabilityValuesById(rhs.getCode())
                                .get(0);

                        Float rhsActualPoint = history
                                .getAvailabilityValuesById(rhs.getCode())
                                .get(1);

                        // A product whose value falls, for example from 3.0 to 2.0, gets a
                        // difference of -1.0 and sorts after one whose difference is 1.5.
                        float lhsDifference = lhsActualPoint - lhsCPPoint;
                        float rhsDifference = rhsActualPoint - rhsCPPoint;

                        return Float.compare(rhsDifference, lhsDifference);
                    }
                };
                break;
        }

        return comparator;
    }

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
	}
	
	/**
	 * Keeps the code in column 0 of each sales volume row whose column 6 parses to a number above
	 * zero. A row reading "0", a negative number or non-numeric text is dropped; on a parse
	 * failure the stack trace is printed and af stays 0. Returns an empty list when there is no
	 * sales volume or it has no rows.
	 */
	private List<String> filterTopSellingProducts(Performance performance) {
	    List<String> topSelling = new ArrayList<>();
        if (performance.getSalesVolume() == null || performance.getSalesVolume().getValues() == null || performance.getSalesVolume().getValues().isEmpty()) {
            return topSelling;
        }
	    for (String[] values : performance.getSalesVolume().getValues()) {
	        float af = 0;
            try {
                af = Float.valueOf(values[6]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (af > 0) {
                topSelling.add(values[0]);
            }
	    }
	    return topSelling;
	}

	/**
	 * Takes column 0 of every market share row without filtering on any value, and returns an
	 * empty list only when market share itself is null.
	 */
	private List<String> filterMarketShareProducts(Performance performance) {
		List<String> marketShare = new ArrayList<>();
		if (performance.getMarketShare() == null) {
			return marketShare;
		}
		for (String[] values : performance.getMarketShare().getValues()) {
	        marketShare.add(values[0]);
	    }
	    return marketShare;
	}

	public enum ProductsType {
		TOP_SELLING,
		MARKET_SHARE,
		MARKET_SHARE_INCREASE
	}
	
	/**
	 * Passes the ordinal rather than the enum, so onCreate can restore the mode with
	 * values()[ordinal].
	 */
	public static void startActivity(Context context, ProductsType productsType) {
	    Intent intent = new Intent(context, ProductsActivity.class);
		intent.putExtra(EXTRA_PRODUCTS_TYPE, productsType.ordinal());
	    context.startActivity(intent);
    }
}
