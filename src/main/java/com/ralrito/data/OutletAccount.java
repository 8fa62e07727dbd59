/*
 * Builds an outlet account view from one API Datum record. Identity fields are copied once, the
 * seven weekday opening-hour sets become DayWrapper entries, and address fields come from the
 * nested CustomerR when one is present. After construction the class changes nothing itself.
 * Equality compares every field plus the schedule array element by element through
 * DayWrapper.equals. hashCode uses only the id, which stays consistent because equal accounts
 * always share an id.
 */
package com.ralrito.data;

import com.ralrito.api.response.CustomerR;
import com.ralrito.api.response.Datum;

import java.util.Arrays;
import java.util.Objects;

public class OutletAccount {

    /**
     * Type name constant; no method in this class reads it.
     */
    public static final String TYPE = "Account";
    private final String id;
    private final String customerC;
    private final String internalReferenceNumber;
    private final String itgReferenceId;
    private final String name;
    /**
     * Address fields are not final because they are set only inside the customer branch of the
     * constructor; without a CustomerR they stay null.
     */
    private String addressLine1;
    private String addressLine2;
    private String buildingNumber;
    private String city;
    private String country;
    private String state;
    private String county;
    private String postalCode;
    /**
     * Always seven entries after construction, index 0 for Monday through index 6 for Sunday,
     * matching the Mon to Sun getters used to fill them.
     */
    private DayWrapper[] schedules;

    public OutletAccount(Datum datum) {
        id = datum.getId();
        customerC = datum.getCustomerC();
        internalReferenceNumber = datum.getInternalReferenceNumber1C();
        itgReferenceId = datum.getITGReferenceIDC();
        name = datum.getName();
        // May be null; it is checked below before any address field is read.
        CustomerR customer = datum.getCustomerR();
        schedules = new DayWrapper[7];
        // Each day takes start, end, break start, break end and preferred flag in that order.
        // Swapping getters here would shift hours between days without any error.
        schedules[0] = new DayWrapper(datum.getMonDayStart(), datum.getMonDayEnd(), datum.getMonDayBreakStart(),
                datum.getMonDayBreakEnd(), datum.isMonDayPreferred());
        schedules[1] = new DayWrapper(datum.getTueDayStart(), datum.getTueDayEnd(), datum.getTueDayBreakStart(),
                datum.getTueDayBreakEnd(), datum.isTueDayPreferred());
        schedules[2] = new DayWrapper(datum.getWedDayStart(), datum.getWedDayEnd(), datum.getWedDayBreakStart(),
                datum.getWedDayBreakEnd(), datum.isWedDayPreferred());
        schedules[3] = new DayWrapper(datum.getThuDayStart(), datum.getThuDayEnd(), datum.getThuDayBreakStart(),
                datum.getThuDayBreakEnd(), datum.isThuDayPreferred());
        schedules[4] = new DayWrapper(datum.getFriDayStart(), datum.getFriDayEnd(), datum.getFriDayBreakStart(),
                datum.getFriDayBreakEnd(), datum.isFriDayPreferred());
        schedules[5] = new DayWrapper(datum.getSatDayStart(), datum.getSatDayEnd(), datum.getSatDayBreakStart(),
                datum.getSatDayBreakEnd(), datum.isSatDayPreferred());
        schedules[6] = new DayWrapper(datum.getSunDayStart(), datum.getSunDayEnd(), datum.getSunDayBreakStart(),
                datum.getSunDayBreakEnd(), datum.isSunDayPreferred());
        // A Datum without a nested customer still yields a usable account, with all eight address
        // fields null.
        if (customer != null) {
            addressLine1 = customer.getAddressLine1C();
            addressLine2 = customer.getAddressLine2C();
            buildingNumber = customer.getBuildingNumberC();
            city = customer.getCityC();
            country = customer.getCountryC();
            state = customer.getStateC();
            county = customer.getCountyC();
            postalCode = customer.getPostalCodeC();
        }
    }

    public String getId() {
        return id;
    }

    public String getCustomerC() {
        return customerC;
    }

    public String getInternalReferenceNumber() {
        return internalReferenceNumber;
    }

    public String getItgReferenceId() {
        return itgReferenceId;
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getState() {
        return state;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getBuildingNumber() {
        return buildingNumber;
    }

    public String getCounty() {
        return county;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /**
     * Returns the array held by this account, not a copy, so writing an element changes this
     * account's schedule and its equality result.
     */
    public DayWrapper[] getSchedules() {
        return schedules;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OutletAccount that = (OutletAccount) o;

        // Each String is compared null-safely, so two nulls match. The schedules are compared by
        // Arrays.equals, which checks length and then each DayWrapper pair in order.
        return (id != null ? id.equals(that.id) : that.id == null) &&
                (customerC != null ? customerC.equals(that.customerC) : that.customerC == null) &&
                (internalReferenceNumber != null ? internalReferenceNumber.equals(that.internalReferenceNumber) : that.internalReferenceNumber == null) &&
                (itgReferenceId != null ? itgReferenceId.equals(that.itgReferenceId) : that.itgReferenceId == null) &&
                (name != null ? name.equals(that.name) : that.name == null) &&
                (addressLine1 != null ? addressLine1.equals(that.addressLine1) : that.addressLine1 == null) &&
                (addressLine2 != null ? addressLine2.equals(that.addressLine2) : that.addressLine2 == null) &&
                (buildingNumber != null ? buildingNumber.equals(that.buildingNumber) : that.buildingNumber == null) &&
                (city != null ? city.equals(that.city) : that.city == null) &&
                (country != null ? country.equals(that.country) : that.country == null) &&
                (state != null ? state.equals(that.state) : that.state == null) &&
                (county != null ? county.equals(that.county) : that.county == null) &&
                (postalCode != null ? postalCode.equals(that.postalCode) : that.postalCode == null) &&
                Arrays.equals(schedules, that.schedules);

    }

    @Override
    public int hashCode() {
        // Hashes the id alone, so accounts with the same id but different names or addresses land
        // in the same bucket and equals then tells them apart.
        return Objects.hashCode(id);
    }

    /**
     * One day's hours as given by the API: start, end and break times kept as unparsed strings,
     * plus a preferred flag. No setters exist, so an instance never changes after construction.
     */
    public static class DayWrapper {

        private String startTime;
        private String endTime;
        private String breakStartTime;
        private String breakEndTime;
        private boolean isPreferred;

        public DayWrapper(String startTime, String endTime, String breakStartTime, String breakEndTime, boolean isPreferred) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.breakStartTime = breakStartTime;
            this.breakEndTime = breakEndTime;
            this.isPreferred = isPreferred;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getBreakStartTime() {
            return breakStartTime;
        }

        public String getBreakEndTime() {
            return breakEndTime;
        }

        public boolean isPreferred() {
            return isPreferred;
        }

        @Override
        public boolean equals(Object o) {
            // Same-instance shortcut first, then a class check so subclasses and other types never
            // compare equal.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DayWrapper that = (DayWrapper) o;

            // All five fields must match, and a null time is equal only to null.
            return isPreferred == that.isPreferred &&
                    (startTime != null ? startTime.equals(that.startTime) : that.startTime == null) &&
                    (endTime != null ? endTime.equals(that.endTime) : that.endTime == null) &&
                    (breakStartTime != null ? breakStartTime.equals(that.breakStartTime) : that.breakStartTime == null) &&
                    (breakEndTime != null ? breakEndTime.equals(that.breakEndTime) : that.breakEndTime == null);

        }
    }

}
