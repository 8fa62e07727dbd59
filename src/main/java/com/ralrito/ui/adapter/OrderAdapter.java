/*
 * Binds orders into rows with a title, date, status, item count and two buttons, and sends repeat
 * and detail taps to a listener set through setOnItemClickListener. An order's status decides both
 * its title and whether it can be repeated. Status 0 shows the formatted name and an active repeat
 * button. Any other status shows Pending... and a tinted repeat button with no click handler. The
 * title takes the theme's primary color, and the unit words come from CustomLabelsManager.
 */
package com.ralrito.ui.adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Order;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.util.SelectorHelper;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.view.CustomTextView;
import com.ralrito.util.CustomLabelsManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder> {

    private List<Order> items = new ArrayList<>();

    private final Activity context;
    private final ThemeManager themeManager;
    private final SettingsPreferences preferences;
    /**
     * The pattern 0.### prints up to three decimals and drops trailing zeros, for example 2.0
     * becomes 2 and 1.25 stays 1.25.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.###");

    public interface OnItemClickListener {
        void onItemClick(Order order);

        void onRepeatClick(Order order);
    }

    private OnItemClickListener onItemClickListener;

    public OrderAdapter(Activity activity) {
        this.context = activity;
        this.themeManager = ThemeManager.getInstance();
        this.preferences = new SettingsPreferences(activity);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Order order = items.get(position);

        holder.id.setText(order.getStatus() == 0 ? order.getFormattedName() : "Pending...");
        holder.id.setTextColor(themeManager.getPrimaryColor());
        holder.date.setText(order.getFormattedDateForUI());
        holder.status.setText(order.getStatusString());
        // The singular label is used only when the quantity equals exactly 1; for example 2.5
        // gives 2.5 followed by the plural label.
        holder.quantity.setText(decimalFormat.format(order.getQuantity()) + " " + CustomLabelsManager.getLabel(order.getQuantity() == 1 ? "$CP_OrderHistory_Item" : "$CP_OrderHistory_Items_Plural"));
        if (order.getStatus() == 0) {
            SelectorHelper.applySelector(context, holder.repeatOrderButton, R.drawable.order_button_background);
        } else {
            // Alpha 32 out of 255 gives a faint wash of the primary color, multiplied over the
            // button background on rows that cannot be repeated.
            int overlayColor = ColorUtils.setAlphaComponent(themeManager.getPrimaryColor(), 32);
            holder.repeatOrderButton.getBackground().setColorFilter(overlayColor, PorterDuff.Mode.MULTIPLY);
        }
        // Passing null for other statuses clears any handler that a recycled holder still carries
        // from a repeatable order.
        holder.repeatOrderButton.setOnClickListener(order.getStatus() == 0 ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onRepeatClick(order);
                }
            }
        } : null);
        // The details button gets a handler for every order, whatever its status.
        holder.moreDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(order);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<Order> getItems() {
        return items;
    }

    /**
     * A null argument becomes an empty list; this does not call notifyDataSetChanged, so the
     * caller must refresh the view.
     */
    public void setItems(List<Order> items) {
        this.items = items == null ? new ArrayList<Order>() : items;
    }

    /**
     * Can be set or replaced at any time, because the click handlers read the field only when
     * tapped; with no listener set, taps do nothing.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView id;
        public final TextView date;
        public final TextView status;
        public final TextView quantity;
        public final CustomTextView repeatOrderButton;
        public final CustomTextView moreDetailsButton;

        public ViewHolder(View view) {
            super(view);
            id = (TextView) view.findViewById(R.id.tv_id);
            date = (TextView) view.findViewById(R.id.tv_date);
            status = (TextView) view.findViewById(R.id.tv_status);
            quantity = (TextView) view.findViewById(R.id.tv_total_price);
            repeatOrderButton = (CustomTextView) view.findViewById(R.id.tv_repeat_order);
            moreDetailsButton = (CustomTextView) view.findViewById(R.id.tv_more_details);
        }
    }

}
