/*
 * Holds one shared integer constant for other classes to read.
 */
package com.ralrito;

public final class Constants {
    public final static int DEF_EXPIRY_TOLERANCE_DAYS_VALUE = 19;
}
