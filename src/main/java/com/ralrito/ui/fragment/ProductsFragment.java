/*
 * Shows the customer's product catalogue as a list, filled by a CursorLoader on the products
 * content URI, and hands the category and brand lists it finds to the activity's filter fragment.
 * The search field and the filter fragment each push a combined "search|filter" string into the
 * adapter's filter, and each keeps the other's last value in a field so neither one drops the
 * other. When products load, the quantities already in the cart are carried over. If an order was
 * passed in, a second loader reads that order's lines and adds their quantities to the listed
 * products. A cart action view in the toolbar shows the basket count from BasketManager and opens
 * CartActivity when the basket is not empty.
 */
package com.ralrito.ui.fragment;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrito.R;
import com.ralrito.api.response.PickListData;
import com.ralrito.api.response.TranslationValue;
import com.ralrito.data.Order;
import com.ralrito.data.OrderProduct;
import com.ralrito.data.Product;
import com.ralrito.database.Tables;
import com.ralrito.pref.CustomLabelsStorage;
import com.ralrito.sync.SyncContract;
import com.ralrito.ui.BaseActivity;
import com.ralrito.ui.CartActivity;
import com.ralrito.ui.HomeActivity;
import com.ralrito.ui.adapter.ProductAdapter;
import com.ralrito.ui.util.BasketManager;
import com.ralrito.ui.util.ThemeManager;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves as its own loader callback, so onCreateLoader and onLoadFinished switch on the loader ids
 * declared below.
 */
public class ProductsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Key for the serialized Order, used both in the fragment arguments and as an intent extra in
     * startActivity.
     */
    private static final String EXTRA_ORDER = "extra_order";
    /**
     * Key that carries the order id from onLoadFinished into the args of the order-products
     * loader.
     */
    private static final String EXTRA_ORDER_ID = "extra_order_id";
    private BaseActivity activity;
    private Order order;
    private FilterFragment filterFragment;
    private RecyclerView mRecyclerView;
    private ProductAdapter adapter;
    private EditText filterField;
    private View actionView;
    private ImageView cartIcon;
    private TextView cartNumberView;
    private ThemeManager themeManager;
    /**
     * Products flagged as customer catalogue, sorted; this is the list the adapter displays,
     * rebuilt on each products load.
     */
    private ArrayList<Product> productsForProdMode;
    private PickListData categoriesTranslations;
    /**
     * The subset of the catalogue products that are also available for retailer order, rebuilt
     * alongside the catalogue list.
     */
    private ArrayList<Product> productsForOrderMode;
    private ContentObserver contentObserver;
    private static final int LOADER_PRODUCTS_ID = 101;
    private static final int LOADER_LAST_ORDER_ID = 102;
    private static final int LOADER_ORDER_PRODUCTS_ID = 103;

    /**
     * Last values of the two filter inputs, used to rebuild the combined query; for example,
     * search "cola" with filter "X" gives "cola|X", and before any filter is chosen it gives
     * "cola|".
     */
    private String currentFilterExpression = "";
    private String currentSearchExpression = "";

    /**
     * The order may be null, and then no order lines are loaded after the products arrive.
     */
    public static ProductsFragment newInstance(Order order){
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_ORDER, order);
        ProductsFragment fragment = new ProductsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; the cast throws otherwise.
        activity = (BaseActivity) getActivity();
        themeManager = ThemeManager.getInstance();
        // Category translations are read once per fragment and used to label categories for the
        // filter.
        categoriesTranslations = new CustomLabelsStorage(activity).getCategoryTranslations();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_products, null);
        activity.setSupportActionBar(activity.getToolbar());
        setHasOptionsMenu(true);
        // The order is read back from the arguments each time the view is created.
        order = (Order) getArguments().getSerializable(EXTRA_ORDER);
        // The filter fragment comes from the host activity and must exist here, since a listener
        // is set on it below.
        filterFragment = activity.getFilterFragment();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_products);
        adapter = new ProductAdapter(activity);
        // Basket changes made in the list refresh the toolbar badge.
        adapter.setListener(new ProductAdapter.OnBasketChangedListener() {
            @Override
            public void onBasketChanged() {
                setupCartNumber();
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.setAdapter(adapter);

        filterField = (EditText) view.findViewById(R.id.et_filter);
        filterField.setHint(CustomLabelsManager.getLabel("$CP_Products_Search"));
        filterField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The raw text is stored before filtering so the filter-change listener can reuse
                // it.
                currentSearchExpression = charSequence.toString();
                adapter.getFilter().filter(charSequence
                        + "|" + currentFilterExpression);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        filterFragment.setOnFilterChangedListener(new FilterFragment.OnFilterChangedListener() {
            @Override
            public void onFilterChanged(String queryStr) {
                currentFilterExpression = queryStr;
                adapter.getFilter().filter(currentSearchExpression
                        + "|" + queryStr);
            }
        });
        contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange, uri);
                getLoaderManager().getLoader(LOADER_PRODUCTS_ID).forceLoad();
            }
        };
        // The products loader always starts; the last-order loader starts only when ordering is
        // enabled in the theme.
        getLoaderManager().initLoader(LOADER_PRODUCTS_ID, null, this);
        if (themeManager.isOrderEnabled()) {
            getLoaderManager().initLoader(LOADER_LAST_ORDER_ID, null, this);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        adapter.notifyDataSetChanged();
        activity.invalidateOptionsMenu();
        // cartNumberView stays null until onCreateOptionsMenu has run, so the badge is refreshed
        // only once the menu exists.
        if(cartNumberView != null){
            setupCartNumber();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.m_products, menu);
        MenuItem cartItem = menu.findItem(R.id.mi_cart);
        // The cart shows only when ordering is enabled and the user has full access.
        cartItem.setVisible(isOrderEnabled());

        int quantity = BasketManager.getInstance().getProductsQuantity();
        actionView = cartItem.getActionView();
        cartIcon = (ImageView) actionView.findViewById(R.id.iv_cart);
        // The cart icon is tinted with the primary colour when the basket has items and with a
        // fixed colour when it is empty.
        cartIcon.setColorFilter(quantity == 0 ? Color.parseColor("#AAAAAA") : ThemeManager.getInstance().getPrimaryColor(),
                                PorterDuff.Mode.MULTIPLY);
        cartNumberView = (TextView) actionView.findViewById(R.id.tv_cart_number);
        cartNumberView.getBackground().setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int number = BasketManager.getInstance().getProductsQuantity();
                // A tap on an empty basket does nothing.
                if (number > 0) {
                    CartActivity.startActivity(activity, CustomLabelsManager.getLabel("$CP_APP_Back_To_Products"));
                }
            }
        });
        // Must come after cartIcon and cartNumberView are assigned, because setupCartNumber uses
        // both.
        setupCartNumber();
        MenuItem search = menu.findItem(R.id.mi_search);
        search.getIcon().setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);

        MenuItem filter = menu.findItem(R.id.mi_filter);
        filter.getIcon().setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
    }

    private boolean isOrderEnabled(){
        return themeManager.isOrderEnabled() && Util.hasUserFullAccess(activity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mi_cart:
                // The item is consumed here; navigation to the cart goes through the action view's
                // click listener.
                return true;
            case R.id.mi_search:
                // Toggles the search field. Hiding it clears the text, which through the
                // TextWatcher resets the search to "" and reapplies the filter, and then hides the
                // keyboard.
                if (filterField.getVisibility() == View.GONE) {
                    filterField.setVisibility(View.VISIBLE);
                } else {
                    filterField.setText("");
                    filterField.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(filterField.getWindowToken(), 0);
                }
                return true;
            case R.id.mi_filter:
                // The filter item opens the activity's start-side drawer.
                activity.openDrawer(Gravity.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupCartNumber() {
        // Reads the current basket quantity; with 3 items, for example, the badge shows "3" and
        // the icon takes the primary colour.
        int number = BasketManager.getInstance().getProductsQuantity();
        if (number > 0) {
            cartNumberView.setVisibility(View.VISIBLE);
            cartNumberView.setText(String.valueOf(number));

            cartIcon.setColorFilter(ThemeManager.getInstance().getPrimaryColor(), PorterDuff.Mode.MULTIPLY);
        }else{
            cartNumberView.setVisibility(Color.parseColor("#AAAAAA"));
            cartIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Both overloads open HomeActivity with the same "_od" route extra; the second also attaches
     * the order under EXTRA_ORDER.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context, HomeActivity.class).putExtra("_od", "itg://products"));
    }

    public static void startActivity(Context context, Order order) {
        Intent intent = new Intent(context, HomeActivity.class).putExtra("_od", "itg://products")
                .putExtra(EXTRA_ORDER, order);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar is set to white on every resume.
        activity.getToolbar().setBackgroundColor(Color.WHITE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ids other than the two handled below get a null loader.
        CursorLoader loader = null;
        switch (id){
            case LOADER_PRODUCTS_ID:
                return new CursorLoader(activity,SyncContract.Products.CONTENT_URI,null, null,null,null);
            case LOADER_ORDER_PRODUCTS_ID:
                // Selects the order lines whose order_id matches the id in args; args must be the
                // bundle built in onLoadFinished.
                return new CursorLoader(activity,SyncContract.OrderProduct.CONTENT_URI,
                        null,
                        "order_id = ?", new String[]{args.getString(EXTRA_ORDER_ID)}, null);
        }
        return loader;

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
         switch (loader.getId()){
             case LOADER_PRODUCTS_ID:
                 // Cart quantities are taken from the adapter before the lists are rebuilt, so
                 // items in the cart keep their counts across reloads.
                 List<Product> inCartProducts = adapter.getInCartItems();
                 Set<String> categories = new HashSet<>();
                 Set<String> brands = new HashSet<>();
                 productsForProdMode = new ArrayList<>();
                 productsForOrderMode = new ArrayList<>();
                 // Rewinds the cursor before iterating, since a loader can deliver a cursor that
                 // has already been read.
                 data.moveToPosition(-1);
                 while (data.moveToNext()) {
                     Product product = Tables.TableProducts.cursorToProduct(data);


                     product.setItemsInCart(getQuantityInCart(inCartProducts, product));
                     // Only catalogue products are listed, and categories and brands are collected
                     // only from them; empty values are skipped and the sets drop duplicates.
                     if(product.isCustomerCatalogue()) {
                         productsForProdMode.add(product);
                         if (!TextUtils.isEmpty(product.getCategory()) && !categories.contains(product.getCategory())) {
                             categories.add(product.getCategory());
                         }
                         if (!TextUtils.isEmpty(product.getBrandFamily()) && !brands.contains(product.getBrandFamily())) {
                             brands.add(product.getBrandFamily());
                         }
                         if (product.isAvailableForRetailerOrder()) {
                             productsForOrderMode.add(product);
                         }
                     }
                 }

                 // Categories and brands are sorted alphabetically before they reach the filter
                 // fragment.
                 List<String> categoriesList = new ArrayList<>(categories);
                 Collections.sort(categoriesList);
                 List<String> brandsList = new ArrayList<>(brands);
                 Collections.sort(brandsList);

                 List<TranslationValue> categoriesData = new ArrayList<>();
                 for (String category : categoriesList) {
                     // Each category is paired with its translated label for display in the
                     // filter.
                     categoriesData.add(new TranslationValue(category,categoriesTranslations.getLabelByValue(category)));
                 }
                 filterFragment.setCategories(categoriesData);
                 filterFragment.setBrands(brandsList);

                 // Relies on Product's natural ordering.
                 Collections.sort(productsForProdMode);
                 Collections.sort(productsForOrderMode);

                 setProductsIntoAdapter();
                 // The order-lines loader starts only after the adapter holds the products,
                 // because its result adds quantities to those products.
                 if(order != null){
                     Bundle bundle = new Bundle();
                     bundle.putString(EXTRA_ORDER_ID, order.getId());
                     getLoaderManager().initLoader(LOADER_ORDER_PRODUCTS_ID, bundle, this);
                 }

                 break;
             case LOADER_ORDER_PRODUCTS_ID:
                 List<OrderProduct> orderProducts = new ArrayList<>();
                 while (data.moveToNext()){
                     orderProducts.add(Tables.TableOrderProducts.cursorToOrderProduct(data));
                 }
                 // Each displayed product gets the quantity of the first matching order line, or 0
                 // when the order does not contain it.
                 for(Product product : adapter.getOriginalProducts()){
                     product.addItemsToCart(getQuantityFromOrder(product, orderProducts));
                 }
                 adapter.notifyDataSetChanged();
                 break;
         }

    }

    private void setProductsIntoAdapter() {
        adapter.setOriginalProducts(productsForProdMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * A linear scan by product id that returns the count of the first match, or 0 when the product
     * is not in the cart.
     */
    private double getQuantityInCart(List<Product> products, Product product) {
        for (Product item : products) {
            if (item.getId().equals(product.getId())) {
                return item.getAddedItemsCount();
            }
        }
        return 0;
    }

    /**
     * Returns the outer quantity of the first order line with this product id, or 0f when none
     * matches.
     */
    private float getQuantityFromOrder(Product product, List<OrderProduct> orderHistoryList){
        for(OrderProduct orderProduct : orderHistoryList){
            if(orderProduct.getProductId().equals(product.getId())){
                return orderProduct.getOuterQuantity();
            }
        }
        return 0f;
    }
}
