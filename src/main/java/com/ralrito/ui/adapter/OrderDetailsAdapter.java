/*
 * Fills a list with the products of one order, each row showing an image, a name and a quantity.
 * Rows reuse recycled views through a ViewHolder kept in the view's tag. Whether quantities are
 * shown in outers or in packs is read from settings once, at construction, so a later change to
 * that setting shows only in adapters created afterwards.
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
import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {

    private List<DetailedOrderProduct> items = new ArrayList<>();

    private final Context context;
    private final boolean isOuterMode;
    private final DisplayImageOptions displayOptions;
    private final DecimalFormat decimalFormat = new DecimalFormat("0.###");

    public OrderDetailsAdapter(Context context) {
        this.context = context;
        this.displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
        isOuterMode = new SettingsPreferences(context).isQuantitiesEnterInOuters();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not stay tied to a product if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A fresh view is inflated and its holder stored as the tag only when there is nothing to
        // recycle, so every recycled view already carries a holder set here.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.i_item_order_product, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DetailedOrderProduct item = items.get(position);
        String imagePath = item.getImagePath();
        // GONE hides rows without an image, and the VISIBLE branch shows the image again on
        // recycled views.
        if (!TextUtils.isEmpty(imagePath)) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imagePath, holder.image, displayOptions);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        holder.name.setText(item.getName());
        // Outer mode shows the outer quantity with the outer label, otherwise the plain quantity
        // with the packs label; for example, an outer quantity of 2.5 reads as the quantity label,
        // a colon, 2.5 and the outer label.
        holder.quantity.setText(CustomLabelsManager.getLabel("$CP_APP_Quantity") + ": " + decimalFormat.format((isOuterMode ? item.getOuterQuantity() : item.getQuantity())) + " " + CustomLabelsManager.getLabel(isOuterMode ? "$CP_APP_Outer" : "$CP_APP_Packs"));

        return convertView;
    }

    public List<DetailedOrderProduct> getItems() {
        return items;
    }

    public void setItems(List<DetailedOrderProduct> items) {
        this.items = items == null ? new ArrayList<DetailedOrderProduct>() : items;
    }

    public static class ViewHolder {
        public final TextView name;
        public final TextView quantity;
        public final ImageView image;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.tv_name);
            quantity = (TextView) view.findViewById(R.id.tv_quantity);
            image = (ImageView) view.findViewById(R.id.iv_image);
        }
    }

}
