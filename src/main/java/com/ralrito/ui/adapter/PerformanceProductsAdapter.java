/*
 * Shows a ranked product list in a RecyclerView with one header row on top, whose layout and text
 * depend on the ProductsType passed in. Position 0 is always the header and position n shows
 * product n-1, so getItemViewType, getItemCount and onBindViewHolder all keep this one-row offset.
 * The top-selling header text is built from a region and a period read once from preferences at
 * construction. For the top-selling type, the first three products get trophy images and later
 * rows get a running number.
 */
package com.ralrito.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.data.Performance;
import com.ralrito.data.Product;
import com.ralrito.pref.PerformancePreferences;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.ProductsActivity;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PerformanceProductsAdapter extends RecyclerView.Adapter<PerformanceProductsAdapter.CustomViewHolder>{


    /**
     * These values are only compared with each other: getItemViewType returns one of the two and
     * onCreateViewHolder switches on it.
     */
    private final static int VIEW_TYPE_HEADER = 111;
    private final static int VIEW_TYPE_ITEM = 112;

    private final DisplayImageOptions displayOptions;
    private final String period;
    private final String region;

    private ArrayList<Product> mProducts;
    private ProductsActivity.ProductsType mProductsType;

    public PerformanceProductsAdapter(Context context, ProductsActivity.ProductsType productsType) {
        this.mProductsType = productsType;
        this.displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
        Performance performance = new PerformancePreferences(context).getPerformance();
        // Takes the availability label at index 6 as the period, or an empty string when there is
        // no availability; it is only used in the top-selling header.
        this.period = performance.getAvailability() == null ? "" : performance.getAvailability().getLabels()[6];
        this.region = new SettingsPreferences(context).getProfile().getRegion();
    }

    /**
     * The list is stored by reference without a refresh, so callers notify the adapter after
     * setting products. Until it is set, getItemCount is 0 and not even the header shows.
     */
    public void setProducts(ArrayList<Product> mProducts) {
        this.mProducts = mProducts;
    }

    public ArrayList<Product> getProducts() {
        return this.mProducts;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        CustomViewHolder  viewHolder = null;
        // viewType comes from getItemViewType, which yields only these two values.
        if(viewType == VIEW_TYPE_HEADER) {
            viewHolder = getHeaderViewHolder(viewGroup);
        } else if(viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.i_item_performance_product, viewGroup, false);
            viewHolder = new CustomViewHolder(view);
        }

        return viewHolder;
    }

    /**
     * Inflates the header layout that matches the products type given at construction.
     */
    private CustomViewHolder getHeaderViewHolder(ViewGroup viewGroup) {

        View view = null;

        switch (mProductsType) {
            case TOP_SELLING:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.i_item_top_selling_header, viewGroup, false);
                break;

            case MARKET_SHARE:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.i_item_market_share_header, viewGroup, false);
                break;

            case MARKET_SHARE_INCREASE:
                view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.i_item_market_share_increase_header, viewGroup, false);
                break;
        }

        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder viewHolder, int i) {
        // Position 0 is the header; other positions are passed on unchanged and bindItem subtracts
        // one.
        if(i == 0) {
            bindHeader(viewHolder);
        } else {
            bindItem(viewHolder, i);
        }
    }

    private void bindHeader(final CustomViewHolder viewHolder) {
        // Multiplying the drawable's colors by the theme's primary color tints the header
        // background to the theme.
        viewHolder.headerBackgroundImageView.getDrawable()
                .setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);

        viewHolder.headerTextView.setText(getHeaderText());
    }

    private void bindItem(final CustomViewHolder viewHolder, int i) {
        // Rows are shifted by the header, so position 1 shows the first product, position 2 the
        // second, and so on.
        final Product product = mProducts.get(i - 1);

        String imageUrl = product.getImage();
        // Visibility is set in both branches so a recycled row does not keep the image state of
        // its previous product.
        if (!TextUtils.isEmpty(imageUrl)) {
            viewHolder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, viewHolder.image, displayOptions);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        viewHolder.name.setText(product.getName());

        // Only the top-selling list is ranked; for other types the cup, separator and number views
        // stay as the layout inflated them.
        if(mProductsType == ProductsActivity.ProductsType.TOP_SELLING) {
            // Positions 1 to 3 get gold, silver and bronze trophies, and position 4 onward shows
            // its position, for example "4.". Every branch sets the cup holder, separator and
            // number, so a recycled row never keeps the previous row's rank marker.
            switch (i) {
                case 1:
                    setUpViewWithCup(viewHolder, ThemeManager.getInstance().getGoldTrophyImageURL());
                    break;
                case 2:
                    setUpViewWithCup(viewHolder, ThemeManager.getInstance().getSilverTrophyImageURL());
                    break;
                case 3:
                    setUpViewWithCup(viewHolder, ThemeManager.getInstance().getBronzeTrophyImageURL());
                    break;
                default:
                    viewHolder.cupHolder.setVisibility(View.GONE);
                    viewHolder.separator.setVisibility(View.GONE);
                    viewHolder.number.setVisibility(View.VISIBLE);
                    viewHolder.number.setText(i + ".");
            }
        }
    }

    /**
     * Shows the trophy and separator in place of the number, loads the cup image, and tints the
     * circle behind the cup with the theme's primary color.
     */
    private void setUpViewWithCup(CustomViewHolder viewHolder, String cupUrl) {
        viewHolder.cupHolder.setVisibility(View.VISIBLE);
        viewHolder.separator.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(cupUrl, viewHolder.cup, displayOptions);
        viewHolder.number.setVisibility(View.GONE);
        viewHolder.cupCircle.getDrawable().setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Top-selling text is formatted with region and period, and the two market share types use
     * fixed labels. Any other type leaves the header empty.
     */
    private String getHeaderText(){
        String headerText = "";
        switch (mProductsType) {
            case TOP_SELLING:
                headerText = CustomLabelsManager.format("$CP_App_Your_Top_Selling_Description", this.region, this.period);
                break;
            case MARKET_SHARE:
                headerText = CustomLabelsManager.getLabel("$CP_App_Market_Share_Description");
                break;
            case MARKET_SHARE_INCREASE:
                headerText = CustomLabelsManager.getLabel("$CP_App_Market_Share_Increase_Description");
                break;
        }
        return headerText;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header once products are set. A null list gives no rows
        // at all, while an empty list gives the header alone.
        return mProducts == null ? 0 : mProducts.size() + 1;
    }

    /**
     * One holder class serves both row kinds and looks up every id. findViewById leaves a field
     * null where the inflated layout lacks that id, so header binding uses only the two header
     * fields and item binding only the rest.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder {

        public final ImageView headerBackgroundImageView;
        public final TextView headerTextView;

        public final ImageView image;
        public final TextView name;
        public final TextView number;
        public final View separator;
        public final FrameLayout cupHolder;
        public final ImageView cup;
        public final ImageView cupCircle;

        public CustomViewHolder(View view) {
            super(view);

            this.headerBackgroundImageView = (ImageView) view.findViewById(R.id.iv_products_header_background);
            this.headerTextView = (TextView) view.findViewById(R.id.tv_products_header);
            this.image = (ImageView) view.findViewById(R.id.iv_image);
            this.name = (TextView) view.findViewById(R.id.tv_name);
            this.number = (TextView) view.findViewById(R.id.tv_number);
            this.separator = view.findViewById(R.id.v_separator);
            this.cupHolder = (FrameLayout) view.findViewById(R.id.fl_cup_holder);
            this.cup = (ImageView) view.findViewById(R.id.iv_cup);
            this.cupCircle = (ImageView) view.findViewById(R.id.iv_cup_circle);
        }
    }
}
