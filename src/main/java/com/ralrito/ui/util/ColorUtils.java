/*
 * Formats a color int as #RRGGBB and drops the alpha byte: 0xFF336699 gives #336699.
 */
package com.ralrito.ui.util;

public class ColorUtils {

    public static String getStringColorValue(int color) {
        return String.format("#%06X", (0xffffff & color));
    }
}
