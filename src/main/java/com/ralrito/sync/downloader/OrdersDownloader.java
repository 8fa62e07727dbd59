/*
 * Fetches the account's retailer and transfer order items from the last two months with one query,
 * groups them into orders, and replaces the local order and order-product tables with the result.
 * download builds and sends the query through the base class helpers, then fills two maps: order
 * products keyed by order and product id, and orders built from those products. handleOrders and
 * handleOrderProducts each turn one map into an insert batch, clear their table and apply the
 * batch, and both add to the shared SyncResult insert count. The response is passed to
 * RestUtil.storeUSS when includeToUss is set or the request did not succeed.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.api.request.common.RestRequestWrapper;
import com.ralrito.api.response.OrderC;
import com.ralrito.api.response.OrderHistoryResponse;
import com.ralrito.api.response.OrderItemC;
import com.ralrito.data.Order;
import com.ralrito.data.OrderProduct;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.sync.SyncContract;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Download logic for orders.
 */
public class OrdersDownloader extends SyncDownloader<Void> {

    /**
     * Label sent with the request wrapper and passed to RestUtil.storeUSS for this download.
     */
    public static final String REQUEST_TYPE = "Order";

    private static final String TAG = OrdersDownloader.class.getSimpleName();

    private final RestClient mRestClient;
    private final SyncResult mSyncResult;

    private final ContentResolver mContentResolver;
    private final Context mContext;
    private final String mAccountId;
    private final String mUserId;
    /**
     * When true, successful responses are also passed to storeUSS; failed or missing responses are
     * passed to it regardless.
     */
    private final boolean mIncludeToUss;

    public OrdersDownloader(RestClient restclient, ObjectMapper objectMapper, String accountId, SyncResult syncResult,
                            ContentResolver contentResolver, boolean includeToUss) {
        super(objectMapper);
        mRestClient = restclient;
        mAccountId = accountId;
        mSyncResult = syncResult;
        mContentResolver = contentResolver;
        mContext = ITGApplication.getApp();
        // Read from the REST client's client info; used only when calling storeUSS.
        mUserId = mRestClient.getClientInfo().userId;
        mIncludeToUss = includeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        long startDate = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Cutoff is two calendar months before now at the same time of day, e.g. run on 15 May
        // gives 15 March; the query keeps only orders dated strictly after it.
        calendar.add(Calendar.MONTH, - 2);
        // Selects items of the given account with a Retailer Order or Transfer Order type and a
        // non-null product id, newest order first; the account id is placed inside the quoted
        // literal as is.
        RestRequest restRequest = RestRequest.getRequestForQuery(
                mContext.getString(R.string.api_version),
                "SELECT ID, Product_Id__c, Outer_Quantity__c, Quantity__c, Order__r.Account__c, "
                        + "Order__r.name, Order__r.Order_Date__c, Order__r.Order_Type__c, "
                        + "Order__r.Id, Order__r.Status__c "
                        + "FROM order_Item__c where Order__r.Account__c= '" + mAccountId + "' "
                        + "AND (Order__r.Order_Type__c = 'Retailer Order' or Order__r.Order_type__c = 'Transfer Order' ) "
                        + "and Product_Id__c <> NULL "
                        + "AND Order__r.Order_Date__c >" + Util.formatServerDate(calendar.getTimeInMillis()) + " "
                        + "ORDER BY Order__r.Order_Date__c DESC");
        RestResponse restResponse = sendRequest(mRestClient, new RestRequestWrapper(restRequest, REQUEST_TYPE), TAG);
        OrderHistoryResponse orderHistoryResponse = parseResponse(restRequest, restResponse, OrderHistoryResponse.class);
        Map<String, Order> orders = new HashMap<>();
        Map<String, OrderProduct> orderProducts = new HashMap<>();
        // When the response has no records both maps stay empty, so the handlers below leave the
        // existing tables untouched.
        if (orderHistoryResponse.getRecords() != null) {
            for (OrderItemC orderItemC : orderHistoryResponse.getRecords()) {
                OrderProduct orderProduct = orderItemC.buildOrderProduct();
                // Key is "orderId_productId", e.g. "A_P1"; a second item for the same order and
                // product replaces the first.
                orderProducts.put(orderProduct.getOrderId() + "_" + orderProduct.getProductId(), orderProduct);
            }
            // Second pass builds each order once, from the first item that names it; because
            // products are taken from the complete map, an order also gets items that appear later
            // in the records.
            for (OrderItemC orderItemC : orderHistoryResponse.getRecords()) {
                OrderC orderC = orderItemC.getOrderC();
                if (orderC != null) {
                    String orderId = orderC.getId();
                    if (!orders.containsKey(orderId)) {
                        List<OrderProduct> orderProductList = new ArrayList<>(orderProducts.values());
                        List<OrderProduct> products = getOrderProducts(orderProductList, orderId);
                        orders.put(orderId, orderC.buildOrder(products));
                    }
                }
            }
        }
        handleOrders(orders);
        handleOrderProducts(orderProducts);

        // Both this check and the storeUSS call run after the tables are written, so the response
        // is recorded only once the sync has completed.
        if (mIncludeToUss || restResponse ==  null || !restResponse.isSuccess()) {
            RestUtil.storeUSS(mUserId, REQUEST_TYPE, restResponse,
                    startDate, System.currentTimeMillis());
        }

        return null;
    }

    /**
     * Inserts each order with its id as the "_id" column, counting one insert per order in the
     * sync stats.
     */
    private void handleOrders(Map<String, Order> orders) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (Order order : orders.values()) {
            Log.i(TAG, "Scheduling insert: order_id=" + order.getId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.Order.CONTENT_URI)
                    .withValue("_id", order.getId())
                    .withValue("name", order.getName())
                    .withValue("date", order.getDate())
                    .withValue("price", order.getPrice().toPlainString())
                    .withValue("quantity", order.getQuantity())
                    .withValue("status", order.getStatus())
                    .withValue("account_id", order.getAccountId())
                    .build());
            mSyncResult.stats.numInserts++;
        }

        // apply changes to content provider
        boolean isChanges = !batch.isEmpty();
        // An empty batch skips the delete, so a download with no orders keeps the previously
        // stored ones.
        if (!isChanges) {
            L.log(TAG, "Orders already up-to-date.");
        } else {
            // Old rows are removed first so that the inserts below produce a full replacement
            // instead of duplicates.
            mContentResolver.delete(SyncContract.Order.CONTENT_URI, null, null);
            L.log(TAG, "Merge solution ready. Applying batch update");
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            // Observers of the full-sync URI are told the table changed; passing false asks for no
            // sync to the network.
            mContentResolver.notifyChange(SyncContract.Order.CONTENT_FULL_SYNC_URI, null, false);
        }
    }

    /**
     * Same replace pattern as handleOrders, but rows carry no explicit "_id"; each row is
     * identified by its order_id and product_id columns.
     */
    private void handleOrderProducts(Map<String, OrderProduct> orderProducts) throws RemoteException, OperationApplicationException {
        final ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (OrderProduct orderProduct : orderProducts.values()) {
            Log.i(TAG, "Scheduling insert: order_product_id=" + orderProduct.getOrderId() + "_" + orderProduct.getProductId());
            batch.add(ContentProviderOperation.newInsert(SyncContract.OrderProduct.CONTENT_URI)
                            .withValue("order_id", orderProduct.getOrderId())
                            .withValue("product_id", orderProduct.getProductId())
                            .withValue("price", orderProduct.getPrice().toPlainString())
                            .withValue("quantity", orderProduct.getQuantity())
                            .withValue("outer_quantity", orderProduct.getOuterQuantity())
                            .withValue("vat_rate", orderProduct.getVatRate())
                            .build());
            mSyncResult.stats.numInserts++;
        }

        boolean isChanges = !batch.isEmpty();
        if (!isChanges) {
            L.log(TAG, "Order products already up-to-date.");
        } else {
            mContentResolver.delete(SyncContract.OrderProduct.CONTENT_URI, null, null);
            L.log(TAG, "Merge solution ready. Applying batch update");
            mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
            mContentResolver.notifyChange(SyncContract.OrderProduct.CONTENT_FULL_SYNC_URI, null, false);
        }
    }

    /**
     * Linear filter by exact order id match; returns an empty list when no product belongs to the
     * order.
     */
    private List<OrderProduct> getOrderProducts(List<OrderProduct> orderProducts, String orderId) {
        List<OrderProduct> products = new ArrayList<>();
        for (OrderProduct orderProduct : orderProducts) {
            if (orderProduct.getOrderId().equals(orderId)) products.add(orderProduct);
        }
        return products;
    }

}
