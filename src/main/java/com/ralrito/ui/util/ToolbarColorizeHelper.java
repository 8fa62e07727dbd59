/*
 * Colors a toolbar's icon buttons, title and subtitle once the window has been laid out.
 * colorizeToolbar registers a one-shot global layout listener on the activity's decor view, and
 * the listener calls applyColor and then removes itself.
 */
package com.ralrito.ui.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

public class ToolbarColorizeHelper {
    public static void colorizeToolbar(Activity activity, final Toolbar toolbarView, final int toolbarIconsColor) {
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                applyColor(toolbarView, toolbarIconsColor);
                // Removing the listener inside the callback limits the tint to the first layout
                // pass; otherwise it would run again on every layout.
                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private static void applyColor(Toolbar toolbarView, int color) {
        for (int i = 0; i < toolbarView.getChildCount(); i++) {
            final View v = toolbarView.getChildAt(i);

            // Only direct ImageButton children, such as the navigation button, are tinted; icons
            // nested inside other child views are left alone. MULTIPLY scales each channel by the
            // color, so only white icons take the exact color.
            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }

        toolbarView.setTitleTextColor(color);
        toolbarView.setSubtitleTextColor(color);
    }
}
