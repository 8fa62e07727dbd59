package com.ralrito.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ralrito.util.CustomLabelsManager;

/**
 * Text view whose layout text may be a custom label key such as "$CP_Home_Products"; the key is
 * replaced with its label when the view is created. Plain text is kept as it is.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resolveLabel();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resolveLabel();
    }

    private void resolveLabel() {
        if (!isInEditMode() && getText().length() > 0) {
            setText(CustomLabelsManager.getLabel(getText().toString()));
        }
    }
}
