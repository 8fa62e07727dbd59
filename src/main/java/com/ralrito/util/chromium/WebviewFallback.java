package com.ralrito.util.chromium;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ralrito.ui.VideoActivity;
import com.ralrito.util.L;

/**
 * Web links open in the app's own WebView screen; other schemes (mailto:, tel:, ...) go to
 * whichever app handles them.
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            VideoActivity.startActivity(uri.toString(), activity);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            L.log(e);
        }
    }
}
