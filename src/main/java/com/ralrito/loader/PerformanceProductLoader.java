/*
 * Builds one '?' placeholder per entry and binds the product ids as strings; e.g. three entries
 * give "id IN (?,?,?)". Duplicate ids still match each product row once, and rows come back in no
 * set order.
 */
package com.ralrito.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ralrito.data.PerformanceProduct;
import com.ralrito.sync.SyncContract;

import java.util.Collections;
import java.util.List;

/**
 * Products whose id matches the product id of one of the given performance entries. An empty list
 * gives an empty cursor.
 */
public class PerformanceProductLoader extends BaseAsyncTaskLoader<Cursor> {

    private final List<PerformanceProduct> mProducts;

    public PerformanceProductLoader(Context context, List<PerformanceProduct> products) {
        super(context);
        mProducts = products;
    }

    @Override
    public Cursor loadInBackground() {
        if (mProducts.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Ids go through String.valueOf because selection arguments are bound as text.
        String[] ids = new String[mProducts.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(mProducts.get(i).getProductId());
        }
        return getContext().getContentResolver().query(SyncContract.Products.CONTENT_URI, null,
                "id IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ")",
                ids, null);
    }
}
