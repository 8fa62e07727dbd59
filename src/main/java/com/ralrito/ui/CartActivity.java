/*
 * Shows the basket, lets the user remove one item or clear everything, and submits the order to
 * Salesforce. A cursor loader reads the products available for retailer orders and keeps only
 * those BasketManager holds. From them it fills the list, the total price and the item count. The
 * products list and totalPrice fields it builds are then reused by item removal and by submission.
 * Every confirmation dialog reports back through onPositiveButtonClick, which picks the action by
 * request code. A successful submit resets the basket, writes a local copy of the order through
 * the content provider, asks for an order sync, and hands off to SubmittedOrderActivity with a
 * status.
 */
package com.ralrito.ui;

import android.app.Activity;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.ralrito.R;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.pref.OutletPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncAdapter;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.adapter.CartItemAdapter;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.dialog.ConfirmDialogFragment;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.SelectorHelper;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends BaseActivity implements
        AlertDialogFragment.ActionListener,
        ConfirmDialogFragment.ActionListener,
        LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Intent key for the label passed on to SubmittedOrderActivity after a successful order;
     * startActivityForResult does not set it, so buttonText is then null.
     */
    private static final String EXTRA_BUTTON_TEXT = "extra.button_text";

    /**
     * Keys of the composite tree JSON body that submitOrder builds.
     */
    public static final String JSON_NAME_ATTRIBUTES = "attributes";
    public static final String JSON_NAME_TYPE = "type";
    public static final String JSON_NAME_REFERENCE_ID = "referenceId";
    public static final String JSON_NAME_RECORDS = "records";
    public static final String JSON_NAME_RESULTS = "results";

    /**
     * API names of the order object and of the fields written on each order item.
     */
    public static final String JSON_NAME_ORDER__C = "Order__c";
    public static final String JSON_NAME_PRODUCT_ID__C = "Product_Id__c";
    public static final String JSON_NAME_QUANTITY__C = "Quantity__c";
    public static final String JSON_NAME_OUTER_QUANTITY__C = "Outer_Quantity__c";
    public static final String JSON_NAME_VAT_RATE__C = "VAT_Rate__c";
    public static final String JSON_NAME_ACTUAL_PRICE__C = "Actual_Price__c";

    /**
     * Request codes that ConfirmDialogFragment hands back to onPositiveButtonClick to tell which
     * confirmation was accepted.
     */
    private static final int REQUEST_CODE_CONFIRM_DIALOG = 100;
    private static final int REQUEST_CODE_REMOVE_PRODUCT_CONFIRM_DIALOG = 101;
    private static final int REQUEST_CODE_CLEAR_BASKET_CONFIRM_DIALOG = 102;

    /**
     * Loader ids live in the LoaderManager's own id space, so sharing the value 101 with a dialog
     * request code causes no clash.
     */
    private static final int LOADER_PRODUCTS_ID = 101;

    private CartItemAdapter adapter;

    /**
     * Read once in onCreate: when true, basket counts are in outers, otherwise in packs; it
     * decides how every quantity and price below is converted.
     */
    private boolean isOuterMode;

    /**
     * Sum of getLinePrice over the loaded basket products; rebuilt on each load, reduced when an
     * item is removed, and stored as the local order's price.
     */
    private BigDecimal totalPrice = BigDecimal.ZERO;

    private TextView totalQuantityLabel;
    private TextView totalPriceLabel;
    private TextView submitButton;

    private ProgressDialog mProgressDialog;

    private String buttonText;

    /**
     * Basket products from the last load; null until onLoadFinished first runs, and read by
     * removal, by the request body and by the local history.
     */
    private List<Product> products;
    /**
     * Product waiting on the remove confirmation; set by the adapter's remove callback and cleared
     * once it has been removed.
     */
    private Product productToRemove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_cart);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(CustomLabelsManager.getLabel("$CP_APP_My_Basket"));

        // Null when the cart was opened through startActivityForResult.
        buttonText = getIntent().getStringExtra(EXTRA_BUTTON_TEXT);
        ListView cartItems = (ListView) findViewById(R.id.lv_cart_items);

        totalQuantityLabel = (TextView) findViewById(R.id.tv_total_quantity);
        totalPriceLabel = (TextView) findViewById(R.id.tv_total_price);
        submitButton = (TextView) findViewById(R.id.tv_place_order);

        SelectorHelper.applySelector(this, submitButton, R.drawable.order_button_background);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSubmitConfirmationDialog();
            }
        });

        TextView clearBasketButton = (TextView) findViewById(R.id.tv_clear_basket);
        clearBasketButton.setText(Html.fromHtml("<u>" + CustomLabelsManager.getLabel("$CP_APP_Clear_Basket") + "</u>"));
        clearBasketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showClearBasketConfirmationDialog();
            }
        });

        adapter = new CartItemAdapter(this);
        adapter.setListener(new CartItemAdapter.OnRemoveClickListener() {
            @Override
            public void onRemove(Product product) {
                // Kept in a field because the confirmation result arrives later in
                // onPositiveButtonClick with only a request code.
                productToRemove = product;
                showRemoveProductConfirmationDialog();
            }
        });

        cartItems.setAdapter(adapter);
        isOuterMode = new SettingsPreferences(this).isQuantitiesEnterInOuters();

        // Results arrive in onLoadFinished, which fills the list, the total price and the count
        // label.
        getLoaderManager().initLoader(LOADER_PRODUCTS_ID, null, this);
    }

    /**
     * Opens the cart with the label to show on the success screen after ordering.
     */
    public static void startActivity(Activity context, String buttonText) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra(EXTRA_BUTTON_TEXT, buttonText);
        context.startActivity(intent);
    }

    /**
     * Opens the cart without a button label, so a successful order passes a null label onward.
     */
    public static void startActivityForResult(Activity context, int requestCode) {
        Intent intent = new Intent(context, CartActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Not cancelable, so the user must choose submit or cancel; submit leads to submitOrder.
     */
    public void showSubmitConfirmationDialog() {
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                null,
                CustomLabelsManager.getLabel("$CP_Cart_SubmitOrder"),
                REQUEST_CODE_CONFIRM_DIALOG,
                CustomLabelsManager.getLabel("$CP_Cart_Submit"),
                CustomLabelsManager.getLabel("$CP_Menu_LogOut_Cancel")
        );
        confirmDialog.setCancelable(false);
        showDialog(confirmDialog);
    }

    /**
     * Accepting leads to the removal branch of onPositiveButtonClick for productToRemove.
     */
    public void showRemoveProductConfirmationDialog() {
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                null,
                CustomLabelsManager.getLabel("$CP_APP_My_Basket_Remove_Item_Message"),
                REQUEST_CODE_REMOVE_PRODUCT_CONFIRM_DIALOG,
                CustomLabelsManager.getLabel("$CP_APP_Remove"),
                CustomLabelsManager.getLabel("$CP_Menu_LogOut_Cancel")
        );
        showDialog(confirmDialog);
    }

    /**
     * Accepting resets the whole basket and closes the cart.
     */
    public void showClearBasketConfirmationDialog() {
        ConfirmDialogFragment confirmDialog = ConfirmDialogFragment.newInstance(
                null,
                CustomLabelsManager.getLabel("$CP_APP_My_Basket_Remove_All_Message"),
                REQUEST_CODE_CLEAR_BASKET_CONFIRM_DIALOG,
                CustomLabelsManager.getLabel("$CP_APP_Remove"),
                CustomLabelsManager.getLabel("$CP_Menu_LogOut_Cancel")
        );
        showDialog(confirmDialog);
    }

    /**
     * Shows the minimum quantity from settings; because onOkClick finishes on any request code,
     * acknowledging this alert closes the cart.
     */
    public void showInvalidCapacityDialog() {
        SettingsPreferences preferences = new SettingsPreferences(this);
        AlertDialogFragment alertDialog = AlertDialogFragment.newInstance(
                CustomLabelsManager.getLabel("$CP_Cart_Remember"),
                getString(R.string.cart__min_bunch_size, preferences.getMinQuantity())
        );
        alertDialog.setCancelable(false);
        showDialog(alertDialog);
    }

    /**
     * Builds one Order__c record with its Order_Items__r children as a single composite tree body
     * and POSTs it, so the header and all items go in one request. Shape: records[ {
     * attributes{type, referenceId}, Account__c, Order_Date__c, Order_Type__c, Status__c,
     * Order_Items__r{ records[ items ] } } ]. Any exception thrown while building or sending is
     * only printed, and no dialog is shown for it.
     */
    private void submitOrder() {
        try {
            JSONObject orderJsonObj = new JSONObject();
            JSONArray recordsJsonArray = new JSONArray();
            orderJsonObj.put(JSON_NAME_RECORDS, recordsJsonArray);

            JSONObject attrJsonObj = new JSONObject();
            attrJsonObj.put(JSON_NAME_TYPE, JSON_NAME_ORDER__C);
            // The composite tree API needs a referenceId on every record; each one here is
            // System.nanoTime() taken when that record is built.
            attrJsonObj.put(JSON_NAME_REFERENCE_ID, String.valueOf(System.nanoTime()));

            JSONObject orderItemJsonObj = new JSONObject();
            orderItemJsonObj.put(JSON_NAME_ATTRIBUTES, attrJsonObj);
            orderItemJsonObj.put("Account__c",
                    new OutletPreferences(this).getAccount().getId());
            // Sent as epoch milliseconds, not as a date string.
            orderItemJsonObj.put("Order_Date__c",
                    System.currentTimeMillis());
            orderItemJsonObj.put("Order_Type__c",
                    "Retailer Order");
            orderItemJsonObj.put("Status__c",
                    "Confirmed");

            // Child records go under the relationship name as their own records array, which is
            // attached further down; this works because org.json keeps a reference to the object
            // it is given.
            JSONObject orderItemsJsonObj = new JSONObject();
            orderItemJsonObj.put(
                    "Order_Items__r", orderItemsJsonObj);

            recordsJsonArray.put(orderItemJsonObj);

            JSONArray orderRecordsJsonArray = new JSONArray();
            orderItemsJsonObj.put(JSON_NAME_RECORDS, orderRecordsJsonArray);

            for (Product product : products) {
                JSONObject productAttrJsonObj = new JSONObject();
                productAttrJsonObj.put(JSON_NAME_TYPE,
                        "Order_Item__c");
                productAttrJsonObj.put(JSON_NAME_REFERENCE_ID,
                        String.valueOf(System.nanoTime()));

                JSONObject productJsonObj = new JSONObject();
                productJsonObj.put(JSON_NAME_ATTRIBUTES,
                        productAttrJsonObj);
                productJsonObj.put(
                        JSON_NAME_PRODUCT_ID__C,
                        product.getId());
                // Quantity__c is always in packs: in outer mode 3 outers at 12 packs per outer
                // give 36, while in pack mode 24 packs stay 24.
                productJsonObj.put(
                        JSON_NAME_QUANTITY__C,
                        product.getAddedItemsCount() * (isOuterMode ? product.getPackToOuterUnit() : 1));
                // Outer_Quantity__c is in outers as a float: outer mode keeps the count (3 gives
                // 3.0), pack mode divides by packs per outer (24/12 gives 2.0, 18/12 gives 1.5).
                productJsonObj.put(
                        JSON_NAME_OUTER_QUANTITY__C,
                        product.getAddedItemsCount() / (float) (isOuterMode ? 1 : product.getPackToOuterUnit()));
                productJsonObj.put(
                        JSON_NAME_VAT_RATE__C,
                        product.getVatRate());
                productJsonObj.put(
                        JSON_NAME_ACTUAL_PRICE__C,
                        product.getPrice());

                orderRecordsJsonArray.put(productJsonObj);
            }

            HttpEntity fieldsData = RestUtil.prepareFieldsData(
                    orderJsonObj.toString());
            RestRequest restRequest = new RestRequest(
                    RestRequest.RestMethod.POST,
                    "/services/data/v34.0/composite/tree/Order__c/",
                    fieldsData);
            // Blocks the screen with a non-cancelable progress dialog until one of the callbacks
            // dismisses it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
            executeSalesforceRequest(restRequest,
                    new SalesforceRequestCallback(this) {
                        @Override
                        public void onSuccess(RestRequest request,
                                              RestResponse response) {
                            mProgressDialog.dismiss();
                            // The basket is cleared before storeOrderHistory, which reads this
                            // activity's products and totalPrice fields rather than the basket.
                            BasketManager.getInstance().resetBasket();
                            storeOrderHistory();
                            // The cart finishes before the result screen starts, so it is not left
                            // on the back stack behind it.
                            finish();
                            SubmittedOrderActivity.startActivity(CartActivity.this,
                                    SubmittedOrderActivity.Status.SUCCESS,
                                    buttonText);
                        }

                        @Override
                        public void onError(Exception ex) {
                            mProgressDialog.dismiss();
                            // No network and timeouts get the no-connectivity screen, and every
                            // other error counts as a server error; the basket is kept in both
                            // cases.
                            if (ex instanceof NoConnectionError || ex instanceof TimeoutError) {
                                SubmittedOrderActivity.startActivity(CartActivity.this,
                                        SubmittedOrderActivity.Status.NO_CONNECTIVITY,
                                        CustomLabelsManager.getLabel("$CP_App_Back_to_Order"));
                            } else {
                                SubmittedOrderActivity.startActivity(CartActivity.this,
                                        SubmittedOrderActivity.Status.SERVER_ERROR,
                                        CustomLabelsManager.getLabel("$CP_App_Back_to_Order"));
                            }

                        }
                    }, false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a local copy of the submitted order: one Order row, plus one OrderProduct row per
     * product linked by a temporary id taken from the current time in milliseconds. All rows go in
     * a single applyBatch call, so the header is inserted before its items. The order sync is
     * requested even when the batch fails, which is only logged.
     */
    private void storeOrderHistory() {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        String tempOrderId = String.valueOf(System.currentTimeMillis());

        // The order row's quantity is the number of distinct products, not their units, and status
        // 0 together with uploaded 0 on the items marks them for the order sync.
        batch.add(ContentProviderOperation
                .newInsert(SyncContract.Order.CONTENT_URI)
                .withValue("_id", tempOrderId)
                .withValue("account_id", new OutletPreferences(this).getAccount().getId())
                .withValue("date", System.currentTimeMillis())
                .withValue("price", totalPrice.toPlainString())
                .withValue("quantity", products.size())
                .withValue("status", 0)
                .build());

        for (Product product : products) {
            // Item quantities use the same pack and outer conversions as the Salesforce request,
            // stored as doubles.
            batch.add(ContentProviderOperation
                    .newInsert(SyncContract.OrderProduct.CONTENT_URI)
                    .withValue("order_id", tempOrderId)
                    .withValue("product_id", product.getId())
                    .withValue("quantity", (double) (product.getAddedItemsCount() * (isOuterMode ? product.getPackToOuterUnit() : 1)))
                    .withValue("outer_quantity", (double) (product.getAddedItemsCount() / (float) (isOuterMode ? 1 : product.getPackToOuterUnit())))
                    .withValue("vat_rate", product.getVatRate())
                    .withValue("price", product.getPrice())
                    .withValue("uploaded", 0)
                    .build());
        }

        try {
            getContentResolver().applyBatch("com.ralrito.sync.provider", batch);
        } catch (RemoteException | OperationApplicationException e) {
            L.log("Cannot insert order or products", e);
        }

        SyncHelper.requestSync(SyncAdapter.SYNC_ACTION_SYNC_ORDER, this);
    }

    private int getOutersQuantity(List<Product> products) {
        int quantity = 0;
        for (Product p : products) {
            if (isOuterMode)
                quantity += p.getAddedItemsCount();
            else
                quantity += p.getAddedItemsCount() / (float) p.getPackToOuterUnit();
        }

        return quantity;
    }

    /**
     * The price is per pack; calculateItemsPrice counts the basket quantity in outers.
     */
    private BigDecimal getLinePrice(Product product) {
        // In pack mode the line price is count times pack price, worked out in double, e.g. 24
        // packs at 1.50 give 36.0.
        return isOuterMode ? product.calculateItemsPrice() : BigDecimal.valueOf(product.getAddedItemsCount() * product.getPrice());
    }

    private void showTotalPrice() {
        // Formats totalPrice with the currency symbol from settings through a string resource.
        totalPriceLabel.setText(getString(R.string.general__currency_format, new SettingsPreferences(this).getCurrencySymbol(), totalPrice));
    }

    /**
     * Closes the cart whenever an alert is acknowledged, whatever its request code.
     */
    @Override
    public void onOkClick(int requestCode) {
        finish();
    }

    @Override
    public void onCancel(int requestCode) {

    }

    @Override
    public void onPositiveButtonClick(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_CONFIRM_DIALOG:
                submitOrder();
                break;
            case REQUEST_CODE_REMOVE_PRODUCT_CONFIRM_DIALOG:
                // Order matters: the basket, list and adapter are updated first, and the line
                // price is subtracted before productToRemove is cleared, since getLinePrice needs
                // that product.
                BasketManager.getInstance().removeProduct(productToRemove.getId());
                products.remove(productToRemove);
                adapter.setItems(products);
                adapter.notifyDataSetChanged();
                totalPrice = totalPrice.subtract(getLinePrice(productToRemove));
                showTotalPrice();
                productToRemove = null;
                // The count comes from BasketManager, so it already reflects the removal; once the
                // basket is empty the cart closes.
                totalQuantityLabel.setText(BasketManager.getInstance().getItemsQuantity()
                        + " " + CustomLabelsManager.getLabel("$CP_APP_Items_in_Total"));
                if (BasketManager.getInstance().getItemsQuantity() == 0) {
                    finish();
                }
                break;
            case REQUEST_CODE_CLEAR_BASKET_CONFIRM_DIALOG:
                // No list or total update is needed because the activity closes right after.
                BasketManager.getInstance().resetBasket();
                finish();
                break;
        }
    }

    @Override
    public void onNegativeButtonClick(int requestCode) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null for any other id; initLoader is only ever called with LOADER_PRODUCTS_ID
        // here.
        CursorLoader loader = null;
        switch (id) {
            case LOADER_PRODUCTS_ID:
                // Only products flagged for retailer orders are queried; basket membership is
                // filtered later in onLoadFinished.
                loader = new CursorLoader(this, SyncContract.Products.CONTENT_URI , null,
                        "is_available_for_retailer_order = ?",
                        new String[]{"1"}, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_PRODUCTS_ID:
                // Built from scratch on each delivery, so a reload after a data change replaces
                // the earlier list and total.
                products = new ArrayList<>();
                BasketManager basketManager = BasketManager.getInstance();
                // A redelivered cursor has already been walked, so it is moved back first.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    Product product = Tables.TableProducts.cursorToProduct(data);
                    // Only basket items are kept, each given its basket quantity before it is
                    // priced.
                    if (basketManager.isInBasket(product)) {
                        product.setItemsInCart(basketManager.getQuantity(product));
                        products.add(product);
                    }
                }
                totalPrice = BigDecimal.ZERO;

                for (Product product : products) {
                    // Adds to the total kept in the field, which starts again on each load.
                    totalPrice = totalPrice.add(getLinePrice(product));
                }
                showTotalPrice();
                adapter.setItems(products);
                adapter.notifyDataSetChanged();
                totalQuantityLabel.setText(BasketManager.getInstance().getItemsQuantity()
                        + " " + CustomLabelsManager.getLabel("$CP_APP_Items_in_Total"));
                // With nothing to order, the submit button is greyed with a multiply filter and
                // loses its click listener; nothing here restores it on a later load.
                if (products.isEmpty()) {
                    submitButton.getBackground().setColorFilter(Color.parseColor("#bbbbbb"), PorterDuff.Mode.MULTIPLY);
                    submitButton.setOnClickListener(null);
                }
                break;

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

}
