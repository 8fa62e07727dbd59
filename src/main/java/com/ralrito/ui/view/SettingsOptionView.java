/*
 * Presents a settings row with a text label and a checkbox, where a tap anywhere on the row
 * toggles the checkbox and reports the new state to an optional listener. The three-argument
 * constructor reads the label key from XML, resolves it through CustomLabelsManager and applies
 * theme colours; the one-argument constructor only builds the row and leaves label and tint unset.
 * setChecked changes the state without notifying the listener.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;

public class SettingsOptionView extends FrameLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(View v, boolean isChecked);
	}

	private TextView label;
	private CheckBox checkMarker;
	private OnCheckedChangeListener onCheckedChangeListener;

	public SettingsOptionView(Context context) {
		super(context);
		init();
	}

	public SettingsOptionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SettingsOptionView(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Must run first, since it creates label and checkMarker, which the lines below use.
		init();
		TypedArray attributes = context.getTheme().obtainStyledAttributes(
			attrs, R.styleable.SettingsOptionView, defStyle, 0);
		String text = attributes.getString(R.styleable.SettingsOptionView_label_key);
		ThemeManager themeManager = ThemeManager.getInstance();

		// The first compound drawable is the left one; it is tinted with the secondary colour
		// using SRC_ATOP.
		checkMarker.getCompoundDrawables()[0].setColorFilter(themeManager.getSecondaryColor(), PorterDuff.Mode.SRC_ATOP);
		label.setText(CustomLabelsManager.getLabel(text));
		label.setTextColor(themeManager.getTextColor());

		// Released once the label key has been read.
		attributes.recycle();
	}

	private void init() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.i_settings_option, null);
		label = (TextView) rootView.findViewById(R.id.tv_label);
		checkMarker = (CheckBox) rootView.findViewById(R.id.cb_check);
		addView(rootView);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the state, then reads it back so the listener gets the new value.
				setChecked(!isChecked());
				if (onCheckedChangeListener != null) {
					onCheckedChangeListener.onCheckedChanged(SettingsOptionView.this, isChecked());
				}
			}
		});
	}

	public boolean isChecked() {
		return checkMarker.isChecked();
	}

	public void setChecked(boolean isChecked) {
		checkMarker.setChecked(isChecked);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
