package com.ralrito.ui;

import android.support.v7.app.AppCompatActivity;

import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.ClientManager;
import com.salesforce.androidsdk.rest.RestClient;

/**
 * On every resume asks the SDK for the signed-in user's client and hands it to onResume(RestClient);
 * with no signed-in user the SDK opens its login screen instead.
 */
public abstract class AppCompatSalesforceActivity extends AppCompatActivity {

    public abstract void onResume(RestClient client);

    @Override
    public void onResume() {
        super.onResume();
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        new ClientManager(this, sdk.getAccountType(), sdk.getLoginOptions(), sdk.shouldLogoutWhenTokenRevoked())
                .getRestClient(this, new ClientManager.RestClientCallback() {
                    @Override
                    public void authenticatedRestClient(RestClient client) {
                        if (client == null) {
                            SalesforceSDKManager.getInstance().logout(AppCompatSalesforceActivity.this);
                        } else {
                            onResume(client);
                        }
                    }
                });
    }
}
