/*
 * Shows settings rows, some hidden by ThemeManager flags, and a language spinner filled from the
 * SyncContract language table through a loader. onLoadFinished fills the spinner and remembers the
 * profile language's index in mLanguageSelectedPosition; onItemSelected passes a selection to
 * setDefaultLanguageForUser only when both that index and the stored language code differ. A
 * successful request stores the new default and restarts loading with a full refresh; a failed one
 * puts the spinner back on the remembered index. Logout is confirmed first, then stops sync before
 * the Salesforce SDK logout.
 */
package com.ralrito.ui;

import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.api.request.SettingsRequest;
import com.ralrito.api.request.common.Request;
import com.ralrito.data.Language;
import com.ralrito.database.Tables;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.sync.SyncContract;
import com.ralrito.sync.SyncHelper;
import com.ralrito.ui.adapter.LanguageAdapter;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.salesforce.androidsdk.app.SalesforceSDKManager;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor> {

    private AppCompatSpinner mLanguageSpinner;
    private SettingsPreferences mSettingsPref;
    /**
     * Spinner index of the stored profile language, written only in onLoadFinished; it starts at 0
     * and keeps its previous value when no loaded row matches. onItemSelected and both failure
     * paths of the language request read it.
     */
    private int mLanguageSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_settings, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(CustomLabelsManager.getLabel("$CP_Menu_Settings"));
        mSettingsPref = new SettingsPreferences(this);
        ((ImageView) findViewById(R.id.iv_logo)).setColorFilter(getThemeManager().getPrimaryColor());
        ((TextView) findViewById(R.id.tv_version_summary)).setText("2.2");
        mLanguageSpinner = (AppCompatSpinner) findViewById(R.id.s_languages);
        mLanguageSpinner.setOnItemSelectedListener(this);

        View myProfile = findViewById(R.id.rl_my_profile_holder);
        View pushNotificationSettings = findViewById(R.id.rl_push_notifications_holder);
        View termsOfService = findViewById(R.id.rl_terms_holder);
        View privacyPolicy = findViewById(R.id.rl_policy_holder);
        View refreshAllData = findViewById(R.id.ll_refresh_all);
        View logout = findViewById(R.id.ll_logout);

        ThemeManager themeManager = ThemeManager.getInstance();
        // When the flag is off the row is removed, but its divider is only made invisible, so the
        // divider still takes up its space in the layout.
        if (themeManager.isMyProfileEnabled()) {
            myProfile.setOnClickListener(this);
        } else {
            myProfile.setVisibility(View.GONE);
            findViewById(R.id.v_divider_my_profile).setVisibility(View.INVISIBLE);
        }

        // The push notification row and its divider are always hidden here, whatever the theme
        // flags say.
        pushNotificationSettings.setVisibility(View.GONE);
        findViewById(R.id.v_divider_notifications).setVisibility(View.GONE);

        if (themeManager.isTermsOfServiceEnabled()) {
            termsOfService.setOnClickListener(this);
        } else {
            termsOfService.setVisibility(View.GONE);
            findViewById(R.id.v_divider_terms).setVisibility(View.INVISIBLE);
        }

        if (themeManager.isPrivacyPolicyEnabled()) {
            privacyPolicy.setOnClickListener(this);
        } else {
            privacyPolicy.setVisibility(View.GONE);
            findViewById(R.id.v_divider_policy).setVisibility(View.INVISIBLE);
        }

        refreshAllData.setOnClickListener(this);
        logout.setOnClickListener(this);

        //themed color for arrows
        setupThemedArrow(myProfile);
        setupThemedArrow(pushNotificationSettings);
        setupThemedArrow(termsOfService);
        setupThemedArrow(privacyPolicy);
        setupThemedArrow(refreshAllData);
        setupThemedArrow(logout);

        // Loader id 0 with no arguments: the loader manager calls onCreateLoader, then
        // onLoadFinished with the language cursor, and again when the CursorLoader sees the
        // content URI change.
        getLoaderManager().initLoader(0, null, this);

        Intent intent = getIntent();
        //if deeplinking parameter exists - open my profile activity
        if (intent.hasExtra("extra.deeplinking")) {
            MyProfileActivity.startActivity(this);
        }
    }

    /**
     * Tints the forward arrow inside a row with the theme's primary color; views that are not
     * ViewGroups, or rows without an iv_arrow_forward child, are left unchanged.
     */
    private void setupThemedArrow(View view) {
        if (view instanceof ViewGroup) {
            ImageView iv = (ImageView) view.findViewById(R.id.iv_arrow_forward);
            if (iv != null) {
                iv.setColorFilter(getThemeManager().getPrimaryColor());
            }
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Any string, even an empty one, counts as a deep link, because onCreate only checks that the
     * extra exists.
     */
    public static void startActivity(Context context, String deeplinking) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra("extra.deeplinking", deeplinking);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Clicks on disabled rows are ignored; each enabled row opens its own screen, except
        // logout, which first asks for confirmation.
        if (view.isEnabled()) {
            switch (view.getId()) {
                case R.id.rl_my_profile_holder:
                    MyProfileActivity.startActivity(this);
                    break;
                case R.id.rl_push_notifications_holder:
                    PushNotificationSettingsActivity.startActivity(this);
                    break;
                case R.id.rl_terms_holder:
                    TermsOfServiceActivity.startActivity(this);
                    break;
                case R.id.rl_policy_holder:
                    PrivacyPolicyActivity.startActivity(this);
                    break;
                case R.id.ll_refresh_all:
                    SettingsDataSyncActivity.startActivity(this);
                    break;
                case R.id.ll_logout:
                    showLogoutConfirmationDialog();
                    break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Language language = (Language) adapterView.getAdapter().getItem(i);
        // Setting the adapter or the selection in code also calls this method, at the stored
        // language's index (0 when no row matches). Comparing the index and the stored profile
        // language stops those calls, and the revert after a failed request, from sending a request.
        if (i != mLanguageSelectedPosition && !language.getCode().equals(mSettingsPref.getProfile().getLanguage())) {
            setDefaultLanguageForUser(language.getCode());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries every column and row of the language table with no selection or sort order, so
        // the spinner lists languages in the provider's order.
        return new CursorLoader(this, SyncContract.Language.CONTENT_URI, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // The list is rebuilt from scratch on each delivery; when several rows match the stored
        // code, the index of the last one is kept.
        List<Language> list = new ArrayList<>();
        String languageFromDBCode = mSettingsPref.getProfile().getLanguage();
        // A redelivered cursor (e.g. after rotation) was already walked to its end.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Language language = Tables.TableLanguage.cursorToLanguage(cursor);
            list.add(language);
            if (language.getCode().equals(languageFromDBCode)) {
                mLanguageSelectedPosition = list.size() - 1;
            }
        }
        mLanguageSpinner.setAdapter(new LanguageAdapter(this, list));
        // Calls onItemSelected at the stored index, which the check there turns into a no-op.
        mLanguageSpinner.setSelection(mLanguageSelectedPosition);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    public void showLogoutConfirmationDialog() {
        // The dialog is not cancelable, so only its two buttons close it; the negative button has
        // no listener and just dismisses.
        new AlertDialog.Builder(this)
                .setTitle(CustomLabelsManager.getLabel("$CP_Menu_LogOut_Confirm"))
                .setMessage(CustomLabelsManager.getLabel("$CP_Menu_LogOut_Body"))
                .setCancelable(false)
                .setPositiveButton(CustomLabelsManager.getLabel("$CP_Menu_LogOut_LogOut"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        SyncHelper.stopSync(SettingsActivity.this);
                        SalesforceSDKManager.getInstance().logout(SettingsActivity.this);
                    }

                })
                .setNegativeButton(CustomLabelsManager.getLabel("$CP_Menu_LogOut_Cancel"), null)
                .show();
    }

    /**
     * Sends the chosen language code as a SettingsRequest through the rest client; the result
     * arrives in the callback below.
     */
    private void setDefaultLanguageForUser(final String language) {
        Request request = SettingsRequest.createLanguageRequest(this, getRestClient(),
                2, language);

        executeSalesforceRequest(request, new SalesforceRequestCallback(this) {
            @Override
            public void onSuccess(RestRequest request, RestResponse response) {
                // On success the default language is set in ThemeManager before
                // InitialLoadingActivity reloads all data. Otherwise mLanguageSelectedPosition
                // still holds the stored language's index, so setSelection moves the spinner back
                // and onItemSelected's index check sends no new request.
                if (response.isSuccess()) {
                    ThemeManager.getInstance().setDefaultLanguage(language);
                    InitialLoadingActivity.startActivityAndRefreshAllData(SettingsActivity.this);
                } else {
                    mLanguageSpinner.setSelection(mLanguageSelectedPosition);
                }
            }

            @Override
            public void onError(final Exception exception) {
                // The base callback's error handling runs first, then the spinner is reverted the
                // same way as for an unsuccessful response.
                super.onError(exception);
                mLanguageSpinner.setSelection(mLanguageSelectedPosition);
            }
        });
    }
}
