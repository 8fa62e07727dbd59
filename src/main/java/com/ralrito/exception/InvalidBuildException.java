package com.ralrito.exception;

/**
 * The server reported this app build as no longer allowed. Not an IOException, so sync code
 * handles it apart from network failures.
 */
public class InvalidBuildException extends Exception {

    public InvalidBuildException(String status, String attributedMessage) {
        super(status + ": " + attributedMessage);
    }
}
