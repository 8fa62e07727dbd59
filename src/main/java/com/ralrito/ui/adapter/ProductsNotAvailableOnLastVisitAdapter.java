/*
 * Shows a product list as one header row, then the not-available products, then (only when
 * delisted products exist) a separator row followed by the delisted products. Each setter stores
 * its list and rebuilds a single flat row list, where null entries mark the header and separator
 * rows. getItemViewType works out the row kind from position 0 and the stored separator index.
 * onBindViewHolder fills each holder from that same flat list. The setters may be called in either
 * order, because every rebuild uses whatever both lists hold at that moment.
 */
package com.ralrito.ui.adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Product;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProductsNotAvailableOnLastVisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int PRODUCT_VIEW_TYPE = 100;
    private static final int SEPARATOR_VIEW_TYPE = 101;
    private static final int HEADER_VIEW_TYPE = 102;

    /**
     * Both lists stay null until their setter is called. updateData treats null as empty.
     */
    private List<Product> mDelistedProducts, mNotAvailableProducts;
    /**
     * Flat row list behind every position. It is empty until a setter runs, so getItemCount
     * returns 0 before then. After any rebuild, index 0 holds the null header placeholder.
     */
    private List<Product> mProductList = new ArrayList<Product>();

    /**
     * Position of the separator row in mProductList, or -1 when there are no delisted rows. Since
     * -1 is never a valid position, getItemViewType then never reports a separator.
     */
    private int mProductSeparatorIndex;

    public void setNotAvailableProducts(List<Product> products){
        mNotAvailableProducts = products;
        updateData();
    }

    public void setDelistedProducts(List<Product> products){
        mDelistedProducts = products;
        updateData();
    }

    /**
     * Rebuilds the row list; null entries stand for the header row and the delisted separator row.
     */
    private void updateData(){
        mProductList.clear();
        // The header placeholder always takes position 0, ahead of all products.
        mProductList.add(null);
        if (mNotAvailableProducts != null){
            mProductList.addAll(mNotAvailableProducts);
        }
        if (mDelistedProducts != null && !mDelistedProducts.isEmpty()){
            // Example: with 3 not-available products the list holds 4 entries (header plus 3), so
            // the separator lands at 4 and the delisted rows start at 5.
            mProductSeparatorIndex = mProductList.size();
            mProductList.add(null);
            mProductList.addAll(mDelistedProducts);
        } else {
            mProductSeparatorIndex = -1;
        }
        // A full refresh is used because a rebuild can shift every row position.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first. The separator index is always at least 1 because the header
        // already occupies 0.
        return (position == 0 ? HEADER_VIEW_TYPE : (position ==  mProductSeparatorIndex  ? SEPARATOR_VIEW_TYPE : PRODUCT_VIEW_TYPE));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case PRODUCT_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_products_not_available, parent, false);
                holder = new ProductViewHolder(view);
            } break;
            case SEPARATOR_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_products_not_available_devider, parent, false);
                holder = new DividerViewHolder(view);
            } break;
            case HEADER_VIEW_TYPE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_item_products_not_available_header, parent, false);
                holder = new HeaderViewHolder(view);
            } break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // product is null for the header and separator rows. Only the product branch dereferences
        // it.
        Product product = mProductList.get(position);
        if (holder instanceof ProductViewHolder) {
            ProductViewHolder productVH = (ProductViewHolder) holder;
            productVH.textView.setText(product.getName());
            ImageLoader.getInstance().displayImage(product.getImage(), productVH.imageView);
        } else if (holder instanceof DividerViewHolder) {
            DividerViewHolder dividerVH = (DividerViewHolder) holder;
            // The divider's text color and label are read from ThemeManager and
            // CustomLabelsManager on every bind, not once when the holder is created.
            dividerVH.textView.setTextColor(ThemeManager.getInstance().getPrimaryColor());
            dividerVH.textView.setText(CustomLabelsManager.getLabel("$CP_App_Delisted_Products_Label"));
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerVH = (HeaderViewHolder) holder;
            // MULTIPLY tints the header icon with the theme's primary color while keeping the
            // icon's own shading.
            headerVH.imageView.setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView)itemView.findViewById(R.id.iv_product);
            textView = (TextView)itemView.findViewById(R.id.tv_product_name);
        }
    }

    public static class DividerViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public DividerViewHolder(View itemView) {
            super(itemView);
            // The divider layout's root view is itself cast to TextView, so that layout's root
            // must be a TextView or creating this holder throws ClassCastException.
            textView = (TextView)itemView;
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{

        private final ImageView imageView;
        private final TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_header);
            textView = (TextView) itemView.findViewById(R.id.tv_header);
        }
    }
}
