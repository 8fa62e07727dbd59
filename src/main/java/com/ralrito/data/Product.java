/*
 * Holds one catalogue product and also acts as its own cart line, keeping the chosen quantity in
 * inCart beside the catalogue fields. The cart methods change inCart, and getTotalPrice turns it
 * into a BigDecimal using the pack size and unit price. writeToParcel and the Parcel constructor
 * must keep the same field order for the object to cross Android component boundaries.
 * equals(Datum) checks the product against an API response record. compareTo sorts by
 * orderSequence, then brandFamily, then name.
 */
package com.ralrito.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.collect.Ordering;
import com.ralrito.api.response.Datum;

import java.math.BigDecimal;

/**
 * Comparable is raw, so compareTo receives Object and casts it; comparing with anything but a
 * Product throws ClassCastException.
 */
public class Product implements CartItem, Parcelable, Comparable {

    private String id;
    private String code;
    private String name;
    private String image;
    private String attachmentId;
    private int packToOuterUnit;
    private float price;
    private float rrp;
    private int quizId;
    private int quantityIncrement;
    private float vatRate;
    private String category;
    private String brandFamily;
    private boolean isAvailableForRetailerOrder;
    private boolean isCustomerCatalogue;
    private long lastSync;
    private NotificationStatus status;
    private Integer orderSequence;
    private String customFields;

    /**
     * Cart quantity, starting at 0. It is not a constructor argument, yet it is still written to
     * and read from the parcel, after every other field.
     */
    private double inCart = 0;

    public Product(String id, String code, String name, String image, String attachmentId, int packToOuterUnit, float price, float rrp, int quizId,
                   int quantityIncrement, float vatRate, String category, String brandFamily, boolean isAvailableForRetailerOrder,
                   boolean isCustomerCatalogue, long lastSync, NotificationStatus status, Integer orderSequence, String customFields) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.image = image;
        this.attachmentId = attachmentId;
        this.packToOuterUnit = packToOuterUnit;
        this.price = price;
        this.rrp = rrp;
        this.quizId = quizId;
        this.quantityIncrement = quantityIncrement;
        this.vatRate = vatRate;
        this.category = category;
        this.brandFamily = brandFamily;
        this.isAvailableForRetailerOrder = isAvailableForRetailerOrder;
        this.isCustomerCatalogue = isCustomerCatalogue;
        this.lastSync = lastSync;
        this.status = status;
        this.orderSequence = orderSequence;
        this.customFields = customFields;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, with inCart last. readBoolean
     * must be static because Java forbids instance methods in the arguments of this(...).
     */
    public Product(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt(), in.readFloat(), in.readFloat(),
                in.readInt(), in.readInt(), in.readFloat(), in.readString(), in.readString(), readBoolean(in),
                readBoolean(in), in.readLong(), (NotificationStatus) in.readSerializable(), (Integer) in.readValue(Integer.class.getClassLoader()), in.readString());
        inCart = in.readDouble();
    }


    /**
     * Sets only name, so the other fields keep Java defaults. getPackToOuterUnit then returns 1,
     * and compareTo puts the null orderSequence last.
     */
    public Product(String name) {
        this.name = name;
    }


    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    /**
     * A stored 0 is reported as 1 so that getTotalPrice is not zeroed by a missing pack size; 0
     * gives 1, and 6 stays 6.
     */
    public int getPackToOuterUnit() {
        return (packToOuterUnit == 0) ? 1 : packToOuterUnit;
    }

    public float getPrice() {
        return price;
    }

    public float getRecommendedRetailPrice() {
        return rrp;
    }

    public int getQuizId() {
        return quizId;
    }

    public float getVatRate() {
        return vatRate;
    }


    public int getQuantityIncrement() {
        return quantityIncrement;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    /**
     * Positive ids mean a quiz exists; the default 0 and any negative id mean none.
     */
    public boolean isQuizAvailable() {
        return getQuizId() > 0;
    }

    @Override
    public double getAddedItemsCount() {
        return inCart;
    }

    /**
     * No bound is applied here, so a negative quantity lowers inCart with no floor at zero.
     */
    @Override
    public void addItemsToCart(final double quantity) {
        inCart += quantity;
    }

    @Override
    public void setItemsInCart(final double quantity) {
        inCart = quantity;
    }

    /**
     * Removes at most what is held, so inCart does not fall below zero from a non-negative count:
     * with 3 held, removing 5 subtracts 3 to give 0, and removing 2 leaves 1.
     */
    @Override
    public void removeItemsFromCart(final double quantity) {
        inCart -= quantity > inCart ? inCart : quantity;
    }

    @Override
    public void removeAllItemsFromCart() {
        inCart = 0;
    }

    @Override
    public BigDecimal calculateItemsPrice() {
        return getTotalPrice();
    }

    public long getLastSync() {
        return lastSync;
    }

    public NotificationStatus getStatus() {
        return status;
    }

    /**
     * The multiplication is done in double and then wrapped, so any binary rounding carries into
     * the BigDecimal. For example inCart 2, pack 6 and price 1.25f give 15.0.
     */
    public BigDecimal getTotalPrice() {
        return BigDecimal.valueOf(inCart * getPackToOuterUnit() * price);
    }

    public String getCategory() {
        return category;
    }

    public String getBrandFamily() {
        return brandFamily;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isCustomerCatalogue() {
        return isCustomerCatalogue;
    }

    public boolean isAvailableForRetailerOrder() {
        return isAvailableForRetailerOrder;
    }

    public Integer getOrderSequence() {
        return orderSequence;
    }

    public String getCustomFields() {
        return customFields;
    }

    /**
     * Order must match Product(Parcel). Booleans go as single bytes, status goes through
     * Serializable, and orderSequence uses writeValue so that a null survives the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(attachmentId);
        dest.writeInt(packToOuterUnit);
        dest.writeFloat(price);
        dest.writeFloat(rrp);
        dest.writeInt(quizId);
        dest.writeInt(quantityIncrement);
        dest.writeFloat(vatRate);
        dest.writeString(category);
        dest.writeString(brandFamily);
        writeBoolean(dest, isAvailableForRetailerOrder);
        writeBoolean(dest, isCustomerCatalogue);
        dest.writeLong(lastSync);
        dest.writeSerializable(status);
        dest.writeValue(orderSequence);
        // Same order as read back in Product(Parcel)
        dest.writeString(customFields);
        dest.writeDouble(inCart);
    }

    /**
     * Android looks up this static CREATOR field to rebuild Product instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        public Product[] newArray(int size) {
            return new Product[size];
        }
    };


    /**
     * Writes 1 or 0; readBoolean treats any nonzero byte as true.
     */
    private void writeBoolean(Parcel out, boolean bool) {
        out.writeByte((byte) (bool ? 1 : 0));
    }

    private static boolean readBoolean(Parcel in) {
        return in.readByte() != 0;
    }

    /**
     * Compares the raw packToOuterUnit, prices, VAT, the string fields, image and
     * isCustomerCatalogue with the response record. quizId, quantityIncrement,
     * isAvailableForRetailerOrder, lastSync, status, orderSequence and inCart are not compared.
     * Because it is an overload taking Datum, it runs only when the argument's static type is
     * Datum.
     */
    public boolean equals(Datum datum) {
        return packToOuterUnit == datum.getPackToOuterUnit() && Double.compare(datum.getPrice(),
                getPrice()) == 0 && (id != null ? id.equals(datum.getId()) : datum.getId() == null) && (name != null ? name.equals(
                datum.getName()) : datum.getName() == null) && (code != null ? code.equals(
                datum.getProductCode()) : datum.getProductCode() == null) && (customFields != null?customFields.equals(datum.getCustomProductFields()): datum.getCustomProductFields() == null) && (attachmentId != null ? attachmentId.equals(
                datum.getProductAttachmentId()) : datum.getProductAttachmentId() == null) && (category != null ? category.equals(
                datum.getProductCategory()) : datum.getProductCategory() == null) && (brandFamily != null ? brandFamily.equals(
                datum.getProductBrandFamily()) : datum.getProductBrandFamily() == null) && Double.compare(datum.getVatRate(),
                getVatRate()) == 0 && Double.compare(datum.getRecommendedRetailPrice(),
                getRecommendedRetailPrice()) == 0 && isCustomerCatalogue() == datum.isCustomerCatalogue() && (image != null ? image.equals(
                datum.getProductImage()) : datum.getProductImage() == null);
    }

    @Override
    public int compareTo(Object another) {
        Product p2 = (Product) another;
        // Ascending orderSequence, with nulls after every number; seq 1 against null gives a
        // negative result.
        int c = Ordering.natural().nullsLast().compare(orderSequence, p2.orderSequence);
        // Both tie-breakers are computed every time, but they are used only when orderSequence
        // ties. brandFamily is checked before name.
        int c2 = compareIfNull(brandFamily, p2.brandFamily);
        int c3 = compareIfNull(name, p2.name);
        if(c == 0){
            if(c2 != 0)
                c = c2;
            else
                c = c3;
        }
        return c;
    }

    /**
     * Case-insensitive comparison in which null sorts first, unlike orderSequence: null against
     * "x" gives -1, and "b" against "B" gives 0.
     */
    private int compareIfNull(String ep1, String ep2) {
        return (ep1 == null && ep2 == null) ? 0 : (ep1 != null && ep2 != null) ? ep1.compareToIgnoreCase(ep2) : (ep1 == null) ? -1 : 1;
    }
}
