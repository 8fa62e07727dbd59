/*
 * Binds a customer address record: id, building number, two address lines, city, state, county,
 * country and postal code, all kept as strings, plus the record's attributes. Unknown keys are
 * dropped, and the values are read only through getters.
 */
package com.ralrito.api.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerR {

    /**
     * This type resolves to the nested CustomerR.Attributes below, not the top-level Attributes
     * class, because a member class shadows a package class of the same name.
     */
    @JsonProperty("attributes")
    private Attributes attributes;

    @JsonProperty("Id")
    private String Id;
    @JsonProperty("Building_Number__c")
    private String buildingNumberC;
    @JsonProperty("Address_Line_1__c")
    private String addressLine1C;
    @JsonProperty("Address_Line_2__c")
    private String addressLine2C;
    @JsonProperty("City__c")
    private String cityC;
    @JsonProperty("State__c")
    private String stateC;
    @JsonProperty("Country__c")
    private String countryC;
    @JsonProperty("County__c")
    private String countyC;
    @JsonProperty("Postal_Code__c")
    private String postalCodeC;

    public Attributes getAttributes() {
        return attributes;
    }

    public String getId() {
        return Id;
    }

    public String getAddressLine1C() {
        return addressLine1C;
    }

    public String getAddressLine2C() {
        return addressLine2C;
    }

    public String getBuildingNumberC() {
        return buildingNumberC;
    }

    public String getCityC() {
        return cityC;
    }

    public String getCountryC() {
        return countryC;
    }

    public String getStateC() {
        return stateC;
    }

    public String getCountyC() {
        return countyC;
    }

    public String getPostalCodeC() {
        return postalCodeC;
    }

    /**
     * Jackson fills these private fields through their annotations. No getters are defined, so
     * callers can hold the object but cannot read type or url.
     */
    public static class Attributes {
        @JsonProperty("type")
        private String type;
        @JsonProperty("url")
        private String url;
    }
}
