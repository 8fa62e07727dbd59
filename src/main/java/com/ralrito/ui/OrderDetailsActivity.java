/*
 * Shows one past order, passed in as a serialized extra, with its lines, and lets the user copy
 * them into the basket. onCreate fills the header from the Order and starts OrderProductLoader;
 * onLoadFinished keeps the lines in products and hands them to the adapter. The ids of products
 * that cannot be ordered are read synchronously from the products provider during onCreate.
 * Tapping the place-order button adds the remaining lines to BasketManager, finishes this screen
 * and opens the cart.
 */
package com.ralrito.ui;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.data.Order;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.loader.OrderProductLoader;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.adapter.OrderDetailsAdapter;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.SelectorHelper;
import com.ralrito.util.CustomLabelsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderDetailsActivity extends BaseBasketActivity implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<List<DetailedOrderProduct>> {
    private static final String EXTRA_ORDER = "extra_order";

    private static final int LOADER_ORDER_PRODUCTS_ID = 101;
    private static final int LOADER_UNAVAILABLE_PRODUCTS_ID = 102;

    private Order order;

    private OrderDetailsAdapter adapter;
    private List<DetailedOrderProduct> products;

    private TextView totalQuantity;

    private final Set<String> unavailableProducts = new HashSet<>();

    /**
     * "0.###" drops trailing zeros and keeps at most three decimals: 3.0 prints "3" and 2.5 prints
     * "2.5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_details);

        // The screen needs this extra, as supplied by statActivity, because order is dereferenced
        // right after.
        order = (Order) getIntent().getSerializableExtra(EXTRA_ORDER);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(CustomLabelsManager.getLabel("$CP_App_My_Orders_Title"));

        adapter = new OrderDetailsAdapter(this);

        final View header = getLayoutInflater().inflate(R.layout.i_order_header, null);

        final ListView lvProducts = (ListView) findViewById(R.id.lv_order_products);
        // The header is added as not selectable, so tapping it does nothing in the list.
        lvProducts.addHeaderView(header, null, false);
        lvProducts.setAdapter(adapter);

        final TextView number = (TextView) findViewById(R.id.tv_number);
        final TextView date = (TextView) findViewById(R.id.tv_date);
        final TextView status = (TextView) findViewById(R.id.tv_status);

        final TextView total = (TextView) findViewById(R.id.tv_total);

        // The order number is shown only when getStatus() returns 0; any other status leaves the
        // field blank.
        number.setText(order.getStatus() == 0 ? order.getFormattedName() : "");
        date.setText(order.getFormattedDateForUI());
        status.setText(order.getStatusString());

        new SettingsPreferences(this).getCurrencySymbol();
        // The singular label is used only for a quantity of exactly 1; 0 or 2.5 take the plural.
        total.setText(decimalFormat.format(order.getQuantity()) + " " +
                CustomLabelsManager.getLabel(
                        order.getQuantity() == 1 ? "$CP_OrderHistory_Item" : "$CP_OrderHistory_Items_Plural"));

        totalQuantity = (TextView) findViewById(R.id.tv_total_quantity);

        final TextView addItemsToCart = (TextView) findViewById(R.id.tv_place_order);
        SelectorHelper.applySelector(this, addItemsToCart, R.drawable.order_button_background);
        addItemsToCart.setOnClickListener(this);

        getLoaderManager().initLoader(LOADER_ORDER_PRODUCTS_ID, null, this);

        loadUnavailableProducts();
    }

    public static void statActivity(Context context, Order order) {
        Intent intent = new Intent(context, OrderDetailsActivity.class)
                .putExtra(EXTRA_ORDER, order);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap before the loader has delivered the order's products is ignored.
        if (id == R.id.tv_place_order && products != null) {
            List<DetailedOrderProduct> availableProducts = new ArrayList<>();
            for (DetailedOrderProduct product : products) {
                // Lines whose product id is in the unavailable set, or whose name is null, are
                // left out of what goes into the basket.
                if (!unavailableProducts.contains(product.getProductId()) && product.getName() != null) {
                    availableProducts.add(product);
                }
            }
            BasketManager.getInstance().addProductsFromHistory(availableProducts);
            // This screen is finished before the cart opens, so backing out of the cart does not
            // return here.
            finish();
            CartActivity.startActivity(this, getBackButtonText());
        }
    }

    @Override
    public Loader<List<DetailedOrderProduct>> onCreateLoader(int id, Bundle args) {
        // Only the order-products id yields a loader; any other id gets null.
        return id == LOADER_ORDER_PRODUCTS_ID ? new OrderProductLoader(this, order.getId()) : null;
    }

    @Override
    public void onLoadFinished(Loader<List<DetailedOrderProduct>> loader,
            List<DetailedOrderProduct> data) {
        // A copy is kept for the basket action, while the adapter receives the delivered list
        // itself.
        products = new ArrayList<>(data);
        adapter.setItems(data);
        adapter.notifyDataSetChanged();

        // The total counts lines, not units: three lines show "3 " plus the label, whatever their
        // quantities.
        totalQuantity.setText(products.size() + " " + CustomLabelsManager.getLabel("$CP_APP_Items_in_Total"));
    }

    @Override
    public void onLoaderReset(Loader<List<DetailedOrderProduct>> loader) {

    }

    @Override
    protected String getBackButtonText() {
        return CustomLabelsManager.getLabel("$CP_App_Back_to_Order");
    }

    /**
     * Collects the ids of products that are outside the customer catalogue or not available for
     * retailer orders. The query runs synchronously, and the cursor is closed once it has been
     * walked.
     */
    private void loadUnavailableProducts() {
        Cursor cursor = getContentResolver()
                .query(SyncContract.Products.CONTENT_URI, null, "is_customer_catalogue = 0 OR " +
                        "is_available_for_retailer_order = 0", null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Product product = Tables.TableProducts.cursorToProduct(cursor);
                unavailableProducts.add(product.getId());
            }
            cursor.close();
        }
    }
}
