/*
 * Binds an order record and turns it into an Order together with its products. buildOrder sums the
 * product totals with VAT, converts the order date from the server format and marks the result as
 * submitted.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralrito.ITGApplication;
import com.ralrito.data.Order;
import com.ralrito.data.OrderProduct;
import com.ralrito.database.Tables;
import com.ralrito.pref.SettingsPreferences;
import com.ralrito.util.Util;

import java.math.BigDecimal;
import java.util.List;

/**
 * Because ignoreUnknown is false, any key in the order JSON that has no mapped property makes
 * deserialization fail.
 */
@JsonIgnoreProperties (ignoreUnknown = false)
public class OrderC {

    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;

    @JsonProperty("Account__c")
    private String accountC;
    @JsonProperty("Order_Date__c")
    private String orderDate;
    @JsonProperty("Order_Type__c")
    private String orderType;
    @JsonProperty ("Status__c")
    private String status;


    public Attributes getAttributes() {
        return attributes;
    }

    public String getAccountC() {
        return accountC;
    }

    public String getName() {
        return name;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    private int getStatusKey(){
        // Always returns the submitted status, whatever Status__c value is held in status.
        return Tables.TableOrders.STATUS_SUBMITTED;
    }

    public Order buildOrder(List<OrderProduct> orderProducts){
        SettingsPreferences preferences = new SettingsPreferences(ITGApplication.getApp());
        boolean isQuantitiesEnterInOuters = preferences.isQuantitiesEnterInOuters();
        BigDecimal totalPrice = BigDecimal.ZERO;
        // Each line adds price times quantity plus VAT on that amount. For price 2.50, quantity 4
        // and rate 0.2, this gives 10.00 plus 2.000, so 12.000. An empty list leaves the total at
        // zero and passes a count of 0; a null list throws.
        for (OrderProduct product : orderProducts){
            BigDecimal price = product.getPrice().multiply(new BigDecimal(product.getQuantity()));
            price = price.add(price.multiply(new BigDecimal(Float.toString(product.getVatRate()))));
            totalPrice = totalPrice.add(price);
        }
        long date = Util.parseServerFormattedDate(orderDate);
        return new Order(id, name, accountC, date, totalPrice, orderProducts.size(), getStatusKey());
    }


}
