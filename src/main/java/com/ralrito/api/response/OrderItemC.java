/*
 * Binds one order line, including its parent order under Order__r, and converts it to an
 * OrderProduct marked as already uploaded. Unlike most response types here, it makes binding fail
 * on unknown keys.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralrito.data.OrderProduct;
import com.ralrito.data.UploadedStatus;

import java.math.BigDecimal;

@JsonIgnoreProperties (ignoreUnknown = false)
public class OrderItemC {

    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Order__r")
    private OrderC orderC;
    @JsonProperty("Product_Id__c")
    private String productId;
    // The numeric fields are primitives, so a key absent from the JSON leaves them at 0.
    @JsonProperty("Actual_Price__c")
    private float actualPrice;
    @JsonProperty("Quantity__c")
    private int quantity;
    @JsonProperty("Outer_Quantity__c")
    private float outerQuantity;
    @JsonProperty("VAT_Rate__c")
    private float vatRate;

    public Attributes getAttributes() {
        return attributes;
    }

    public String getProductId() {
        return productId;
    }

    public float getVatRate() {
        return vatRate;
    }

    public float getOuterQuantity() {
        return outerQuantity;
    }

    public int getQuantity() {
        return quantity;
    }

    // Built from the float's shortest decimal text, so 0.1f becomes 0.1.
    public BigDecimal getActualPrice() {
        return new BigDecimal(Float.toString(actualPrice));
    }

    public OrderC getOrderC() {
        return orderC;
    }

    public OrderProduct buildOrderProduct(){
        // Needs the nested order to be present, because its id becomes the product's order id; a
        // null orderC throws NullPointerException. The price goes through the same float-to-text
        // conversion as getActualPrice.
        return  new OrderProduct(orderC.getId(), productId, quantity, new BigDecimal(Float.toString(actualPrice)), vatRate, outerQuantity, UploadedStatus.UPLOADED);
    }

}
