/*
 * Two-value marker telling whether an item has been uploaded yet.
 */
package com.ralrito.data;

public enum UploadedStatus {
    UPLOADED,
    NOT_UPLOADED;
}
