/*
 * Item states NEW, REVIEWED or OPENED; the Datum and survey constructors here start at NEW.
 */
package com.ralrito.data;

public enum NotificationStatus {
    NEW,
    REVIEWED,
    OPENED
}
