/*
 * Holds one product line of an order. The order and product ids, quantity, price, VAT rate and
 * outer quantity are fixed at construction, and the uploaded flag is the one value that
 * setUploaded can change afterwards. The constructor reduces an UploadedStatus to that boolean.
 * equals(OrderProduct) matches lines on ids and quantities only, and ignores price, VAT rate and
 * upload state.
 */
package com.ralrito.data;

import java.math.BigDecimal;

public class OrderProduct {

    private final String orderId;
    private final String productId;
    private final int quantity;
    private final BigDecimal price;
    private final float vatRate;
    private final float outerQuantity;
    private boolean uploaded;

    public OrderProduct(String orderId, String productId, int quantity, BigDecimal price, float vatRate,
                        float outerQuantity, UploadedStatus uploaded) {
        this.orderId = orderId;
        this.productId = productId;
        this.quantity = quantity;
        this.price = price;
        this.vatRate = vatRate;
        this.outerQuantity = outerQuantity;
        // Only UploadedStatus.UPLOADED gives true; any other constant, or null, stores false.
        this.uploaded = uploaded == UploadedStatus.UPLOADED;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public float getVatRate() {
        return vatRate;
    }

    public float getOuterQuantity() {
        return outerQuantity;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Takes OrderProduct rather than Object, so Java picks it only when the argument's static type
     * is OrderProduct. A null argument throws NullPointerException. Outer quantities match within
     * 0.0001, so 2.00005 and 2.0 count as equal.
     */
    public boolean equals(OrderProduct product) {
        return (this.orderId != null ? this.orderId.equals(product.getOrderId()) : product.getOrderId() == null)
                && (this.productId != null ? this.productId.equals(product.getProductId()) : product.getProductId() == null)
                && this.quantity == product.getQuantity() && Math.abs(this.outerQuantity - product.getOuterQuantity()) < 0.0001;
    }

    @Override
    public String toString() {
        return "OrderProduct{" +
                "orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", quantity=" + quantity +
                ", vatRate=" + vatRate +
                ", outerQuantity=" + outerQuantity +
                ", price=" + price +
                ", uploaded=" + uploaded +
                '}';
    }

}
