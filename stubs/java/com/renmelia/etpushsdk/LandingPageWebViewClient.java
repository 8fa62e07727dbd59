// Stand-in for the push SDK's LandingPageWebViewClient (keeps links in the landing page WebView).
package com.renmelia.etpushsdk;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class LandingPageWebViewClient extends WebViewClient {

    private final Activity mActivity;

    public LandingPageWebViewClient(Activity activity) {
        mActivity = activity;
    }

    /** Replaces the "Loading..." title with the page's own title once it has loaded. */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mActivity.setTitle(TextUtils.isEmpty(view.getTitle()) ? url : view.getTitle());
    }
}
