/*
 * Lists past orders newest first and lets each one be opened or repeated into the basket. Two
 * CursorLoaders share the same callbacks and are told apart by id: one feeds Order rows to
 * OrderAdapter, the other fills unavailableProducts with ids that cannot be reordered. A repeat
 * tap reads the order's lines straight from the database, drops those in that set, adds the rest
 * to BasketManager and opens the cart, while this list stays in the back stack.
 */
package com.ralrito.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrito.R;
import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.data.Order;
import com.ralrito.data.Product;
import com.ralrito.data.UploadedStatus;
import com.ralrito.database.DatabaseHelper;
import com.ralrito.database.Tables;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.adapter.OrderAdapter;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.util.CustomLabelsManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderHistoryActivity extends BaseBasketActivity implements OrderAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ORDERS_ID = 101;
    private static final int LOADER_UNAVAILABLE_PRODUCTS_ID = 102;

    private OrderAdapter adapter;

    /**
     * Id of the order whose repeat button was last tapped; onRepeatClick sets it just before
     * addToBasket reads it.
     */
    private String orderId;

    /**
     * Filled only by the unavailable-products loader, so it holds whatever ids that loader has
     * delivered by the time a repeat is tapped.
     */
    private final Set<String> unavailableProducts = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_history, true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Menu_OrderHistory"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        adapter = new OrderAdapter(this);
        adapter.setOnItemClickListener(this);

        RecyclerView rvOrders = (RecyclerView) findViewById(R.id.rv_orders);
        rvOrders.setHasFixedSize(true);
        rvOrders.setLayoutManager(new LinearLayoutManager(this));

        rvOrders.setAdapter(adapter);

        getLoaderManager().initLoader(LOADER_ORDERS_ID, null, this);
        // Both loaders start together, and their results may arrive in either order.
        getLoaderManager().initLoader(LOADER_UNAVAILABLE_PRODUCTS_ID, null, this);
    }

    @Override
    public void onItemClick(Order order) {
        OrderDetailsActivity.statActivity(this, order);
    }

    @Override
    public void onRepeatClick(Order order) {
        orderId = order.getId();
        addToBasket();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OrderHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Orders come sorted by the date column, newest first. Products are matched when they are
        // outside the customer catalogue or not available for retailer orders. Any other id yields
        // null.
        return id == LOADER_ORDERS_ID
                ? new CursorLoader(this, SyncContract.Order.CONTENT_URI,
                null, null, null, "date DESC")
                : id == LOADER_UNAVAILABLE_PRODUCTS_ID
                ? new CursorLoader(this, SyncContract.Products.CONTENT_URI, null,
                "is_customer_catalogue = 0 OR is_available_for_retailer_order = 0", null, null)
                : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == LOADER_ORDERS_ID) {
            List<Order> orders = new ArrayList<>();
            // A redelivered cursor has already been walked, so each is moved back before its first row.
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                orders.add(Tables.TableOrders.cursorToOrder(data));
            }

            adapter.setItems(orders);
            adapter.notifyDataSetChanged();
        } else if (loader.getId() == LOADER_UNAVAILABLE_PRODUCTS_ID) {
            data.moveToPosition(-1);
            while (data.moveToNext()) {
                Product product = Tables.TableProducts.cursorToProduct(data);
                unavailableProducts.add(product.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Unlike the details screen, this one is not finished, so going back from the cart returns to
     * the history list.
     */
    private void addToBasket() {
        List<DetailedOrderProduct> products = loadProducts(orderId);
        BasketManager.getInstance().addProductsFromHistory(products);
        CartActivity.startActivity(this, getBackButtonText());
    }

    /**
     * Reads an order's lines joined to their product rows, opening and closing its own database
     * handle on the calling thread.
     */
    private List<DetailedOrderProduct> loadProducts(String orderId) {
        List<DetailedOrderProduct> products = new ArrayList<>();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = (new DatabaseHelper(this)).getReadableDatabase();
            // Besides matching the order id, the query keeps only products whose
            // is_available_for_retailer_order equals 1. Because that test is on a Products column,
            // order lines with no matching product row are dropped as well.
            final String PRODUCTS_QUERY = String.format(
                    "SELECT * " +
                            "FROM %s " +
                            "LEFT OUTER JOIN %s " +
                            "ON %s.%s=%s.%s " +
                            "WHERE %s.%s=? " +
                            "AND %s.%s='%s'",
                    "OrderProducts",
                    "Products",
                    "OrderProducts", "product_id",
                    "Products", "id",
                    "OrderProducts", "order_id",
                    "Products", "is_available_for_retailer_order",
                    1);
            // the order id is bound as an argument rather than written into the SQL text
            cursor = db.rawQuery(PRODUCTS_QUERY, new String[]{String.valueOf(orderId)});
            while (cursor.moveToNext()) {
                // The price is read as text and parsed as a BigDecimal to keep its exact decimal
                // digits; a null price becomes zero.
                String price = cursor.getString(cursor.getColumnIndexOrThrow("price"));
                // Columns are looked up by name across the joined row, and getColumnIndexOrThrow
                // throws if one is missing. Any non-zero uploaded value maps to UPLOADED, and 0
                // maps to NOT_UPLOADED.
                DetailedOrderProduct product = new DetailedOrderProduct(
                        cursor.getString(cursor.getColumnIndexOrThrow("order_id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("product_id")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("quantity")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("uploaded")) != 0
                                ? UploadedStatus.UPLOADED
                                : UploadedStatus.NOT_UPLOADED,
                        price != null ? new BigDecimal(price) : BigDecimal.ZERO,
                        cursor.getString(cursor.getColumnIndexOrThrow("name")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("vat_rate")),
                        cursor.getFloat(cursor.getColumnIndexOrThrow("outer_quantity")),
                        cursor.getString(cursor.getColumnIndexOrThrow("product_image")));
                // The in-memory unavailable set is applied on top of the SQL filter, which also
                // drops products outside the customer catalogue.
                if (!unavailableProducts.contains(product.getProductId())) {
                    products.add(product);
                }
            }
        } finally {
            // The cursor and database are closed in finally, so both are released even when a
            // column lookup throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return products;
    }

    @Override
    protected String getBackButtonText() {
        return CustomLabelsManager.getLabel("$CP_App_Back_to_Order");
    }
}
