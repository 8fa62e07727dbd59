/*
 * Lays out basket products as image-only RecyclerView rows. Each row binds a ProductWrapper, which
 * pairs a Product with an availability flag. Available rows draw at full opacity and pass their
 * product to the OnItemClickListener. Unavailable rows draw at half opacity and ignore taps.
 * Images load through Universal Image Loader with one set of options built in the constructor.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralrito.R;
import com.ralrito.data.Product;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class BasketAdapter extends RecyclerView.Adapter<BasketAdapter.ViewHolder> {

    private final OnItemClickListener listener;
    /**
     * The caller's list is stored as given, not copied here, so getItemCount and binding read it
     * directly.
     */
    private final List<ProductWrapper> items;
    private final DisplayImageOptions displayOptions;

    public BasketAdapter(Context context, OnItemClickListener listener, List<ProductWrapper> array) {
        items = array;
        this.listener = listener;

        // Corner radius in pixels from the dimension resource, plus a 1dp margin converted to
        // pixels through Util, both handed to the rounded displayer.
        int radius = ((int) context.getResources().getDimension(R.dimen.def_corner_radius));
        int margin = (int) Util.convertDpToPixels(1.0f, context.getResources());

        // Images are cached in memory only, not on disk; an empty URI and a failed load both show
        // no_photo.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.no_photo)
                .displayer(new RoundedBitmapDisplayer(radius, margin))
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_basket, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ProductWrapper productWrapper = items.get(position);
        final Product product = productWrapper.product;

        ImageLoader.getInstance().displayImage(product.getImage(), holder.ivImage, displayOptions);

        // A new listener on each bind captures this position's wrapper, so a recycled row never
        // reports a product from an earlier bind; the listener field may be null, in which case
        // taps do nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (productWrapper.isAvailable && listener != null) {
                    listener.onItemClick(product);
                }
            }
        });

        // Alpha is set on every bind, in both directions, because a recycled row may carry the
        // other state; for example an unavailable product is drawn at 0.5.
        holder.itemView.setAlpha(productWrapper.isAvailable ? 1.0f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivImage;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Product content);
    }

    /**
     * Its fields are private, yet BasketAdapter reads them directly, because Java lets an
     * enclosing class access the private members of its nested classes.
     */
    public static class ProductWrapper {

        private final boolean isAvailable;
        private final Product product;

        public ProductWrapper(Product product, boolean isAvailable) {
            this.product = product;
            this.isAvailable = isAvailable;
        }
    }
}
