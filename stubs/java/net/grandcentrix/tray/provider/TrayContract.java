// Stand-in for Tray's TrayContract: the content URI that announces changes of any Tray module of this app.
package net.grandcentrix.tray.provider;

import android.content.Context;
import android.net.Uri;

public class TrayContract {

    public static Uri generateContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".tray/preferences");
    }
}
