// Stand-in for the push SDK's LandingPageSettings (how the push landing page is presented).
package com.renmelia.etpushsdk.util;

public class LandingPageSettings {

    /**
     * The landing page is a bare Activity without an action bar, so it always offers a DONE button
     * to leave it.
     */
    public static boolean showDoneButton() {
        return true;
    }
}
