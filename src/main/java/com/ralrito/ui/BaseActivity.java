/*
 * Base screen that wraps each subclass layout in a shared frame with a toolbar, a progress spinner
 * and, optionally, a side drawer. It also sends Salesforce REST calls through the RestClient
 * supplied by onResume(RestClient). Each request is checked for connectivity, optionally counted
 * against a shared progress counter, sent asynchronously, and its outcome forwarded to a callback,
 * while handleException turns failures into an alert dialog. While resumed it listens for an
 * invalid-build broadcast, and it fires onActivityGotFocus on the first window focus.
 * setContentView must run before the toolbar, drawer or progress methods, because it fills those
 * fields.
 */
package com.ralrito.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.ralrito.R;
import com.ralrito.RestRequestExceptionHandler;
import com.ralrito.api.SalesforceRequest;
import com.ralrito.api.SalesforceRequestCallback;
import com.ralrito.api.request.common.Request;
import com.ralrito.exception.NoInternetConnectionException;
import com.ralrito.ui.dialog.AlertDialogFragment;
import com.ralrito.ui.dialog.BaseDialog;
import com.ralrito.ui.dialog.NoInternetConnectionDialog;
import com.ralrito.ui.fragment.FilterFragment;
import com.ralrito.ui.fragment.SideMenuFragment;
import com.ralrito.ui.util.ActivityHelper;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.util.ToolbarColorizeHelper;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.L;
import com.ralrito.util.RestUtil;
import com.ralrito.util.Util;
import com.salesforce.androidsdk.rest.RestClient;
import com.salesforce.androidsdk.rest.RestRequest;
import com.salesforce.androidsdk.rest.RestResponse;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * This is base Activity with common view for all screens.
 */

public class BaseActivity extends AppCompatSalesforceActivity implements RestRequestExceptionHandler {

    private Toolbar mToolbar;
    private ProgressBar mProgressBar;
    /**
     * Number of showProgress calls not yet matched by hideProgress; the spinner is shown only
     * while this is above zero.
     */
    private int mProgressCount;
    /**
     * Null until onResume(RestClient) supplies it, so requests sent before then have no client to
     * go through.
     */
    private RestClient mRestClient;
    /**
     * Latch that stays true once focus has been seen, so onActivityGotFocus runs at most once per
     * instance.
     */
    private boolean mWasFocus;
    private ActivityHelper helper;
    /**
     * Assigned only when setContentView is asked for a side menu; the drawer methods below
     * dereference it without a check.
     */
    private DrawerLayout mDrawerLayout;
    private FilterFragment filterFragment;
    private ThemeManager themeManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeManager = ThemeManager.getInstance();
        helper = new ActivityHelper(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Defaults to no side menu and a visible toolbar.
        setContentView(layoutResID, false, true);
    }

    protected void setContentView(int layoutResID, boolean addSideMenu) {
        setContentView(layoutResID, addSideMenu, true);
    }

    protected void setContentView(int layoutResID, boolean addSideMenu, boolean addToolbar) {
        // The frame layout is chosen first; the subclass layout is then inflated into its
        // fl_content container.
        super.setContentView(addSideMenu ? R.layout.a_base_with_drawer : R.layout.a_base);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_spinner);
        if (addToolbar) {
            setSupportActionBar(mToolbar);
        } else {
            // The toolbar is only hidden, so it can still be looked up, titled and colorized at
            // the end of this method.
            mToolbar.setVisibility(View.GONE);
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.fl_content);
        // Inflating with a null parent means the root's layout_* attributes are not applied
        // against the container.
        View content = LayoutInflater.from(this).inflate(layoutResID, null);
        container.addView(content);

        if (addSideMenu) {
            final SideMenuFragment menuFragment = (SideMenuFragment) getFragmentManager().findFragmentById(R.id.f_side_menu);
            filterFragment = (FilterFragment) getFragmentManager().findFragmentById(R.id.f_filter_panel);
            mDrawerLayout = findViewById(R.id.dl_layout);
            // The start drawer starts locked closed; subclasses unlock it through
            // setLeftDrawerLockMode.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    // Both the side menu and the filter panel are notified whenever any drawer
                    // closes, whichever side it was on.
                    menuFragment.onDrawerClosed();
                    filterFragment.onDrawerClosed();
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }
        ToolbarColorizeHelper.colorizeToolbar(this, mToolbar, themeManager.getPrimaryColor());
    }

    @Override
    public void onResume(RestClient client) {
        this.mRestClient = client;
    }
    /**
     * Registered in onResume and unregistered in onPause, so the broadcast is acted on only while
     * this screen is in the foreground.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidBuildDetected();
        }
    };

    protected void invalidBuildDetected() {
        InitialLoadingActivity.startActivityAndShowInvalidBuildDialog(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(receiver, new IntentFilter("com.ralrito.invalid_build_version"));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar home/up button closes this activity instead of navigating to a parent
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Only usable after setContentView was called with addSideMenu true.
     */
    public void setLeftDrawerLockMode(int lockMode) {
        mDrawerLayout.setDrawerLockMode(lockMode, Gravity.START);
    }

    public void closeDrawer(int gravity) {
        if (mDrawerLayout.isDrawerOpen(gravity)) {
            mDrawerLayout.closeDrawer(gravity);
        }
    }

    public void openDrawer(int gravity) {
        if (!mDrawerLayout.isDrawerOpen(gravity)) {
            mDrawerLayout.openDrawer(gravity);
        }
    }

    public FilterFragment getFilterFragment() {
        return filterFragment;
    }

    public ThemeManager getThemeManager() {
        return themeManager;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void setActionBarTitle(String title) {
        mToolbar.setTitle(title);
        mToolbar.setTitleTextColor(themeManager.getNavigationTextColor());
    }

    /**
     * Nested calls share one spinner: with two progress requests the count goes 0→1 (shown) and
     * then 1→2, and after two hideProgress calls it returns 2→1→0, hiding the spinner only at
     * zero.
     */
    public void showProgress() {
        if (mProgressCount == 0) onChangeProgressBarVisibility(true);
        mProgressCount++;
    }

    public void hideProgress() {
        mProgressCount--;
        if (mProgressCount == 0) onChangeProgressBarVisibility(false);
    }

    protected void onChangeProgressBarVisibility(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void executeSalesforceRequest(Request requestBody, SalesforceRequestCallback callback) {
        // A single request is wrapped in a one-element list; it runs without progress and with the
        // connectivity check.
        executeSalesforceRequest(Arrays.asList(requestBody), callback, false, false);
    }

    public void executeSalesforceRequestWithProgress(Request requestBody, SalesforceRequestCallback callback, boolean skipConnectionChecking) {
        executeSalesforceRequest(Arrays.asList(requestBody), callback, true, skipConnectionChecking);
    }

    public void executeSalesforceRequest(List<Request> requestBodies, SalesforceRequestCallback callback) {
        executeSalesforceRequest(requestBodies, callback, false, false);
    }

    public void executeSalesforceRequestWithProgress(List<Request> requestBodies, SalesforceRequestCallback callback) {
        executeSalesforceRequest(requestBodies, callback, true, false);
    }

    private void executeSalesforceRequest(List<Request> requestBodies, SalesforceRequestCallback callback, boolean showProgress, boolean skipConnectionChecking) {
        try {
            // Any exception from building the SalesforceRequest is passed to the callback's
            // onError rather than thrown.
            RestRequest request = new SalesforceRequest(requestBodies);
            executeSalesforceRequest(request, callback, showProgress, skipConnectionChecking);
        } catch (Exception ex) {
            if (callback != null) {
                callback.onError(ex);
            }
        }
    }

    public void executeSalesforceRequest(RestRequest request, final SalesforceRequestCallback callback, final boolean showProgress) {
        executeSalesforceRequest(request, callback, showProgress, false);
    }

    public void executeSalesforceRequest(RestRequest request, final SalesforceRequestCallback callback, final boolean showProgress, boolean skipConnectionChecking) {
        // skipConnectionChecking bypasses the connectivity test entirely, so the request is sent
        // even when the device looks offline.
        if (skipConnectionChecking || Util.isInternetConnection(this)) {
            try {
                if (showProgress) {
                    // Progress is raised before sending, and each completion path below lowers it
                    // once, which keeps the counter balanced.
                    showProgress();
                }
                mRestClient.sendAsync(request, new RestClient.AsyncRequestCallback() {
                    @Override
                    public void onSuccess(RestRequest request, RestResponse response) {
                        // The request, response and the client's user id are passed to RestUtil
                        // before the caller's callback runs.
                        RestUtil.storeApiCallIfItFailed(request, response, BaseActivity.this, mRestClient.getClientInfo().userId);
                        if (callback != null) {
                            callback.onSuccess(request, response);
                        }
                        // The spinner is released after the callback, so work the callback starts
                        // with its own progress keeps the spinner up without a flicker.
                        if (showProgress) {
                            hideProgress();
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        if (callback != null) {
                            callback.onError(exception);
                        }
                        if (showProgress) {
                            hideProgress();
                        }
                    }
                });
            } catch (RuntimeException ex) {
                // Runtime exceptions propagate unchanged to the caller; only checked exceptions
                // are handled below.
                throw ex;
            } catch (Exception ex) {
                // With a callback the caller handles the error; without one it is logged and
                // offered to the crash reporter.
                if (callback != null) {
                    callback.onError(ex);
                } else {
                    L.log(ex);
                    sendBugReportToCrashlytics(ex);
                }
                if (showProgress) {
                    hideProgress();
                }
            }
        } else {
            // When offline, a dialog is shown, progress is never raised, and the callback receives
            // a NoInternetConnectionException.
            showDialog(new NoInternetConnectionDialog());
            if (callback != null) {
                callback.onError(new NoInternetConnectionException("Network is not available"));
            }
        }
    }

    public void showDialog(BaseDialog dialog) {
        helper.showDialog(dialog);
    }

    @Override
    public void handleException(Exception exception) {
        // NoInternetConnectionException is skipped because the offline path already showed its own
        // dialog.
        if (!(exception instanceof NoInternetConnectionException)) {
            Pair<String, String> titleMessagePair = extractErrorTitleMessagePair(exception);
            L.log(exception);
            sendBugReportToCrashlytics(exception);
            showDialog(AlertDialogFragment.newInstance(titleMessagePair.first, titleMessagePair.second));
        }
    }

    protected Pair<String, String> extractErrorTitleMessagePair(Exception exception) {
        String title;
        String message;

        // Only a NoConnectionError caused by an UnknownHostException gets the connection wording;
        // other NoConnectionErrors fall to the generic case.
        if (exception instanceof NoConnectionError && exception.getCause() instanceof UnknownHostException) {
            // Texts come from CustomLabelsManager by label key, with a string resource passed as
            // the second argument.
            title = CustomLabelsManager.getLabel("$CP_Sync_ConnectionProblems", R.string.error__internet_connection_problems);
            message = CustomLabelsManager.getLabel("$CP_Sync_CheckConnection", R.string.error__no_internet_connection);
        } else if (exception instanceof ServerError) {
            title = getString(R.string.error__server_error);
            message = getString(R.string.error__server_error_message);
        } else {
            title = getString(R.string.error__error);
            message = getString(R.string.error__an_unexpected_error_has_occurred);
        }
        return new Pair<>(title, message);
    }

    protected void sendBugReportToCrashlytics(Throwable exception) {
        // Volley and IO exceptions, which cover network failures, are not forwarded to
        // Crashlytics.
        if (!(exception instanceof VolleyError) && !(exception instanceof IOException)) {
            L.logToCrashlytics(exception);
        }
    }

    public RestClient getRestClient() {
        return mRestClient;
    }

    protected ActivityHelper getActivityHelper() {
        return helper;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts on the first gain of focus only; later focus changes leave mWasFocus true and do
        // nothing.
        if (hasFocus && !mWasFocus) {
            mWasFocus = true;
            onActivityGotFocus();
        }
    }

    /**
     * This will be called once when focus is gained for the first time.
     */
    protected void onActivityGotFocus() {
    }

}
