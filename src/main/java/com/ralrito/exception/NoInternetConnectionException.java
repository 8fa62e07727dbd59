package com.ralrito.exception;

/**
 * Raised instead of sending a request while the device is offline. Callers only test its type.
 */
public class NoInternetConnectionException extends Exception {

    public NoInternetConnectionException(String message) {
        super(message);
    }
}
