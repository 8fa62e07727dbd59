/*
 * Order line that adds a display name and image path to OrderProduct.
 */
package com.ralrito.data;

import java.math.BigDecimal;

public class DetailedOrderProduct extends OrderProduct {
    private final String name;
    private final String imagePath;

    /**
     * Takes uploaded fourth but passes it last to the superclass constructor, after price, vatRate
     * and outerQuantity; keep that mapping when reordering arguments.
     */
    public DetailedOrderProduct(String orderId, String productId, int quantity, UploadedStatus uploaded, BigDecimal price, String name, float vatRate, float outerQuantity, String imagePath) {
        super(orderId, productId, quantity, price, vatRate, outerQuantity, uploaded);
        this.name = name;
        this.imagePath = imagePath;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Appends this class's fields after the superclass text.
     */
    @Override
    public String toString() {
        return super.toString() +
                ". DetailedOrderProduct{" +
                "name='" + name + '\'' +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }
}
