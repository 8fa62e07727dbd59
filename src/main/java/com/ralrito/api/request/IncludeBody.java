/*
 * Two-state choice that request builders turn into RequestMeta's includeBody boolean.
 */
package com.ralrito.api.request;

public enum  IncludeBody {
    INCLUDE_BODY,
    DO_NOT_INCLUDE_BODY
}
