// Stand-in for the Salesforce Mobile SDK's LoginActivity: a plain user name / password form that asks the login
// server for a token (OAuth password grant), stores the user in AccountManager and opens the app's main activity.
package com.salesforce.androidsdk.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.salesforce.androidsdk.accounts.UserAccount;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity {

    private EditText mUsername;
    private EditText mPassword;
    private Button mLoginButton;
    private TextView mError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        mUsername = field(android.R.id.text1, "User name", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mPassword = field(android.R.id.text2, "Password", InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLoginButton = new Button(this);
        mLoginButton.setId(android.R.id.button1);
        mLoginButton.setText("Log in");
        mLoginButton.setOnClickListener(v -> login());
        mError = new TextView(this);
        mError.setId(android.R.id.message);
        mError.setTextColor(Color.RED);
        form.addView(mUsername);
        form.addView(mPassword);
        form.addView(mLoginButton);
        form.addView(mError);
        setContentView(form);
        loadingLoginPage(loginServer());
    }

    private EditText field(int id, String hint, int variation) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_TEXT | variation);
        return field;
    }

    private static String loginServer() {
        return SalesforceSDKManager.getInstance().getLoginServer();
    }

    /** Called whenever the form is (re)shown for the given login server. */
    public void loadingLoginPage(String loginUrl) {
    }

    /** Clears the form and shows it afresh. */
    public void onReloadClick(View view) {
        // In the SDK this reloads the login page in its WebView; this stub only empties the form
        // fields and the error text.
        mUsername.setText("");
        mPassword.setText("");
        mError.setText("");
        mLoginButton.setEnabled(true);
        loadingLoginPage(loginServer());
    }

    private void login() {
        final String username = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString();
        mError.setText("");
        mLoginButton.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, loginServer() + "/services/oauth2/token",
                response -> onToken(username, response), this::onLoginError) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "password");
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        RestClient.getSharedQueue().add(request);
    }

    private void onLoginError(VolleyError error) {
        mLoginButton.setEnabled(true);
        String message = error.toString();
        if (error.networkResponse != null && error.networkResponse.data != null) {
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            try {
                message = new JSONObject(body).optString("error_description", body);
            } catch (JSONException e) {
                message = "HTTP " + error.networkResponse.statusCode + ": " + body;
            }
        }
        mError.setText(message);
    }

    private void onToken(String username, String response) {
        SalesforceSDKManager sdk = SalesforceSDKManager.getInstance();
        try {
            JSONObject token = new JSONObject(response);
            // The identity URL ends in /<user id>.
            String[] id = token.getString("id").split("/");
            AccountManager manager = AccountManager.get(this);
            // Every existing account of this type is removed first, so only one user is ever kept,
            // whereas the SDK's login adds the new user alongside users already logged in.
            for (Account old : manager.getAccountsByType(sdk.getAccountType())) {
                manager.removeAccountExplicitly(old);
            }
            Bundle data = new Bundle();
            data.putString(UserAccount.INSTANCE_URL, token.getString("instance_url"));
            data.putString(UserAccount.USER_ID, id[id.length - 1]);
            data.putString(UserAccount.USERNAME, username);
            data.putString(UserAccount.LOGIN_SERVER, loginServer());
            manager.addAccountExplicitly(new Account(username, sdk.getAccountType()), token.getString("access_token"), data);
        } catch (JSONException | RuntimeException e) {
            mLoginButton.setEnabled(true);
            mError.setText("Unexpected answer from the login server: " + e.getMessage());
            return;
        }
        startActivity(new Intent(this, sdk.getMainActivityClass())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
