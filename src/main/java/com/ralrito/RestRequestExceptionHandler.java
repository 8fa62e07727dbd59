/*
 * Contract through which code hands a failed REST request's exception to a single handler method.
 */
package com.ralrito;

public interface RestRequestExceptionHandler {
    void handleException(Exception e);
}
