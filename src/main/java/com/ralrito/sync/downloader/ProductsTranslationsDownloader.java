/*
 * Downloads product translations and applies them in two ways. The raw response bytes go to
 * ProductsTranslationsReader, and the picklist for the Product_Category__c field is stored as
 * category translations through CustomLabelsStorage. No content provider batch is built here. A
 * usage record is stored when requested, when the request fails or when the response is empty.
 */
package com.ralrito.sync.downloader;

import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralrito.ITGApplication;
import com.ralrito.api.request.IncludeBody;
import com.ralrito.api.request.ProductsTranslationsRequest;
import com.ralrito.api.response.PickListData;
import com.ralrito.api.response.SalesforceResponse;
import com.ralrito.exception.InvalidBuildException;
import com.ralrito.exception.SyncInterruptedException;
import com.ralrito.pref.CommonPreferences;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.reader.ProductsTranslationsReader;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public class ProductsTranslationsDownloader extends SyncDownloader<Void> {

    private final static String TAG = ProductsTranslationsDownloader.class.getSimpleName();

    private final SyncResult mSyncResult;
    private final ContentResolver mContentResolver;
    private final RestClient mRestClient;
    private final String mUserId;
    private final CommonPreferences mPref;
    private final IncludeBody mIncludeBody;
    private final boolean mIncludeToUss;

    public ProductsTranslationsDownloader(RestClient restClient, ObjectMapper objectMapper, String userId, SyncResult syncResult, ContentResolver contentResolver, IncludeBody pIncludeBody, boolean pIncludeToUss) {
        super(objectMapper);
        mRestClient = restClient;
        mUserId = userId;
        mSyncResult = syncResult;
        mContentResolver = contentResolver;
        mPref = new CommonPreferences(ITGApplication.getApp());
        mIncludeBody = pIncludeBody;
        mIncludeToUss = pIncludeToUss;
    }

    @Override
    public Void download() throws IOException, RemoteException, OperationApplicationException, InvalidBuildException, SyncInterruptedException {
        long startDate = System.currentTimeMillis();
        ProductsTranslationsRequest request = new ProductsTranslationsRequest(406, mUserId, 0L, mIncludeBody);
        RestResponse response = sendRequest(mRestClient, request, TAG);
        SalesforceResponse salesforceResponse = parseResponse(request, response);

        if (salesforceResponse.getResponses() != null && !salesforceResponse.getResponses().isEmpty()) {
            ProductsTranslationsReader reader = new ProductsTranslationsReader(ITGApplication.getApp());
            // The reader parses the raw bytes on its own, apart from the SalesforceResponse parsed
            // just above, so the same body is read twice.
            reader.parse(new ByteArrayInputStream(response.asBytes()));

            List<PickListData> pickListData = salesforceResponse.getResponses().get(0).getResponse().getPickListData();
            // Null entries and picklists for other fields are skipped; only Product_Category__c
            // translations are kept.
            if (pickListData != null && pickListData.size() > 0) {
                for (PickListData pickList : pickListData) {
                    if (pickList != null) {
                        if ("Product_Category__c".equals(pickList.getFieldName())) {
                            CustomLabelsStorage customLabelsStorage = new CustomLabelsStorage(ITGApplication.getApp());
                            customLabelsStorage.setCategoryTranslations(pickList);
                        }
                    }
                }
            }
            // Same rule as the products download: the record is stored only when asked for or when
            // the request did not succeed.
            if (mIncludeToUss || !response.isSuccess()) {
                RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
            }
        } else {
            L.logW(TAG, "Response is empty");
            // An empty response always stores a usage record, whatever mIncludeToUss says.
            RestUtil.storeUSS(mUserId, request, response, startDate, System.currentTimeMillis());
        }
        return null;
    }
}
