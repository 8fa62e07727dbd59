/*
 * A clickable text span that reports the fixed text it was created with, instead of the clicked
 * view, to its own listener; a null listener makes clicks do nothing.
 */
package com.ralrito.ui.util;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {
    private OnClickListener mListener;
    private String mClickableText;

    public interface OnClickListener {
        void onClick(String text);
    }

    public ClickSpan(OnClickListener listener,String clickableText) {
        mListener = listener;
        mClickableText = clickableText;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) mListener.onClick(mClickableText);
    }
}
