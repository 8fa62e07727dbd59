/*
 * Downloads product records and their price-list items in one request, then merges them into the
 * local products table through a single content provider batch. Incoming records are sorted into
 * three maps keyed by product id: products, retailer-order prices and customer-catalogue
 * recommended retail prices. Server-side deletions are scheduled first. A pass over every stored
 * row then turns changed matches into updates and removes each match from the products map, so
 * whatever remains afterwards is inserted. A non-empty batch is applied, listeners are notified, a
 * usage record may be stored and availability is recalculated.
 */
package com.ralrito.sync.downloader;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.api.request.IncludeBody;
import com.ralrito.api.request.ProductsRequest;
import com.ralrito.api.response.Datum;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.api.response.UrlData;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.PerformanceAvailabilityState;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sync step with no return value; its effect is the batch it applies and the counts it adds to
 * mSyncResult.stats.
 */
public class ProductsDownloader extends SyncDownloader<Void> {
    private static final String TAG = ProductsDownloader.class.getSimpleName();

    private final String mAccountId;
    private final SyncResult mSyncResult;
    /**
     * Written into the last_sync column of every inserted or fully updated row, and saved as the
     * new-data sync time when anything is inserted.
     */
    private final long mStartSyncTime;
    /**
     * Only handed to ProductsRequest; the merge below does not read it.
     */
    private final long mLastSyncTime;
    private final ContentResolver mContentResolver;
    private final String mUserId;
    private final RestClient mRestClient;
    private final CommonPreferences mPref;
    private final IncludeBody mIncludeBody;
    /**
     * Half the screen size bounds decoded product images; a 1080x1920 screen gives a 540x960
     * limit.
     */
    private final int maxBitmapWidth;
    private final int maxBitmapHeight;
    private final boolean mIncludeToUss;
    /**
     * Set at the start of each download() and passed with the finish time to RestUtil.storeUSS, so
     * the stored record covers request, parse and merge.
     */
    private long startDate;

    public ProductsDownloader(RestClient restClient, ObjectMapper objectMapper, String userId, String accountId, SyncResult syncResult, long startSyncTime, long lastSyncTime, ContentResolver contentResolver, IncludeBody pIncludeBody, boolean pIncludeToUss) {
        super(objectMapper);
        mRestClient = restClient;
        mUserId = userId;
        mAccountId = accountId;
        mSyncResult = syncResult;
        mStartSyncTime = startSyncTime;
        mLastSyncTime = lastSyncTime;
        mContentResolver = contentResolver;
        mPref = new CommonPreferences(ITGApplication.getApp());
        mIncludeBody = pIncludeBody;
        Point pointSize = Util.getScreenSize(ITGApplication.getApp());
        maxBitmapWidth = pointSize.x / 2;
        maxBitmapHeight = pointSize.y / 2;
        mIncludeToUss = pIncludeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException {
        startDate = System.currentTimeMillis();
        // Static field shared by every Datum, filled from settings before the response is parsed
        // and before getCustomProductFields is read below.
        Datum.productFieldNames = new SettingsPreferences(ITGApplication.getApp()).getCustomProductFieldNames();
        // mIncludeBody also decides whether image bodies are decoded below; they are only handled
        // under INCLUDE_BODY.
        ProductsRequest request = new ProductsRequest(2, mUserId, mAccountId, mLastSyncTime, mIncludeBody);

        RestResponse response = sendRequest(mRestClient, request, TAG);

        SalesforceResponse salesforceResponse = parseResponse(request, response);

        // Build hash table of incoming entries
        if (salesforceResponse.getResponses() != null && !salesforceResponse.getResponses().isEmpty()) {

            // Only the first response entry is read; it carries both record types, the deleted ids
            // and the image data together.
            List<Datum> datum = salesforceResponse.getResponses().get(0).getResponse().getData();
            List<String> deletedItems = salesforceResponse.getResponses().get(0).getResponse().getDeletedData();

            ArrayList<ContentProviderOperation> batch = new ArrayList<>();

            // ArrayMap keyed by product id; a later record with the same id replaces an earlier
            // one.
            Map<String, Datum> productsMap = new ArrayMap<>();

            // Price items are keyed by the product they belong to, not by their own id, so
            // getPrice can look them up by product id.
            Map<String, Datum> pricesMap = new ArrayMap<>();
            Map<String, Datum> rrpMap = new ArrayMap<>();

            if (datum != null) {
                for (Datum p : datum) {
                    L.log(TAG, p.getAttributes().getType());

                    if (p.getAttributes().getType().equals("Product__c")) {
                        if (mIncludeBody == IncludeBody.INCLUDE_BODY) {
                            // Saves the image under the product id in the cache directory and
                            // keeps its file URI; an empty string is kept when no image matches.
                            p.setImagePath(decodeBitmap(salesforceResponse.getResponses().get(0).getResponse().getUrlData(), p.getId(), Util.getCacheDirectory()));
                        }
                        // Products that are no longer orderable or no longer in the customer
                        // catalogue are taken out of the current basket.
                        if (!p.isAvailableForRetailerOrder() || !p.isCustomerCatalogue()) {
                            BasketManager.getInstance().removeProduct(p.getId());
                        }
                        productsMap.put(p.getId(), p);

                    } else if (p.getAttributes().getType().equals("Price_List_Item__c")) {

                        // contains is a substring test, so one item whose order type holds both
                        // labels is put in both pricesMap and rrpMap.
                        if (p.getPriceListOrderType().contains("Retailer Order")) {
                            pricesMap.put(p.getProduct(), p);
                        }
                        if (p.getPriceListOrderType().contains("Customer Catalogue")) {
                            rrpMap.put(p.getProduct(), p);
                        }
                    }
                }
            }

            // Schedule deletions
            for (String deletedItem : deletedItems) {
                // Each deletion targets the products URI with the id appended, and the product is
                // also removed from the basket.
                Uri productsUri = SyncContract.Products.CONTENT_URI.buildUpon().appendPath(deletedItem).build();
                L.log(TAG, "Scheduling deletion: productsUri=" + productsUri);
                batch.add(ContentProviderOperation.newDelete(productsUri).build());
                mSyncResult.stats.numDeletes++;
                BasketManager.getInstance().removeProduct(deletedItem);
            }
            Cursor c = null;
            try {
                // Find stale data
                c = mContentResolver.query(SyncContract.Products.CONTENT_URI, null, null, null, null);
                while (c.moveToNext()) {
                    mSyncResult.stats.numEntries++;
                    // Snapshot of the update count, compared at the end of the iteration to log
                    // rows that got no operation.
                    final long numUpdates = mSyncResult.stats.numUpdates;
                    Product product = Tables.TableProducts.cursorToProduct(c);
                    Datum match = productsMap.get(product.getId());

                    if (match != null) {
                        // Already stored, so it is not inserted again
                        productsMap.remove(product.getId());
                    }

                    final Uri prodUri = SyncContract.Products.CONTENT_URI.buildUpon().appendPath(product.getId()).build();
                    // Full update when the response holds this product and it differs from the
                    // stored row.
                    if (match != null && !product.equals(match)) {
                        // Update existing record
                        L.log(TAG, "Scheduling update: productUri=" + prodUri);
                        // Every column is rewritten; a product without a price item gets 0 for
                        // price or recommended price, and a quantity increment of 0 is stored as
                        // 1.
                        batch.add(ContentProviderOperation.newUpdate(prodUri)
                                .withValue("id", match.getId())
                                .withValue("name", match.getName())
                                .withValue("product_code", match.getProductCode())
                                .withValue("mdm_product_code", match.getMdmProductCode())
                                .withValue("product_category", match.getProductCategory())
                                .withValue("brand_family", match.getProductBrandFamily())
                                .withValue("is_available_for_retailer_order", match.isAvailableForRetailerOrder())
                                .withValue("pack_to_outer_unit", match.getPackToOuterUnit())
                                .withValue("product_image", match.getImagePath())
                                .withValue("attachment_id", match.getProductAttachmentId())
                                .withValue("price", getPrice(pricesMap, match.getId()))
                                .withValue("recommended_retail_price", getPrice(rrpMap, match.getId()))
                                .withValue("quantity_increment", match.getQuantityIncrement() == 0 ? 1 : match.getQuantityIncrement())
                                .withValue("vat_rate", match.getVatRate())
                                .withValue("last_sync", mStartSyncTime)
                                .withValue("is_customer_catalogue", match.isCustomerCatalogue())
                                .withValue("order_sequence", match.getOrderSequence())
                                .withValue("custom_fields", match.getCustomProductFields())
                                .build());

                        mSyncResult.stats.numUpdates++;
                    } else {
                        // Reached when the product is absent from the response or unchanged; price
                        // items alone can still change it. Each differing price becomes its own
                        // one-column update, e.g. stored price 1.50 with an incoming
                        // retailer-order item of 1.75 gives an update setting price to 1.75.
                        Datum matchPrice = pricesMap.get(product.getId());
                        if (matchPrice != null) {
                            // matchPrice.getProduct() is the key it was found under, so getPrice
                            // returns matchPrice's own price.
                            if (product.getPrice() != getPrice(pricesMap, matchPrice.getProduct())) {
                                // Update existing record
                                L.log(TAG, "Scheduling update: productUri=" + prodUri);
                                batch.add(ContentProviderOperation.newUpdate(prodUri)
                                        .withValue("price", getPrice(pricesMap, matchPrice.getProduct()))
                                        .build());
                                mSyncResult.stats.numUpdates++;
                            }
                        }
                        Datum matchRrp = rrpMap.get(product.getId());
                        if (matchRrp != null) {
                            if (product.getRecommendedRetailPrice() != getPrice(rrpMap, matchRrp.getProduct())) {
                                // Update existing record
                                L.log(TAG, "Scheduling update: productUri=" + prodUri);
                                batch.add(ContentProviderOperation.newUpdate(prodUri)
                                        .withValue("recommended_retail_price", getPrice(rrpMap, matchRrp.getProduct()))
                                        .build());
                                mSyncResult.stats.numUpdates++;
                            }
                        }
                    }

                    // No update was added for this row in either branch.
                    if (numUpdates == mSyncResult.stats.numUpdates) {
                        L.log(TAG, "No action: " + prodUri);
                    }
                }
            } finally {
                // Inherited helper; runs even when the loop throws, so the cursor is released on
                // every path.
                closeCursor(c);
            }
            // Add new items
            for (Datum prod : productsMap.values()) {
                Log.i(TAG, "Scheduling insert: product_id=" + prod.getId() + " " + prod.getProductBrandFamily());
                batch.add(ContentProviderOperation.newInsert(SyncContract.Products.CONTENT_URI)
                        .withValue("id", prod.getId())
                        .withValue("name", prod.getName())
                        .withValue("product_code", prod.getProductCode())
                        .withValue("mdm_product_code", prod.getMdmProductCode())
                        .withValue("product_category", prod.getProductCategory())
                        .withValue("brand_family", prod.getProductBrandFamily())
                        .withValue("is_available_for_retailer_order", prod.isAvailableForRetailerOrder())
                        .withValue("pack_to_outer_unit", prod.getPackToOuterUnit())
                        .withValue("product_image", prod.getImagePath())
                        .withValue("attachment_id", prod.getProductAttachmentId())
                        .withValue("price", getPrice(pricesMap, prod.getId()))
                        .withValue("recommended_retail_price", getPrice(rrpMap, prod.getId()))
                        .withValue("quantity_increment", prod.getQuantityIncrement() == 0 ? 1 : prod.getQuantityIncrement())
                        .withValue("vat_rate", prod.getVatRate())
                        .withValue("last_sync", mStartSyncTime)
                        .withValue("is_customer_catalogue", prod.isCustomerCatalogue())
                        .withValue("order_sequence", prod.getOrderSequence())
                        .withValue("custom_fields", prod.getCustomProductFields())
                        .build());
                mSyncResult.stats.numInserts++;
            }

            // The new-data time moves only when at least one product is inserted; updates and
            // deletes leave it unchanged.
            if (!productsMap.isEmpty()) {
                mPref.setNewDataSyncTime(mStartSyncTime);
            }
            boolean hasChanges = !batch.isEmpty();
            if (!hasChanges) {
                L.log(TAG, "Products already up-to-date.");
            } else {
                L.log(TAG, "Merge solution ready. Applying batch update");
                // All operations go to the provider authority in one call; any failure is thrown
                // out of download() before notifyChange runs.
                mContentResolver.applyBatch("com.ralrito.sync.provider", batch);
                mContentResolver.notifyChange(SyncContract.Products.CONTENT_FULL_SYNC_URI, null, false);

                // Store the USS record for this batch
                if (mIncludeToUss || response == null || !response.isSuccess()) {
                    RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
                }
                // recalculate availability
                new PerformanceAvailabilityState(ITGApplication.getApp()).recalculateAvailability();
            }

        } else {
            // An empty response always stores a usage record, whatever mIncludeToUss says.
            L.logW(TAG, "Response is empty");
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }

        return null;
    }

    private String decodeBitmap(List<UrlData> pImages, String productId, File cacheDirectory) {
        String filePath = "";
        for (UrlData image : pImages) {
            if (image.getParentId().equals(productId)) {
                Bitmap bitmap = Util.convertBase64ToBitmap(image.getBody(), maxBitmapWidth, maxBitmapHeight);
                Util.saveBitmapToFile(bitmap, cacheDirectory + "/" + productId);
                filePath = "file://" + cacheDirectory + "/" + productId;
                break;
            }

        }
        return filePath;
    }

    /**
     * Returns the price of the item filed under productId, or 0 when there is none.
     */
    private double getPrice(Map<String, Datum> pricesMap, String productId) {
        Datum priceDatum = pricesMap.get(productId);
        return priceDatum != null ? priceDatum.getPrice() : 0;
    }
}
