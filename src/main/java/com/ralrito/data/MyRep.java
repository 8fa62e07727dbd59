/*
 * Contact details for an account's representative: name, email, phone and photo URL, built from a
 * Datum's UserR or from explicit values.
 */
package com.ralrito.data;

import com.ralrito.api.response.Datum;
import com.ralrito.api.response.UserR;

public class MyRep {

    public static final String TYPE = "Account_Share__c";

    private final String name;

    private final String emailAddress;

    private final String phoneNumber;

    private final String imageUrl;

    /**
     * Reads the datum's UserR; a datum without one throws NullPointerException.
     */
    public MyRep(Datum datum) {
        UserR myRep = datum.getUserR();

        this.name = myRep.getName();

        this.emailAddress = myRep.getEmail();

        this.phoneNumber = myRep.getPhone();

        this.imageUrl = myRep.getPhotoUrl();
    }

    /**
     * Parameter order is name, imageUrl, phoneNumber, emailAddress, not the field order.
     */
    public MyRep(String name, String imageUrl, String phoneNumber, String emailAddress) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.phoneNumber = phoneNumber;
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
