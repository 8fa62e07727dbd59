/*
 * Builds a menu row holding one text label. When the row is inflated from XML, the label text
 * comes from CustomLabelsManager, looked up by the label_key attribute, and its colour is the
 * primary text colour. When the row is created in code with no attributes, the label is left as
 * the layout defines it.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.util.CustomLabelsManager;

public class MenuItemView extends FrameLayout {
    private TextView label;

    public MenuItemView(Context context) {
        super(context);
        init();
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        // Passing 0 means no default style attribute is looked up.
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run first so that label is assigned before the styled attributes are applied
        // to it.
        init();
        final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.MenuItemView, defStyleAttr, 0);
        String labelStringId = styledAttributes.getString(R.styleable.MenuItemView_label_key);
        label.setText(CustomLabelsManager.getLabel(labelStringId));
        label.setTextColor(getResources().getColor(R.color.text_primary));
        // Recycling releases the TypedArray, so it must not be read after this line.
        styledAttributes.recycle();
    }

    private void init() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.i_menu_item, null);
        label = (TextView) rootView.findViewById(R.id.tv_label);
        addView(rootView);
    }
}
