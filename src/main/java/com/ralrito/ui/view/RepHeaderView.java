/*
 * Shows a representative's contact card: name, avatar and phone, email and SMS actions tinted with
 * the theme's primary colour. init inflates the layout and caches the views; setProfile then
 * recolours each action between the primary and a disabled colour depending on which contact
 * details exist. Click handling is left to the caller through the three listener setters, which
 * attach to the whole button rows.
 */
package com.ralrito.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.MyRep;
import com.ralrito.ui.util.ThemeManager;

public class RepHeaderView extends FrameLayout {
	private TextView name;
	private ImageView avatar;
	private TextView phoneNumber;
	private TextView emailAddress;
	private TextView smsLabel;
	private ImageView phoneIcon;
	private ImageView emailIcon;
	private ImageView smsIcon;
	private View phoneButton;
	private View emailButton;
	private View smsButton;
	/**
	 * Read once in init from ThemeManager; setProfile switches each action between this and
	 * disabledColor.
	 */
	private int primaryColor;
	private int disabledColor;

	public RepHeaderView(Context context) {
		super(context);
		init();
	}

	public RepHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RepHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		primaryColor = ThemeManager.getInstance().getPrimaryColor();
		disabledColor = getResources().getColor(R.color.disabled_text);
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.i_rep_header, null);
		// Header background and separator take the theme's primary colour.
		rootView.findViewById(R.id.v_header).setBackgroundColor(primaryColor);
		rootView.findViewById(R.id.v_separator).setBackgroundColor(primaryColor);
		name = (TextView) rootView.findViewById(R.id.tv_full_name);
		avatar = (ImageView) rootView.findViewById(R.id.civ_avatar);
		phoneNumber = (TextView) rootView.findViewById(R.id.tv_phone_number);
		emailAddress = (TextView) rootView.findViewById(R.id.tv_email_address);
		smsLabel = (TextView) rootView.findViewById(R.id.tv_sms_label);
		phoneNumber.setTextColor(primaryColor);
		emailAddress.setTextColor(primaryColor);
		smsLabel.setTextColor(primaryColor);
		phoneIcon = (ImageView) rootView.findViewById(R.id.iv_phone_icon);
		emailIcon = (ImageView) rootView.findViewById(R.id.iv_email_icon);
		smsIcon = (ImageView) rootView.findViewById(R.id.iv_sms_icon);
		phoneButton = rootView.findViewById(R.id.ll_phone_button);
		emailButton = rootView.findViewById(R.id.ll_email_button);
		smsButton = rootView.findViewById(R.id.ll_sms_button);

		addView(rootView);
	}

	/**
	 * A null profile leaves the view as it is; otherwise every action is recoloured on each call.
	 */
	public void setProfile(MyRep profile, String callCentre) {
		if (profile != null) {
			name.setText(profile.getName());
			String phone = profile.getPhoneNumber();
			// Phone stays active when either the rep's number or the call-centre number exists,
			// e.g. an empty rep phone with a call-centre number still shows phone in the primary
			// colour.
			if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(callCentre)) {
				phoneNumber.setTextColor(disabledColor);
				phoneIcon.setColorFilter(disabledColor);
			} else {
				phoneNumber.setTextColor(primaryColor);
				phoneIcon.setColorFilter(primaryColor);
			}
			// SMS depends on the rep's own number only; the call-centre number does not count
			// here.
			if(TextUtils.isEmpty(phone)) {
				smsLabel.setTextColor(disabledColor);
				smsIcon.setColorFilter(disabledColor);
			} else {
				smsLabel.setTextColor(primaryColor);
				smsIcon.setColorFilter(primaryColor);
			}

			String email = profile != null ? profile.getEmailAddress() : "";
			if (TextUtils.isEmpty(email)) {
				emailAddress.setTextColor(disabledColor);
				emailIcon.setColorFilter(disabledColor);
			} else {
				emailAddress.setTextColor(primaryColor);
				emailIcon.setColorFilter(primaryColor);
			}
			// The avatar is set to the empty placeholder on every call.
			avatar.setImageResource(R.drawable.empty_avatar);
		}
	}

	/**
	 * Listener goes on the whole phone row, not just its icon.
	 */
	public void setOnPhoneButtonClickListener(OnClickListener onClickListener) {
		phoneButton.setOnClickListener(onClickListener);
	}

	public void setOnEmailButtonClickListener(OnClickListener onClickListener) {
		emailButton.setOnClickListener(onClickListener);
	}

	public void setOnSmsButtonClickListener(OnClickListener onClickListener) {
		smsButton.setOnClickListener(onClickListener);
	}
}
