/*
 * An Android Filter that narrows a ProductAdapter's original products by search text, categories
 * and brands, all packed into one constraint string. performFiltering parses the string and builds
 * the matching list, which Android's Filter runs off the UI thread. publishResults, run on the UI
 * thread, hands the list to the adapter through setCurrentProducts and refreshes it.
 */
package com.ralrito.ui.adapter.filter;

import android.text.TextUtils;
import android.widget.Filter;

import com.ralrito.data.Product;
import com.ralrito.ui.adapter.ProductAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductFilter extends Filter {

    private ProductAdapter adapter;

    public ProductFilter(ProductAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The constraint has the form "searchText|categories%brands".
     */
    @Override
    protected FilterResults performFiltering(CharSequence chars) {
        String searchString = chars.toString();
        // Example: "cola|Drinks%Acme" gives search "cola" and filter part "Drinks%Acme". Without
        // '|', all three parts are empty and the full original list is returned.
        String searchPart = searchString.contains("|") ? searchString.substring(0, searchString.indexOf("|")) : "";
        String filterPart = searchString.contains("|") ? searchString.substring(searchString.indexOf("|")+1, searchString.length()) : "";
        String categoryPart = filterPart.contains("%") ? filterPart.substring(0, filterPart.indexOf("%")) : "";
        // The filter part splits into category "Drinks" and brand "Acme". Without '%', both come
        // out empty even when the filter part has text.
        String brandPart = filterPart.contains("%") ? filterPart.substring(filterPart.indexOf("%")+1, filterPart.length()) : "";

        List<Product> newProducts = getFilteredProducts(searchPart, categoryPart, brandPart);

        FilterResults results = new FilterResults();
        results.values = newProducts;
        results.count = newProducts.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        List<Product> newProducts = new ArrayList<Product>();
        List<?> currentProducts = (List<?>)filterResults.values;
        // Only Product instances are copied, since FilterResults.values is typed as Object.
        for (Object p : currentProducts) {
            if (p instanceof Product) {
                newProducts.add((Product)p);
            }
        }
        adapter.setCurrentProducts(newProducts);
        adapter.notifyDataSetChanged();
    }

    /**
     * A product matches when its name contains the search text (if any) and it matches
     * the category or brand filters (if any are set).
     */
    private List<Product> getFilteredProducts(String searchString, String categores, String brands) {
        List<Product> products = new ArrayList<>();
        // When all three parts are empty, a copy of the full original list is returned.
        if (searchString.length() > 0 || categores.length() > 0  || brands.length() > 0) {
            // The loop iterates over a copy, not the adapter's own list.
            List<Product> originalProducts = new ArrayList<Product>(adapter.getOriginalProducts());
            for (Product p : originalProducts) {
                String categoryName = (p.getCategory() == null ? "" : p.getCategory());
                String brandName = (p.getBrandFamily() == null ? "" : p.getBrandFamily());
                // Matching is by substring. Category "Drinks" matches a categories string such as
                // "Soft Drinks,Snacks". A category match or a brand match is enough. A product
                // with an empty category and brand passes only when both filters are empty.
                if ((TextUtils.isEmpty(searchString) || p.getName().toLowerCase().contains(searchString.toLowerCase())) &&
                        ((!categoryName.isEmpty() && categores.contains(categoryName)) ||
                        !brandName.isEmpty() && brands.contains(brandName) ||
                        categores.isEmpty() && brands.isEmpty())) {
                    products.add(p);
                }
            }
        } else {
            products = new ArrayList<Product>(adapter.getOriginalProducts());
        }
        return products;
    }
}
