/*
 * Keeps two parallel lists, items and their inflated tab views, where index i of each describes
 * the same tab. Each tab's click handler captures its position when it is added, which holds
 * because the code only ever appends. currentItem stays -1 until a selectable item arrives. It
 * drives colour and title visibility through updateTabs, which each appearance setter calls after
 * changing its state. setNotification changes only the badge view of one tab.
 */
package com.ralrito.ui.view.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrito.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom bar with one equal-width tab per item: icon, title and a count badge. The current tab
 * uses the accent colour, the others their item colour. A tap, like setCurrentItem, always reports
 * to the listener; only selectable items also become the highlighted tab.
 */
public class AHBottomNavigation extends FrameLayout {

    /**
     * wasSelected is true only when the tapped position was already current; a non-selectable item
     * is never current, so it always reports false.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<View> tabs = new ArrayList<>();
    private final LinearLayout container;
    private OnTabSelectedListener listener;
    /**
     * Used for the current tab until setAccentColor replaces it.
     */
    private int accentColor = Color.WHITE;
    private boolean forceTitlesDisplay;
    /**
     * At -1, updateTabs gives every tab its item colour and, unless titles are forced, hides every
     * title.
     */
    private int currentItem = -1;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Tabs live in this full-width row pinned to the bottom of the frame.
     */
    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setDefaultBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setAccentColor(int color) {
        accentColor = color;
        updateTabs();
    }

    /**
     * Without it only the current tab shows its title.
     */
    public void setForceTitlesDisplay(boolean force) {
        forceTitlesDisplay = force;
        updateTabs();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The first selectable item becomes the current tab, without a listener call.
     */
    public void addItems(List<AHBottomNavigationItem> newItems) {
        for (AHBottomNavigationItem item : newItems) {
            // Taken before the add, so it equals the new index in both items and tabs; the click
            // handler keeps this value.
            final int position = items.size();
            items.add(item);
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.i_item_bottom_navigation, container, false);
            ((ImageView) tab.findViewById(R.id.iv_icon)).setImageDrawable(item.getDrawable(getContext()));
            ((TextView) tab.findViewById(R.id.tv_title)).setText(item.getTitle(getContext()));
            // Each tab gets its own drawable; the large corner radius turns the red background
            // into a pill.
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(Color.RED);
            badge.setCornerRadius(100);
            tab.findViewById(R.id.tv_badge).setBackground(badge);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            container.addView(tab);
            tabs.add(tab);
            // The currentItem < 0 check means a later addItems call never moves an existing
            // current tab.
            if (currentItem < 0 && item.isSelectable()) {
                currentItem = position;
            }
        }
        // A single refresh after all tabs are added covers the whole bar.
        updateTabs();
    }

    public int getItemsCount() {
        return items.size();
    }

    public void setCurrentItem(int position) {
        // Read before currentItem changes. For example, with current 1, a tap on 1 reports (1,
        // true); a tap on a non-selectable 2 keeps 1 highlighted and reports (2, false).
        boolean wasSelected = position == currentItem;
        // Positions outside 0 to size-1 throw here.
        if (items.get(position).isSelectable()) {
            currentItem = position;
            updateTabs();
        }
        if (listener != null) {
            listener.onTabSelected(position, wasSelected);
        }
    }

    /**
     * Shows count on the item's badge; 0 or less hides it, more than 99 shows "99+".
     */
    public void setNotification(int count, int itemPosition) {
        TextView badge = (TextView) tabs.get(itemPosition).findViewById(R.id.tv_badge);
        // The text is set even when hidden: 150 shows "99+" and is visible, while 0 sets "0" and
        // is hidden.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            // With current 0 and three items, tab 0 takes the accent and tabs 1 and 2 take their
            // own item colours.
            int color = i == currentItem ? accentColor : items.get(i).getColor(getContext());
            View tab = tabs.get(i);
            ((ImageView) tab.findViewById(R.id.iv_icon)).setColorFilter(color);
            TextView title = (TextView) tab.findViewById(R.id.tv_title);
            title.setTextColor(color);
            title.setVisibility(forceTitlesDisplay || i == currentItem ? VISIBLE : GONE);
        }
    }
}
