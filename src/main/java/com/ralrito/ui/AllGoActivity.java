/*
 * Shows a web reward store page that needs a session token from a SOAP service. onCreate sets up
 * the WebView and reads the profile once; if there is none, an error dialog is shown and either
 * dialog button finishes the activity. Each onResume with a profile starts a background task that
 * sends the profile's email and AllGo pin to the endpoint and returns the token. On success the
 * page is loaded with the token, otherwise the same error dialog appears. onPause cancels the
 * running task, and Back steps through web history before leaving the screen.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrito.ITGApplication;
import com.ralrito.R;
import com.ralrito.data.Profile;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.L;
import com.salesforce.androidsdk.rest.RestClient;

import java.io.IOException;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class AllGoActivity extends BaseActivity implements AlertDialogFragment.ActionListener {

    private final static String TAG = AllGoActivity.class.getSimpleName();
    private WebView webView;
    /**
     * Replaced on every resume; onPause cancels only the most recent task.
     */
    private GetSessionIdAsyncTask sessionIdAsyncTask;
    /**
     * Read once in onCreate; while it is null no token request is ever started.
     */
    private Profile profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_go);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Home_RewardStore"));
        webView = (WebView) findViewById(R.id.wv_content);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        WebSettings webSettings = webView.getSettings();
        // Scripts are allowed to run in the loaded reward store pages.
        webSettings.setJavaScriptEnabled(true);

        profile = new SettingsPreferences(this).getProfile();
        if (profile == null) {
            showDialog(AlertDialogFragment.newInstance(getString(R.string.error__error), getString(R.string.allgo__can_not_get_session_id)));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume(RestClient client) {
        super.onResume(client);
        if (profile != null) {
            // A new task per resume means that returning to the screen fetches a new token and
            // reloads the page.
            sessionIdAsyncTask = new GetSessionIdAsyncTask(getThemeManager().getRewardStore(), getThemeManager().getAllGoEndpoint(), profile.getEmailAddress(), profile.getAllGoPin());
            // Runs on the thread pool rather than the default serial executor, so other AsyncTasks
            // in the app do not queue it.
            sessionIdAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sessionIdAsyncTask != null) {
            // cancel(true) may interrupt the SOAP call in progress.
            sessionIdAsyncTask.cancel(true);
        }
    }

    @Override
    public void onOkClick(int requestCode) {
        finish();
    }

    @Override
    public void onCancel(int requestCode) {
        finish();
    }

    /**
     * Runs the token request off the main thread; the progress indicator shown before the call is
     * hidden when the result is delivered.
     */
    private class GetSessionIdAsyncTask extends AsyncTask<Void, Void, String> {

        public static final String NAMESPACE = "http://tempuri.org/";
        public static final String SOAP_ACTION = "http://tempuri.org/IAPI/GetUserToken";
        public static final String METHOD_NAME = "GetUserTokenRequest";

        private final String rewardStore;
        private final String allGoEndpoint;
        private final String allGoUserId;
        private final String allGoPin;

        private GetSessionIdAsyncTask(String rewardStore, String allGoEndpoint, String allGoUserId, String allGoPin) {
            this.rewardStore = rewardStore;
            this.allGoEndpoint = allGoEndpoint;
            this.allGoUserId = allGoUserId;
            this.allGoPin = allGoPin;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected String doInBackground(Void... arg0) {

            String sessionId = null;
            try {
                // Properties go in this order, AllGoPin then AllGoUserID, each qualified with
                // NAMESPACE.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

                PropertyInfo allGoUserIDInfo = new PropertyInfo();
                allGoUserIDInfo.setNamespace(NAMESPACE);
                allGoUserIDInfo.setName("AllGoPin");
                allGoUserIDInfo.setValue(allGoPin);
                request.addProperty(allGoUserIDInfo);
                // The same variable is reused for the second property, so a new PropertyInfo is
                // created first to keep the first property intact.
                allGoUserIDInfo = new PropertyInfo();
                allGoUserIDInfo.setNamespace(NAMESPACE);
                allGoUserIDInfo.setName("AllGoUserID");
                allGoUserIDInfo.setValue(allGoUserId);
                request.addProperty(allGoUserIDInfo);
                // SOAP 1.1 envelope; SOAP_ACTION is sent with the call as the action header.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(allGoEndpoint);
                // requestDump and responseDump are filled only when debug is on; otherwise the two
                // log lines print null.
                androidHttpTransport.debug = ITGApplication.isDebugMode();
                androidHttpTransport.call(SOAP_ACTION, envelope);
                L.log(TAG, "Request: " + androidHttpTransport.requestDump);
                L.log(TAG, "Response: " + androidHttpTransport.responseDump);
                Vector<SoapPrimitive> response = (Vector<SoapPrimitive>) envelope.getResponse();
                // The token is the second element of the response vector; with fewer than two
                // elements, or a null second one, sessionId stays null.
                if (response.size() >= 2 && response.get(1) != null) {
                    sessionId = (String) response.get(1).getValue();
                }
            } catch (XmlPullParserException | IOException e) {
                // A parse or network failure is logged and null is returned, which leads to the
                // error dialog.
                L.log(e);
            }
            return sessionId;
        }

        @Override
        protected void onPostExecute(String sessionId) {
            hideProgress();
            if (!isCancelled()) {
                // The page base is rewardStore; allGoEndpoint is used only for the SOAP call.
                // Without a token the dialog is shown instead of the page.
                if (sessionId == null) {
                    showDialog(AlertDialogFragment.newInstance(getString(R.string.error__error), getString(R.string.allgo__can_not_get_session_id)));
                } else {
                    loadWeb(rewardStore, sessionId);
                }
            }
        }
    }

    private void loadWeb(String rewardStore, String sessionId) {
        // With rewardStore S and token T the loaded address is "S/points/login.aspx?Token=T".
        webView.loadUrl(rewardStore + "/points/login.aspx?Token=" + sessionId);
    }

    /**
     * Convenience launcher that takes no extras; all data is read from preferences and the theme.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, AllGoActivity.class);
        context.startActivity(intent);
    }
}
