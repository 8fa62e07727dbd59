package com.ralrito.loader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import com.ralrito.sync.SyncContract;

import java.util.Collections;

/**
 * Products whose product_code is one of the given codes. No codes (null) gives no cursor; an
 * empty array gives an empty cursor.
 */
public class AvailabilityProductsLoader extends BaseAsyncTaskLoader<Cursor> {

    private String[] mProductCodes;

    public AvailabilityProductsLoader(Context context, String[] productCodes) {
        super(context);
        mProductCodes = productCodes;
    }

    /**
     * Replaces the codes and loads again.
     */
    public void forceLoad(String[] productCodes) {
        mProductCodes = productCodes;
        forceLoad();
    }

    @Override
    public Cursor loadInBackground() {
        String[] codes = mProductCodes;
        if (codes == null) {
            return null;
        }
        if (codes.length == 0) {
            return new MatrixCursor(new String[0]);
        }
        return getContext().getContentResolver().query(SyncContract.Products.CONTENT_URI, null,
                "product_code IN (" + TextUtils.join(",", Collections.nCopies(codes.length, "?")) + ")",
                codes, null);
    }
}
