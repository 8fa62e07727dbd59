/*
 * Builds a themed text field: a rounded-border drawable becomes the background, the theme's
 * primary color tints it, the theme's text and hint colors are applied, and equal padding is set
 * on all four sides.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralrito.R;
import com.ralrito.ui.util.ThemeManager;

public class TextFieldView extends CustomTextView {
	
	public TextFieldView(Context context) {
        super(context);
        init();
    }

    public TextFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The background must be set before applyTheme, which tints whatever getBackground() returns,
     * and padding comes last because setting a background can replace padding with the drawable's
     * own.
     */
    private void init() {
    	// Load image
        Drawable d = getContext().getResources().getDrawable(R.drawable.border_rounded_small);
        // Use the image as background
        if(d!=null) {
        	setBackground(d);
        }

        applyTheme();
        int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.edit_text_padding);
        setPadding(padding,padding,padding,padding);
    }
    
    private void applyTheme(){
    	ThemeManager tm = ThemeManager.getInstance();
    	// MULTIPLY scales the drawable's pixels by the primary color, so the border takes on the
    	// theme color.
    	getBackground().setColorFilter(tm.getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
    	setTextColor(tm.getTextColor());
		setHintTextColor(tm.getSecondaryTextColor());
    }
}
