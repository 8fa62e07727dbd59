/*
 * Read-only record that Jackson fills from a Contact_Assignment__c JSON object, holding its id,
 * name and postal address. Values arrive only through deserialization, since there are no setters.
 */
package com.ralrito.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Keys with no mapped field are skipped instead of failing the read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OutletAssignment {

    public static final String TYPE = "Contact_Assignment__c";

    /**
     * Each annotation names the JSON key that fills the private field; a missing key leaves the
     * field null.
     */
    @JsonProperty("Id")
    private String id;
    @JsonProperty("Name")
    private String name;
    @JsonProperty("Address_Line_1__c")
    private String addressLine1;
    @JsonProperty("Address_Line_2__c")
    private String addressLine2;
    @JsonProperty("City__c")
    private String city;
    @JsonProperty("Postal_Code__c")
    private String postalCode;
    @JsonProperty("Country__c")
    private String country;

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

}
