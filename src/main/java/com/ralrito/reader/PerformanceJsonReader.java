/*
 * Parses a response whose "data" array holds records of two kinds, which are told apart by the
 * type in each record's attributes. The results are kept in instance fields until getPerformance
 * is called. readDataItem collects every known field of a record before it looks at the type,
 * because the type can come after the fields it governs. A product-check record replaces the
 * product list, an account-insight record replaces all three history series, and a later record of
 * the same kind overwrites an earlier one.
 */
package com.ralrito.reader;

import android.util.JsonReader;

import com.ralrito.api.response.Attributes;
import com.ralrito.data.Performance;
import com.ralrito.data.PerformanceHistory;
import com.ralrito.data.PerformanceProduct;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PerformanceJsonReader extends BaseJsonReader{

    /**
     * Starts empty rather than null so that getPerformance can test isEmpty; a product-check
     * record replaces the list instead of appending to it.
     */
    private List<PerformanceProduct> mProductList = new ArrayList<PerformanceProduct>();
    /**
     * These three series are set together from one account-insight record and stay null if no such
     * record was read.
     */
    private PerformanceHistory mAvailability;
    private PerformanceHistory mMarketShare;
    private PerformanceHistory mSalesVolume;

    private String historyDate;

    @Override
    protected void readResponse(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("data")) {
                readData(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Each element must be an object; readDataItem consumes it fully and stores its results in the
     * fields, so its return value is not used.
     */
    private void readData(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            readDataItem(reader);
        }
        reader.endArray();
    }

    private PerformanceHistory readDataItem(JsonReader reader) throws  IOException {
        /**
         * All values of an item are collected first; depending on the record type they are
         * stored in the class variables as products or as history.
         */
        String[] productsHeaderArray = null;
        List<String[]> productsValuesArray = null;
        String[] historyValuesHeader = null;
        List<String[]> availabilityValuesArray = null;
        List<String[]> marketShareValuesArray = null;
        List<String[]> salesVolumeValuesArray = null;
        Attributes attributes = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("attributes")) {
                attributes = readAttributes(reader);
            } else if (name.equals("Product_Check_Header__c")) {
                // Header and value strings arrive as encoded arrays inside a string value, so they
                // are read with nextString and split by the parsers below; a field that is absent
                // leaves its local null.
                productsHeaderArray = parseHeaderArray(reader.nextString());
            } else if (name.equals("Product_Check_JSON_1__c")) {
                productsValuesArray = parseProductsValuesArray(reader.nextString());
            } else if (name.equals("JSON_Header__c")) {
                historyValuesHeader = parseHeaderArray(reader.nextString());
            } else if (name.equals("Availability_JSON__c")) {
                availabilityValuesArray = parseValuesArray(reader.nextString());
            } else if (name.equals("Market_Share_JSON__c")) {
                marketShareValuesArray = parseValuesArray(reader.nextString());
            } else if (name.equals("Sales_Volume_JSON__c")) {
                salesVolumeValuesArray = parseValuesArray(reader.nextString());
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Records without attributes, or whose type is neither of the two names, contribute
        // nothing, and their parsed fields are dropped.
        if(attributes != null) {
            if("Product_Check_Summary__c".equals(attributes.getType())) {
                mProductList = buildProducts(productsHeaderArray, productsValuesArray);
            } else if("Account_Insight__c".equals(attributes.getType())) {
                // All three series share historyValuesHeader, and any series missing from the
                // record is passed as null.
                mAvailability = new PerformanceHistory(historyValuesHeader, availabilityValuesArray, historyDate);
                mMarketShare = new PerformanceHistory(historyValuesHeader, marketShareValuesArray, historyDate);
                mSalesVolume = new PerformanceHistory(historyValuesHeader, salesVolumeValuesArray, historyDate);
            }
        }
        return null;
    }

    /**
     * Strips brackets, backslashes and line breaks, turns quote-comma-space-quote into
     * quote-comma-quote, and splits on quote-comma-quote, so commas inside values survive.
     * Example: ["a, b", "c"] becomes "a, b","c", which splits into "a, b and c", and removing the
     * quotes gives a, b and c. Empty input yields one empty element.
     */
    private String[] parseHeaderArray(String array) {
        String temVal = array.replace("[", "");
        temVal = temVal.replace("]", "");
        temVal = temVal.replace("\\", "");
        temVal = temVal.replace("\r", "");
        temVal = temVal.replace("\n", "");
        temVal = temVal.replace("\", \"", "\",\"");
        String[] valueArray = temVal.split("\",\"", -1);
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = valueArray[i].replace("\"", "").trim();
        }
        return valueArray;
    }

    /**
     * Removes brackets, line breaks and every quote, then splits on each comma, so a value that
     * contains a comma becomes two fields. Example: "x","1, 2" gives x, 1 and 2.
     */
    private String[] parseProductsHeaderArray(String array) {
        String temVal = array.replaceAll("\\[|\\]|\r|\n|\"", "");
        String[] valueArray = temVal.split(",", -1);
        for (int i = 0; i < valueArray.length; i++) {
            valueArray[i] = valueArray[i].replace("\"", "").trim();
        }
        return valueArray;
    }

    /**
     * Each '[' moves the start just past itself, and each ']' that follows an open start hands the
     * text between them to parseHeaderArray as one row. Example: [["a","b"],["c"]] yields rows
     * {a,b} and {c}. The outer ']' finds no open start and is ignored, and so is an empty pair [].
     */
    private List<String[]> parseValuesArray(String  array) {
        List<String[]> returnArray = new ArrayList<String[]>();
        int openIndexArray = -1;
        for(int i = 0; i < array.length(); i++) {
            if(array.charAt(i) == '[') {
                openIndexArray = i + 1;
            } else if(array.charAt(i) == ']') {
                int closeIndexArray = i;
                if(openIndexArray != -1 && openIndexArray < closeIndexArray) {
                    returnArray.add(parseHeaderArray(array.substring(openIndexArray, closeIndexArray)));
                    openIndexArray = -1;
                }
            }
        }
        return returnArray;
    }

    /**
     * Uses the same bracket scan as parseValuesArray, but splits each row with the comma-only
     * parser.
     */
    private List<String[]> parseProductsValuesArray(String array) {
        List<String[]> returnArray = new ArrayList<String[]>();
        int openIndexArray = -1;
        for(int i = 0; i < array.length(); i++) {
            if(array.charAt(i) == '[') {
                openIndexArray = i + 1;
            } else if(array.charAt(i) == ']') {
                int closeIndexArray = i;
                if(openIndexArray != -1 && openIndexArray < closeIndexArray) {
                    returnArray.add(parseProductsHeaderArray(array.substring(openIndexArray, closeIndexArray)));
                    openIndexArray = -1;
                }
            }
        }
        return returnArray;
    }

    /**
     * Finds each required column by its exact header name, then maps every value row to a
     * PerformanceProduct through those indexes. If any of the ten names is missing, no rows are
     * read and the list comes back empty.
     */
    private List<PerformanceProduct> buildProducts(String[] productsHeaderArray, List<String[]> productsValuesArray) {
        List<PerformanceProduct> performanceProductList = new ArrayList<PerformanceProduct>();
        int activityIndex = -1;
        int availableIndex = -1;
        int facingsIndex = -1;
        int isDelistedIndex = -1;
        int lastAuditDateIndex = -1;
        int orderedIndex = -1;
        int outOfStockReasonIndex = -1;
        int priceMarkedIndex = -1;
        int productIndex = -1;
        int endPriceIndex = -1;

        for(int i= 0; i < productsHeaderArray.length; i++) {
            if("activity__c".equals(productsHeaderArray[i])){
                activityIndex = i;
            } else if("available__c".equals(productsHeaderArray[i])) {
                availableIndex = i;
            } else if("facings__c".equals(productsHeaderArray[i])) {
                facingsIndex = i;
            } else if("isDelisted__c".equals(productsHeaderArray[i])) {
                isDelistedIndex = i;
            } else if("last_Audit_Date__c".equals(productsHeaderArray[i])) {
                lastAuditDateIndex = i;
            } else if("ordered__c".equals(productsHeaderArray[i])) {
                orderedIndex = i;
            } else if("out_Of_Stock_Reason__c".equals(productsHeaderArray[i])) {
                outOfStockReasonIndex = i;
            } else if("price_Marked__c".equals(productsHeaderArray[i])) {
                priceMarkedIndex = i;
            } else if("product__c".equals(productsHeaderArray[i])) {
                productIndex = i;
            } else if("end_Price__c".equals(productsHeaderArray[i])) {
                endPriceIndex = i;
            }

            // Scanning stops once all ten columns are found; a name that repeats before then takes
            // its later position.
            if(activityIndex != -1 && facingsIndex != -1 &&isDelistedIndex != -1 &&
                    availableIndex != -1 && lastAuditDateIndex != -1 && orderedIndex != -1 &&
                    outOfStockReasonIndex != -1 && priceMarkedIndex != -1 && productIndex != -1 && endPriceIndex != -1) {
                break;
            }
        }

        if(activityIndex != -1 && facingsIndex != -1 &&isDelistedIndex != -1 &&
                availableIndex != -1 && lastAuditDateIndex != -1 && orderedIndex != -1 &&
                outOfStockReasonIndex != -1 && priceMarkedIndex != -1 && productIndex != -1 && endPriceIndex != -1) {
            for(String[] productValues : productsValuesArray) {
                // Boolean.parseBoolean turns anything but "true" (ignoring case) into false.
                // Integer.valueOf throws NumberFormatException on an empty or non-numeric facings
                // cell, and a row shorter than a needed index throws
                // ArrayIndexOutOfBoundsException.
                PerformanceProduct performanceProduct = new PerformanceProduct(productValues[activityIndex], Boolean.parseBoolean(productValues[availableIndex]),
                        Integer.valueOf(productValues[facingsIndex]), Boolean.parseBoolean(productValues[isDelistedIndex]), productValues[lastAuditDateIndex],
                        Boolean.parseBoolean(productValues[orderedIndex]), productValues[outOfStockReasonIndex],
                        productValues[productIndex], Boolean.parseBoolean(productValues[priceMarkedIndex]));
                performanceProductList.add(performanceProduct);
            }
        }
        return performanceProductList;
    }

    /**
     * Null means that no record of either kind produced data; otherwise any series that was never
     * set is passed on as null.
     */
    public Performance getPerformance() {
        if(mAvailability == null && mMarketShare == null && mSalesVolume == null && mProductList.isEmpty()) {
            return null;
        }
        return new Performance(mAvailability, mMarketShare, mSalesVolume, mProductList);
    }
}
