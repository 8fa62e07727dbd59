/*
 * Loads the lines of one order together with the product details they refer to. It opens the
 * database directly and runs a left outer join of OrderProducts with Products on the product id.
 * Each joined row becomes a DetailedOrderProduct with price, quantity, upload status, name, VAT
 * rate, outer quantity and image. A content observer on the order-product full-sync URI, created
 * on first start and removed on reset, triggers reloads.
 */
package com.ralrito.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.data.UploadedStatus;
import com.ralrito.database.DatabaseHelper;
import com.ralrito.sync.SyncContract;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderProductLoader extends BaseAsyncTaskLoader<List<DetailedOrderProduct>> {

    private final ContentResolver mContentResolver;
    /**
     * Bound as the only query argument, so rows of other orders are never returned.
     */
    private final String orderId;

    private ContentObserver mObserver;

    public OrderProductLoader(Context context, String orderId) {
        super(context);
        mContentResolver = context.getContentResolver();
        this.orderId = orderId;
    }

    @Override
    public List<DetailedOrderProduct> loadInBackground() {
        return loadProducts();
    }

    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mObserver == null) {
            mObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    onContentChanged();
                }
            };
            mContentResolver.registerContentObserver(SyncContract.OrderProduct.CONTENT_FULL_SYNC_URI, true, mObserver);
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        if (mObserver != null) {
            mContentResolver.unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    private List<DetailedOrderProduct> loadProducts() {
        List<DetailedOrderProduct> products = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            // Bypasses the content resolver and opens the database through a new helper, so the
            // finally block closes that database once the rows are read.
            db = new DatabaseHelper(getContext()).getReadableDatabase();

            // The order id is bound as an argument rather than formatted into the SQL
            final String PRODUCTS_QUERY = String.format("SELECT * FROM %s LEFT OUTER JOIN %s ON %s.%s=%s.%s WHERE %s.%s=?",
                    "OrderProducts",
                    "Products",
                    "OrderProducts", "product_id",
                    "Products", "id",
                    "OrderProducts", "order_id");

            // String.valueOf turns a null orderId into the text "null" rather than a null
            // argument.
            cursor = db.rawQuery(PRODUCTS_QUERY, new String[]{String.valueOf(orderId)});

            while (cursor.moveToNext()) {

                // getColumnIndexOrThrow throws IllegalArgumentException if a named column is
                // missing from the result, which ends the load.
                String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                String orderId = cursor.getString(cursor.getColumnIndexOrThrow("order_id"));
                String productId = cursor.getString(cursor.getColumnIndexOrThrow("product_id"));
                int quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"));
                // An uploaded value of 0 means not uploaded; any other value, such as 1 or 2,
                // means uploaded.
                UploadedStatus uploaded = cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")) == 0 ? UploadedStatus.NOT_UPLOADED : UploadedStatus.UPLOADED;

                // An empty or null price, for example from a line whose product row is missing,
                // becomes "0" so that the BigDecimal constructor gets a number.
                if (TextUtils.isEmpty(price)) {
                    price = "0";
                }

                products.add(new DetailedOrderProduct(
                        orderId,
                        productId,
                        quantity,
                        uploaded,
                        new BigDecimal(price),
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("vat_rate")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("outer_quantity")),
                        cursor.getString(cursor.getColumnIndexOrThrow("product_image"))));
            }

        } finally {
            // Closes the cursor first and then the database it came from; either may be null if
            // opening or querying failed.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return products;
    }

}
