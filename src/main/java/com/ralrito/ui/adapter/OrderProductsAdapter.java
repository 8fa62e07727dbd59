/*
 * Backs a list of order lines with one row per DetailedOrderProduct, showing its name, quantity,
 * line price, tax and image. setOrderItems swaps in the list that getCount, getItem and getView
 * read. Rows are recycled through a ViewHolder kept in the view tag. Whether quantities show as
 * outers or packs is read once from SettingsPreferences when the adapter is built.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderProductsAdapter extends BaseAdapter {

    private final Context context;
    private final DisplayImageOptions displayOptions;
    private final SettingsPreferences preferences;
    private final boolean isOuterMode;

    private final LayoutInflater inflater;

    private List<DetailedOrderProduct> orderItems = new ArrayList<>();

    public OrderProductsAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.preferences = new SettingsPreferences(context);
        this.displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
        // The quantity mode is fixed at construction, so a later change to the setting only shows
        // in a newly created adapter.
        this.isOuterMode = new SettingsPreferences(context).isQuantitiesEnterInOuters();
    }

    @Override
    public int getCount() {
        return orderItems.size();
    }

    @Override
    public Object getItem(int i) {
        return orderItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not follow an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DetailedOrderProduct item = (DetailedOrderProduct) getItem(i);
        BigDecimal price;

        ViewHolder viewHolder;
        // A null view means there is nothing to recycle: inflate a row and cache its child views
        // in a holder on the tag. Otherwise reuse the cached holder and skip the lookups.
        if (view == null) {
            view = inflater.inflate(R.layout.i_order_product, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder  = (ViewHolder) view.getTag();
        }

        // Line price is the unit price times quantity divided by outer quantity; for example price
        // 2.50, quantity 12 and outer quantity 6 give 2.50 × 2 = 5.00.
        price = item.getPrice().multiply(new BigDecimal(item.getQuantity() / item.getOuterQuantity()));

        viewHolder.name.setText(item.getName());
        viewHolder.name.setTextColor(ThemeManager.getInstance().getTextColor());

        // Shows the outer or pack quantity followed by its label, as the setting read in the
        // constructor chooses.
        viewHolder.quantity.setText((isOuterMode ? String.valueOf(item.getOuterQuantity()) : String.valueOf(item.getQuantity()))
                + " "
                + CustomLabelsManager.getLabel(isOuterMode ? "$CP_APP_Outer" : "$CP_APP_Packs"));
        viewHolder.price.setText(context.getString(R.string.general__currency_format, preferences.getCurrencySymbol(), price));
        // Tax is the line price times the VAT rate, for example 5.00 × 0.2 = 1.00, shown with the
        // stored currency symbol like the price.
        viewHolder.tax.setText(context.getString(
                R.string.general__currency_format,
                preferences.getCurrencySymbol(),
                price.multiply(new BigDecimal(item.getVatRate()))));

        String imageUrl = item.getImagePath();
        // Both branches set visibility explicitly, so a recycled row never keeps the image state
        // of its previous item.
        if (!TextUtils.isEmpty(imageUrl)) {
            viewHolder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, displayOptions);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        return view;
    }

    public List<DetailedOrderProduct> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<DetailedOrderProduct> items) {
        // Null becomes an empty list so getCount and getItem never see null. A non-null list is
        // kept by reference, and the adapter is not refreshed here, so callers notify it after
        // setting items.
        this.orderItems = items == null ? new ArrayList<DetailedOrderProduct>() : items;
    }

    /**
     * Caches a row's child views so getView looks them up only once per inflated row; the quantity
     * text goes into the view with id tv_total_price.
     */
    private static class ViewHolder {
        private final TextView name;
        private final TextView quantity;
        private final TextView price;
        private final TextView tax;

        private final ImageView image;

        public ViewHolder(View view) {
            this.name = (TextView) view.findViewById(R.id.tv_name);
            this.quantity = (TextView) view.findViewById(R.id.tv_total_price);
            this.price = (TextView) view.findViewById(R.id.tv_price);
            this.tax = (TextView) view.findViewById(R.id.tv_tax);

            this.image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }
}
