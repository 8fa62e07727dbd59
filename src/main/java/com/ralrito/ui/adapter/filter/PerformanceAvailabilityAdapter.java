/*
 * Backs a list with one header row at position 0, followed by one product row per ProductWrapper.
 * The header is a PerformanceAvailabilityHeaderView built in code. The adapter keeps the most
 * recently created header so that setAvailabilityProducts can forward products to it, and products
 * passed before that header exists are not kept. Header and item rows share CustomViewHolder,
 * which fills only the fields its view actually contains.
 */
package com.ralrito.ui.adapter.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.Product;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.ui.view.PerformanceAvailabilityHeaderView;
import com.ralrito.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class PerformanceAvailabilityAdapter extends RecyclerView.Adapter<PerformanceAvailabilityAdapter.CustomViewHolder> {

    private static final int VIEW_TYPE_HEADER = 111;
    private static final int VIEW_TYPE_ITEM = 112;

    private final DisplayImageOptions displayOptions;
    /**
     * Product rows. A null list counts as zero rows but still leaves the header row.
     */
    private List<ProductWrapper> mProducts;

    private Context mContext;
    private PerformanceHistory mHistory;

    /**
     * Assigned in onCreateViewHolder, so it stays null until the RecyclerView has created the
     * header row.
     */
    private PerformanceAvailabilityHeaderView mHeaderView;

    public PerformanceAvailabilityAdapter(Context context) {
        mContext = context;
        DisplayOptionsFactory factory = new DisplayOptionsFactory();
        displayOptions = factory.geNoDiskCacheDisplayOptions();
    }

    public void setProducts(List<ProductWrapper> products) {
        mProducts = products;
    }

    public void setAvailabilityProducts(List<Product> products) {
        // Forwarding works only once the header has been created. Lists passed earlier are not
        // stored, so they have to be passed again later.
        if(mHeaderView !=null){
            mHeaderView.setAvailabilityProducts(products);
        }
    }

    public void setHistory(PerformanceHistory history){
        mHistory = history;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CustomViewHolder viewHolder = null;
        if(viewType==VIEW_TYPE_HEADER){
            // If the RecyclerView creates another header holder, this field is replaced and later
            // forwards go only to the newest header.
            mHeaderView = new PerformanceAvailabilityHeaderView(viewGroup.getContext());
            viewHolder = new CustomViewHolder(mHeaderView);
        } else if(viewType==VIEW_TYPE_ITEM){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_item_performance_product, viewGroup, false);
            viewHolder = new CustomViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        // The view type is derived from the position again here, matching getItemViewType:
        // position 0 is the header.
        if(getItemViewType(position)==VIEW_TYPE_HEADER){
            bindHeader(holder);
        } else if (getItemViewType(position)==VIEW_TYPE_ITEM){
            bindItem(holder, position);
        }
    }

    private void bindHeader(CustomViewHolder holder){
        new PerformancePreferences(mContext);
        // The header field is non-null only for holders built around the header view. This branch
        // is reached only for position 0, whose holder was created from that view.
        holder.header.setPrimaryColor(ThemeManager.getInstance().getPrimaryColor());
    }

    private void bindItem(CustomViewHolder holder, int position) {

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Every other position is a product row.
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        // One extra row is added for the header, so it shows even when the list is null. Example:
        // 3 wrappers give 4 rows, with products at positions 1 to 3.
        return mProducts == null ? 1 : mProducts.size() + 1;
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView name, number;
        public PerformanceAvailabilityHeaderView header;

        public CustomViewHolder(View view) {
            super(view);
            // header is set only for the header view and stays null for item rows.
            if(view instanceof PerformanceAvailabilityHeaderView){
                header = (PerformanceAvailabilityHeaderView) view;
            }
            // findViewById returns null when an id is absent, so on the header holder these three
            // fields may be null.
            image = (ImageView) view.findViewById(R.id.iv_image);
            name = (TextView) view.findViewById(R.id.tv_name);
            number = (TextView) view.findViewById(R.id.tv_number);
        }
    }

    /**
     * Immutable pairing of a product with an availability flag.
     */
    public static class ProductWrapper {

        private final boolean isAvailable;
        private final Product product;

        public ProductWrapper(Product product, boolean isAvailable) {
            this.product = product;
            this.isAvailable = isAvailable;
        }

        public boolean isAvailable() {
            return isAvailable;
        }

        public Product getProduct(){
            return product;
        }
    }
}
