/*
 * Checked marker exception with no message, cause or data; only its type signals that a sync was
 * interrupted.
 */
package com.ralrito.exception;

public class SyncInterruptedException extends Exception {

}
