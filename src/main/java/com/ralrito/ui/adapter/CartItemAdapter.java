/*
 * Backs a ListView of cart products, recycling row views through a ViewHolder stored in each
 * view's tag. Each row shows an optional image, the name, a quantity line built from custom
 * labels, and a remove button whose tap hands the product to OnRemoveClickListener. The unit word
 * in the quantity line depends on an outers setting read once in the constructor.
 * isCartCapacitiesValid sums the added counts over the same list to check the order minimum.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Product;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CartItemAdapter extends BaseAdapter {

    /**
     * Smallest summed count of added items, over all cart products, that isCartCapacitiesValid
     * accepts.
     */
    public static final int MIN_ORDER_QUANTITY = 20;

    private final Context context;
    private final ThemeManager themeManager;
    /**
     * Prints at most three decimals and drops trailing zeros; for example 4.0 prints as "4" and
     * 2.5 as "2.5".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.###");
    /**
     * Read from SettingsPreferences only at construction, so a later change to the setting does
     * not reach this adapter.
     */
    private final boolean isOuterMode;
    private final DisplayImageOptions displayOptions;
    private OnRemoveClickListener listener;
    private List<Product> items = new ArrayList<>();

    public CartItemAdapter(Context context) {
        this.context = context;
        themeManager = ThemeManager.getInstance();
        isOuterMode = new SettingsPreferences(context).isQuantitiesEnterInOuters();
        displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the product.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // First use inflates the row and tags a new holder; recycled views reuse the tagged
        // holder, so the view lookups run once per row view.
        if (view == null) {
            view = View.inflate(context, R.layout.i_item_cart, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final Product product = items.get(i);

        String imageUrl = product.getImage();
        // TextUtils.isEmpty is true for null as well as an empty string, so both hide the image;
        // visibility is set on both branches because a recycled row may still carry the other
        // state.
        if (!TextUtils.isEmpty(imageUrl)) {
            viewHolder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, displayOptions);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        viewHolder.name.setText(product.getName());
        // Builds the quantity label, a colon, the formatted count and then the outer or pack label
        // chosen by isOuterMode; a count of 3.0 appears as 3.
        viewHolder.quantity.setText(CustomLabelsManager.getLabel("$CP_APP_Quantity") +
                ": " + decimalFormat.format(product.getAddedItemsCount()) + " " +
                (isOuterMode ? CustomLabelsManager.getLabel("$CP_APP_Outer") : CustomLabelsManager.getLabel("$CP_APP_Packs")));

        viewHolder.removeButton.setTextColor(themeManager.getPrimaryColor());
        // Rebuilt on each call to capture this row's product; the listener field is read at tap
        // time, so a listener set after binding still applies, and a null one makes the tap do
        // nothing.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRemove(product);
                }
            }
        });

        return view;
    }

    /**
     * Returns the list the adapter itself uses, not a copy.
     */
    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        // null becomes an empty list so getCount, getView and isCartCapacitiesValid never meet
        // null; no change notification is sent from here.
        this.items = items == null ? new ArrayList<Product>() : items;

    }

    /**
     * For example counts of 8 and 12 sum to 20 and pass, 8 and 11 sum to 19 and fail, and an empty
     * cart sums to 0 and fails.
     */
    public boolean isCartCapacitiesValid() {
        int total = 0;
        for (Product item : getItems()) {
            total += item.getAddedItemsCount();
        }
        return total >= MIN_ORDER_QUANTITY;
    }

    public void setListener(OnRemoveClickListener listener) {
        this.listener = listener;
    }

    public interface OnRemoveClickListener {
        void onRemove(Product product);
    }

    public static class ViewHolder {

        public final TextView name;
        public final TextView quantity;
        public final TextView removeButton;
        public final ImageView image;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_name);
            quantity = (TextView) view.findViewById(R.id.tv_quantity);
            removeButton = (TextView) view.findViewById(R.id.tv_remove_button);
            image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }
}
