/*
 * Plays a web-hosted video by loading the URL from EXTRA_VIDEO_URL into a WebView with JavaScript
 * enabled. The inner chrome client handles full-screen video: onShowCustomView hides the WebView
 * and places the supplied view in mCustomViewContainer, and onHideCustomView reverses that and
 * reports back through the saved callback. mCustomView is the shared marker of that state.
 * inCustomView and onKeyDown read it so the back key first leaves full screen, then walks back
 * through page history, and only then falls to the default. Page load progress drives a progress
 * bar tinted with the secondary theme color.
 */
package com.ralrito.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ralrito.R;

public class VideoActivity extends BaseActivity {

    public static final String EXTRA_VIDEO_URL = "extra_video_url";

    /**
     * Non-null exactly while a full-screen view from the WebView is showing; only
     * ITGWebChromeClient sets and clears it.
     */
    private View mCustomView;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private FrameLayout mCustomViewContainer;
    /**
     * Saved when the custom view is shown, so onHideCustomView can tell the WebView that the view
     * has gone.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private ITGWebViewClient mWebViewClient;
    private ITGWebChromeClient mWebChromeClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String videoUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);

        mProgressBar = (ProgressBar) findViewById(R.id.pb_progress);
        // SRC_IN replaces the drawable's colors with the secondary color while keeping its alpha,
        // so only the bar's shape shows through.
        mProgressBar.getProgressDrawable().setColorFilter(getThemeManager().getSecondaryColor(), PorterDuff.Mode.SRC_IN);

        mCustomViewContainer = (FrameLayout) findViewById(R.id.fl_view_container);
        mWebView = (WebView) findViewById(R.id.webView);

        mWebViewClient = new ITGWebViewClient();
        mWebView.setWebViewClient(mWebViewClient);

        mWebChromeClient = new ITGWebChromeClient();
        mWebView.setWebChromeClient(mWebChromeClient);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSaveFormData(true);
        // Overview mode together with a wide viewport scales the page so its full width fits the
        // screen.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.loadUrl(videoUrl);
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in priority order: leave full screen, else go back one page, else let
        // the activity handle it; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (inCustomView()) {
                hideCustomView();
                return true;
            }

            if ((mCustomView == null) && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The URL comes first and the context second, the reverse of the other startActivity helpers.
     */
    public static void startActivity(String videoUrl, Context context) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_VIDEO_URL, videoUrl);
        context.startActivity(intent);
    }

    private class ITGWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class ITGWebChromeClient extends WebChromeClient {

        private View mVideoProgressView;

        /**
         * The orientation-aware variant is routed to the two-argument one, so requestedOrientation
         * is not applied.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second request is declined at once by
            // calling its own callback.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
            } else {
                mCustomView = view;
                mWebView.setVisibility(View.GONE);
                mCustomViewContainer.setVisibility(View.VISIBLE);
                mCustomViewContainer.addView(view);
                mCustomViewCallback = callback;
            }
        }

        @Override
        public View getVideoLoadingProgressView() {

            // Inflated on first request and then reused for every later one.
            if (mVideoProgressView == null) {
                LayoutInflater inflater = LayoutInflater.from(VideoActivity.this);
                mVideoProgressView = inflater.inflate(R.layout.i_video_progress, null);
            }
            return mVideoProgressView;
        }

        @Override
        public void onHideCustomView() {
            // Restores the WebView, hides the container, detaches the view and notifies the saved
            // callback; clearing mCustomView last makes inCustomView false and lets a new
            // full-screen request be accepted. With nothing shown, the null check skips all of
            // this.
            super.onHideCustomView();
            if (mCustomView != null) {
                mWebView.setVisibility(View.VISIBLE);
                mCustomViewContainer.setVisibility(View.GONE);

                mCustomView.setVisibility(View.GONE);

                mCustomViewContainer.removeView(mCustomView);
                mCustomViewCallback.onCustomViewHidden();

                mCustomView = null;
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100; for example 60 keeps the bar visible, and only
            // exactly 100 hides it.
            mProgressBar.setProgress(newProgress);
            mProgressBar.setVisibility((newProgress == 100) ? View.GONE : View.VISIBLE);
        }
    }
}
