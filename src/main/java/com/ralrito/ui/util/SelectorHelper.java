/*
 * Builds a pressed/focused/default background for a view from one drawable resource, tinted with
 * the primary color that ThemeManager supplies: the pressed state uses a slightly translucent
 * tint, and the other states use the plain tint.
 */
package com.ralrito.ui.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.view.View;

public class SelectorHelper {

    public static void applySelector(Context context, View view, final @DrawableRes int drawable) {
        Drawable d = context.getResources().getDrawable(drawable);
        Drawable dWithTint = context.getResources().getDrawable(drawable);
        int colorFilter = ThemeManager.getInstance().getPrimaryColor();
        d.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
        // Alpha 224 of 255 is about 88% opacity. SRC_IN multiplies that alpha by the drawable's
        // own alpha, so the pressed image keeps its shape but lets a little of what is behind show
        // through.
        dWithTint.setColorFilter(Color.argb(224, Color.red(colorFilter), Color.green(colorFilter), Color.blue(colorFilter)), PorterDuff.Mode.SRC_IN);

        StateListDrawable sld = new StateListDrawable();

        // A StateListDrawable picks the first entry whose state set matches, so pressed must come
        // before focused. The empty set matches every state, so it must come last as the fallback.
        sld.addState(new int[]{android.R.attr.state_pressed}, dWithTint);
        sld.addState(new int[]{android.R.attr.state_focused}, d);
        sld.addState(new int[]{}, d);

        view.setBackground(sld);
    }
}
