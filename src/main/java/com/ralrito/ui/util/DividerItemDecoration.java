package com.ralrito.ui.util;

import android.content.Context;

/**
 * Thin line between list rows, drawn with the theme's listDivider.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
