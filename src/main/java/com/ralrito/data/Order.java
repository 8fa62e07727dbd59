/*
 * Serializable order summary with a mutable id, name and status and a fixed date, price, quantity
 * and account. It formats its name, date and status for display or for the server through Util and
 * CustomLabelsManager.
 */
package com.ralrito.data;

import android.text.TextUtils;

import com.ralrito.database.Tables;
import com.ralrito.util.CustomLabelsManager;
import com.ralrito.util.Util;

import java.io.Serializable;
import java.math.BigDecimal;

public class Order implements Serializable {

    private String id;

    private String name;

    /**
     * Timestamp as a long, passed unchanged to Util's UI and server formatters.
     */
    private final long date;

    private final BigDecimal price;

    private final float quantity;

    private int status;

    private final String accountId;

    public Order(String id,
                 String name,
                 String accountId,
                 long date,
                 BigDecimal price,
                 float quantity,
                 int status) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.price = price;
        this.quantity = quantity;
        this.status = status;
        this.accountId = accountId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the id when name is null or empty.
     */
    public String getFormattedName() {
        return !TextUtils.isEmpty(name) ? name : id;
    }

    public long getDate() {
        return date;
    }

    public String getFormattedDateForUI() {
        return Util.getSimpleFormattedDateForUi(date);
    }

    public String getFormattedDateForServer() {
        return Util.getFormattedDateForServer(date);
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only STATUS_SUBMITTED yields the submitted label; every other status value shows the pending
     * label.
     */
    public String getStatusString() {
        return Tables.TableOrders.STATUS_SUBMITTED == status ? CustomLabelsManager.getLabel("$CP_OrderHistory_Submitted") : CustomLabelsManager.getLabel("$CP_OrderHistory_Pending");
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccountId() {
        return accountId;
    }

    public float getQuantity() {
        return quantity;
    }

    /**
     * Overload taking an Order: id and name match null to null, status must be equal, and
     * quantities may differ by under 0.0001, so 2.00005 equals 2.0; date, price and accountId are
     * ignored.
     */
    public boolean equals(Order order) {
        return (id != null ? id.equals(order.getId()) : order.getId() == null) &&
                (name != null ? name.equals(order.getName()) : order.getName() == null) &&
                Math.abs(quantity - order.getQuantity()) < 0.0001 &&
                status == order.getStatus();
    }
}
