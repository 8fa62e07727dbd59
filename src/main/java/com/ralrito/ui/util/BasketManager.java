/*
 * Keeps the shopping basket as a map from product id to quantity, shared through a single lazily
 * created instance. The first getInstance call loads the saved map from BasketPreferences, or
 * starts an empty map if nothing is stored. Every method that changes the map writes the whole map
 * back to storage straight away.
 */
package com.ralrito.ui.util;

import com.ralrito.ITGApplication;
import com.ralrito.data.DetailedOrderProduct;
import com.ralrito.data.Product;
import com.ralrito.pref.BasketPreferences;
import com.ralrito.pref.SettingsPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasketManager {
    private Map<String, Double> basket = new HashMap<>();
    private final BasketPreferences storage;

    private BasketManager() {
        storage = new BasketPreferences(ITGApplication.getApp());
        final Map<String, Double> savedBasket = storage.getBasket();
        if (savedBasket == null) {
            basket = new HashMap<>();
        } else {
            basket = savedBasket;
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the basket is loaded only
     * then, with the JVM's class-initialization guarantees.
     */
    private static class LazyHolder {
        private static final BasketManager INSTANCE = new BasketManager();
    }

    public static BasketManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    public void addProduct(Product product, double quantity) {
        // Removing and then putting replaces the stored quantity rather than adding to it: adding
        // 4 to a product already at 2 leaves 4.
        basket.remove(product.getId());
        basket.put(product.getId(), quantity);
        storage.putBasket(basket);
    }

    public void addProductsFromHistory(List<DetailedOrderProduct> products) {
        final boolean isOuterMode = new SettingsPreferences(ITGApplication.getApp()).isQuantitiesEnterInOuters();

        for (final DetailedOrderProduct p : products) {
            // History quantities are added to what is already in the basket. For example, 2 in the
            // basket plus 3 from the order gives 5. Outer quantities are used when the outer-entry
            // setting is on, and plain quantities otherwise.
            final double inBasketProduct = basket.containsKey(p.getProductId()) ? basket.get(p.getProductId()) : 0.d;
            final double quantity = isOuterMode ? p.getOuterQuantity() : p.getQuantity();
            final double addedQuantity = quantity + inBasketProduct;

            basket.remove(p.getProductId());
            basket.put(p.getProductId(), addedQuantity);
        }

        // Storage is written once after the whole loop, not once per product.
        storage.putBasket(basket);
    }

    public void removeProduct(String productId) {
        basket.remove(productId);
        storage.putBasket(basket);
    }

    public boolean isInBasket(Product product) {
        return basket.containsKey(product.getId());
    }

    /**
     * Expects the product to be in the basket; check with isInBasket first.
     */
    public double getQuantity(Product product) {
        return basket.get(product.getId());
    }

    /**
     * This method and getItemsQuantity both count distinct product ids, not summed quantities.
     */
    public int getProductsQuantity() {
        return basket.size();
    }

    public int getItemsQuantity() {
        return basket.size();
    }

    public void resetBasket() {
        basket.clear();
        storage.putBasket(basket);
    }
}
