/*
 * Builds a focusable popup that lists text actions and shows it over an anchor view. The
 * constructor reads the quantity-entry setting once, inflates the root layout, and then adds one
 * item per title. Each item's text is its title plus a custom label whose key depends on that
 * setting. Tapping an item passes the tapped view to the optional listener and then dismisses the
 * popup. show sizes the popup from the anchor's width and places it just up and to the left of the
 * anchor's top-left corner.
 */
package com.ralrito.ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.List;

public class ListPopup extends PopupWindow {

    /**
     * Read once in the constructor, so a setting change only affects popups created afterwards.
     */
    private final boolean isOuterMode;

    private Context context;

    private LayoutInflater inflater;
    private View.OnClickListener listener;
    private ViewGroup popupHolder;
    private View rootView;

    private int padding;

    public ListPopup(Context context, List<String> actionTypes, View.OnClickListener listener) {
        super(context);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.padding = (int) Util.convertDpToPixels(8, context.getResources());

        isOuterMode = new SettingsPreferences(context).isQuantitiesEnterInOuters();

        // A background drawable is set together with the touchable and outside-touchable flags so
        // that taps outside the list reach the popup window.
        setBackgroundDrawable(new ColorDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);

        // The root view must exist before the loop, because addActionItem adds each item to
        // popupHolder.
        setupRootView();
        for (String title: actionTypes) {
            addActionItem(title);
        }
    }

    private void setupRootView() {
        rootView = inflater.inflate(R.layout.i_popup_list, null);
        popupHolder = (ViewGroup) rootView.findViewById(R.id.ll_list_popup_holder);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(rootView);
    }

    @SuppressLint("InflateParams")
    public void addActionItem(String actionTitle) {
        final TextView action = (TextView) inflater.inflate(R.layout.i_item_list_action, null);
        action.setText(actionTitle + " " + CustomLabelsManager.getLabel(isOuterMode ? "$CP_APP_Outer" : "$CP_APP_Packs"));
        // The tag holds the bare title without the label suffix, so the listener can find out
        // which action was chosen by reading view.getTag().
        action.setTag(actionTitle);
        action.setFocusable(true);
        action.setClickable(true);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener may be null; the popup is dismissed after every tap either way.
                if (listener != null) {
                    listener.onClick(view);
                }
                dismiss();
            }
        });

        popupHolder.addView(action);
    }

    public void show(View anchor){
        // The width is the anchor's width plus 8dp on each side, and the height is 1.5 times that
        // width. For example, a 200px anchor at 2x density gives 200 + 2*16 = 232px wide and 348px
        // tall.
        int popupWidth = anchor.getWidth() + (padding * 2);
        setWidth(popupWidth);
        setHeight((int) (popupWidth * 1.5));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1]
                , location[0] + anchor.getWidth()
                , location[1] + anchor.getHeight());

        rootView.measure(anchor.getWidth() + (padding * 2), ViewGroup.LayoutParams.WRAP_CONTENT);

        // This works out to the anchor's left edge minus the padding, so the popup starts one
        // padding to the left of the anchor and one padding above its top.
        int xPosition = anchorRect.right - anchor.getWidth() - padding;
        int yPosition = anchorRect.top - padding;

        showAtLocation(anchor, Gravity.NO_GRAVITY, xPosition, yPosition);

    }
}
