/*
 * Shows products as cards in a RecyclerView, each with its image, selected custom fields, a
 * quantity picker and an add-to-basket button that writes to the shared BasketManager.
 * originalProducts holds the full list and currentProducts the rows shown. setOriginalProducts
 * resets the shown rows to a copy of the full list, setCurrentProducts replaces them, and
 * getFilter hands out a ProductFilter built around this adapter. Binding a row builds the popup's
 * quantity choices from the increment setting, and the picked quantity waits in the quantity
 * view's tag until the button commits it.
 */
package com.ralrito.ui.adapter;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrito.R;
import com.ralrito.data.Product;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.ui.adapter.filter.ProductFilter;
import com.ralrito.ui.popup.ListPopup;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.SelectorHelper;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.DisplayOptionsFactory;
import com.ralrito.util.L;
import com.ralrito.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    /**
     * This is the default number of choices in the quantity popup; it is raised when the product
     * already has more than this in the basket.
     */
    private static final int QUANTITIES_NUMBER = 50;

    private final ProductFilter filter;
    private final Context context;

    private final SettingsPreferences preferences;
    private final DisplayImageOptions displayOptions;

    /**
     * Shows up to three decimals with trailing zeros dropped, so 2.0 shows as "2" and 1/6 as
     * "0.167".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.###");
    private final BasketManager basketManager = BasketManager.getInstance();
    private final ThemeManager themeManager = ThemeManager.getInstance();

    private CustomLabelsStorage customLabelsStorage;
    /**
     * These are the keys of the custom fields shown on each card, read once from preferences at
     * construction.
     */
    private String[] customLabelKeys;

    private OnBasketChangedListener listener;

    private List<Product> originalProducts = new ArrayList<>();
    private List<Product> currentProducts = new ArrayList<>();

    public ProductAdapter(Context context) {
        this.context = context;
        this.preferences = new SettingsPreferences(context);
        this.displayOptions = new DisplayOptionsFactory().geNoDiskCacheDisplayOptions();
        this.filter = new ProductFilter(this);
        this.customLabelsStorage = new CustomLabelsStorage(context);
        this.customLabelKeys = preferences.getCustomProductFieldNames();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.i_item_product, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Rows come from the shown list, not the full one.
        final Product product = currentProducts.get(position);
        String imageUrl = product.getImage();

        if (!TextUtils.isEmpty(imageUrl)) {
            holder.image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, displayOptions);
        } else {
            holder.image.setVisibility(View.GONE);
        }

        Gson gson = new Gson();
        // Custom fields arrive as a JSON string and are parsed into a map, then cut down to the
        // configured keys before formatting.
        Hashtable customFields = gson.fromJson(product.getCustomFields(), Hashtable.class);

        final String quantityType = " " + CustomLabelsManager.getLabel(preferences.isQuantitiesEnterInOuters() ? "$CP_APP_Outer" : "$CP_APP_Packs");
        final boolean isInBasket = basketManager.isInBasket(product);
        final List<String> quantities = new ArrayList<>();

        // This is zero when the product is not in the basket, so the popup keeps its default size.
        double currentInCartQuantity = isInBasket ? basketManager.getQuantity(product) : 0;

        holder.name.setText(product.getName());
        // Clearing the tag drops any quantity picked for the recycled row's previous product, so
        // the add button does nothing until a new choice is made.
        holder.quantity.setTag(null);
        holder.custom.setText(formatCustomFields(filterCustomFields(customFields, customLabelKeys)));
        holder.quantity.setText(isInBasket ? decimalFormat.format(basketManager.getQuantity(product))
                + quantityType : CustomLabelsManager.getLabel("$CP_APP_Choose_Quantity"));

        holder.quantityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup reads quantities only when it is clicked, after this bind call has
                // filled the list further down.
                ListPopup popup = new ListPopup(context, quantities, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The clicked entry's tag holds the quantity as text. Storing it as a
                        // Double in the quantity view's tag is what the add button later reads.
                        double quantity = Double.parseDouble(((TextView)view).getTag().toString());
                        SelectorHelper.applySelector(context, holder.addToBasket, R.drawable.order_button_background);

                        holder.quantity.setText(decimalFormat.format(quantity) + quantityType);
                        holder.quantity.setTag(quantity);
                    }
                });

                popup.show(view);
            }
        });

        // Ordering controls show only when ordering is enabled for this user and the retailer can
        // order the product.
        holder.orderingContainer.setVisibility(isOrderEnabled() && product.isAvailableForRetailerOrder() ? View.VISIBLE : View.GONE);

        if (isInBasket) {
            SelectorHelper.applySelector(context, holder.addToBasket, R.drawable.order_button_background);
        } else {
            // When the product is not in the basket, the button is tinted with the primary color
            // at alpha 0x20 out of 0xFF, far paler than the selector applied once a quantity is
            // picked.
            int disabledColor = ColorUtils.setAlphaComponent(themeManager.getPrimaryColor(), 0x20);
            holder.addToBasket.getBackground().setColorFilter(disabledColor, PorterDuff.Mode.MULTIPLY);
        }

        // Fades the card from the given color to white over 500 ms whenever the add button is
        // pressed.
        final ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), Color.parseColor("#FFFCD3"), Color.WHITE);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                holder.container.setCardBackgroundColor((int) animator.getAnimatedValue());
            }
        });

        holder.addToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade runs on every press, even when no quantity was picked.
                colorAnimation.start();

                // Only a picked quantity is written to the basket. The button text then changes to
                // the update label, and the listener, if one is set, is told.
                if (holder.quantity.getTag() != null) {
                    basketManager.addProduct(product, (Double) holder.quantity.getTag());
                    holder.addToBasket.setText(CustomLabelsManager.getLabel("$CP_APP_Update_Quantity"));
                    if(listener != null) {
                        listener.onBasketChanged();
                    }
                }
            }
        });

        holder.addToBasket.setText(CustomLabelsManager.getLabel(isInBasket ? "$CP_APP_Update_Quantity" : "$CP_APP_Add_To_Basket"));

        // step starts as the product's pack-to-outer unit, which the DEFAULT and OUTER SIZE
        // branches use.
        float step = product.getPackToOuterUnit();
        float initQuantity = 0;

        boolean isOuterMode = preferences.isQuantitiesEnterInOuters();
        // Chooses the picker's step. DEFAULT steps one pack, shown in outers as 1/unit, so unit 6
        // gives 0.167 outers. OUTER SIZE steps one outer, shown in packs as the unit (6).
        // INCREMENT VALUE uses the product's own increment, and any other setting steps by 1.
        switch (preferences.getIncrementQuantity()) {
            case "DEFAULT":
                step = 1 / (isOuterMode ? step : 1);
                break;
            case "OUTER SIZE":
                step = 1 * (isOuterMode ? 1 : step);
                break;
            case "INCREMENT VALUE":
                step = product.getQuantityIncrement();
                break;
            default:
                step = 1;
                break;
        }

        int quantitiesNumber = QUANTITIES_NUMBER;
        // A larger basket quantity widens the list so it can reach that quantity: 120 in the
        // basket with step 2 gives (int)(120 / 2) = 60 choices, the last being 120.
        if (currentInCartQuantity > quantitiesNumber) {
            quantitiesNumber = (int)(currentInCartQuantity/step);
        }

        for(int i = 0; i < quantitiesNumber; i++) {
            // Adds step to the running total, so step 0.5 yields 0.5, 1, 1.5 and so on, each
            // stored as formatted text.
            initQuantity =+ initQuantity + step;
            quantities.add(decimalFormat.format(initQuantity));
        }

    }

    /**
     * Ordering needs both the theme's order flag and full user access.
     */
    private boolean isOrderEnabled() {
        return themeManager.isOrderEnabled() && Util.hasUserFullAccess(context);
    }

    /**
     * Builds one "label: value" line per entry, looking each label up by its key in the custom
     * label storage; a null map gives an empty string.
     */
    private String formatCustomFields(Hashtable<String, String> customFields) {
        String customFieldFormat = "%s: %s\n";
        String customString = "";

        if (customFields != null) {
            for (Map.Entry<String, String> item : customFields.entrySet()) {
                String label = customLabelsStorage.getLabel(item.getKey(), item.getKey());

                String value = item.getValue();
                // A value containing a dot is shown with two decimals when it parses as a number,
                // so "3.14159" becomes "3.14". Otherwise the error is logged and the raw value
                // kept.
                if (value != null && value.contains(".")) {
                    try {
                        BigDecimal bd = new BigDecimal(value);
                        value = String.format("%.2f", bd);
                    } catch (NumberFormatException nfe) {
                        L.logE(value + " in not float");
                    }
                }
                customString += String.format(customFieldFormat, label, value);
            }
        }

        return customString;
    }

    /**
     * Returns null when either input is null, otherwise a map of only the configured keys found in
     * the fields. Hashtable keeps no order, so the card's lines need not follow the key order.
     */
    private Hashtable<String, String> filterCustomFields(Hashtable<String, String> customFields, String[] customFieldsKeys) {
        Hashtable<String, String> filteredFields = null;

        if(customFieldsKeys != null && customFields != null) {
            filteredFields = new Hashtable<>();
            for(String key : customFieldsKeys) {
                if(customFields.containsKey(key)) {
                    filteredFields.put(key, customFields.get(key));
                }
            }
        }
        return filteredFields;
    }

    @Override
    public int getItemCount() {
        return currentProducts.size();
    }

    public List<Product> getOriginalProducts() {
        return originalProducts;
    }

    /**
     * The shown list is a new copy, so narrowing it leaves the full list intact.
     */
    public void setOriginalProducts(List<Product> products) {
        this.originalProducts = products == null ? new ArrayList<Product>() : products;
        this.currentProducts = new ArrayList<>(this.originalProducts);
    }

    public List<Product> getCurrentProducts() {
        return currentProducts;
    }

    /**
     * Replaces only the shown rows and does not notify the adapter, so the RecyclerView updates
     * only after a refresh call.
     */
    public void setCurrentProducts(List<Product> products) {
        this.currentProducts = products == null ? new ArrayList<Product>() : products;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setListener(OnBasketChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Goes over the full list, so products hidden by the current filter still count. A product is
     * in the cart when its added-items count is above zero.
     */
    public ArrayList<Product> getInCartItems() {
        ArrayList<Product> inCartItems = new ArrayList<>();

        for (Product product: originalProducts) {
            if (product.getAddedItemsCount() > 0) {
                inCartItems.add(product);
            }
        }

        return inCartItems;
    }

    /**
     * Clears every product in the full list, whether shown or filtered out; rows are not refreshed
     * here.
     */
    public void resetCart() {
        for (Product product: originalProducts) {
            product.removeAllItemsFromCart();
        }
    }

    /**
     * Called after a picked quantity is added to the basket from a card.
     */
    public interface OnBasketChangedListener {
        void onBasketChanged();
    }

    /**
     * Caches a card's views; custom shows the formatted custom fields and quantity the picked or
     * basket quantity.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final CardView container;

        public final View orderingContainer;
        public final LinearLayout quantityButton;

        public final ImageView image;
        public final TextView name;
        public final TextView custom;
        public final TextView quantity;
        public final TextView addToBasket;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_image);
            name = (TextView) view.findViewById(R.id.tv_name);
            custom = (TextView) view.findViewById(R.id.tv_outer_custom);
            quantityButton = (LinearLayout) view.findViewById(R.id.ll_quantity_button);
            quantity = (TextView) view.findViewById(R.id.tv_quantity);
            addToBasket = (TextView) view.findViewById(R.id.tv_add_to_basket);
            orderingContainer = view.findViewById(R.id.ll_ordering_container);
            container = (CardView) view.findViewById(R.id.cv_container);
        }
    }
}
