/*
 * Contract for a priced cart entry whose quantity can be set, increased, reduced or cleared, with
 * counts held as doubles.
 */
package com.ralrito.data;

import java.math.BigDecimal;

public interface CartItem {
    double getAddedItemsCount();

    void setItemsInCart(double itemsCount);

    void addItemsToCart(double itemsCount);

    void removeItemsFromCart(double itemsCount);

    BigDecimal calculateItemsPrice();

    void removeAllItemsFromCart();
}
