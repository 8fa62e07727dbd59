package com.renmelia.etpushsdk.util;

/**
 * Provides the current version of the ETPush
 */
public class o
{
	// The current version of the ET SDK
    private final static int VERSION_CODE = 46;
    /**
     * Keep in step with VERSION_CODE; b() returns the code and a() returns this name.
     */
    private final static String VERSION_NAME = "4.0.4";

    /**
     * Gets the version code for the compiled sdk
     *
     * @return the version code
     */
    public static int b()
    {
        return VERSION_CODE;
    }

    /**
     * Gets the version name for the compiled sdk
     *
     * @return the version name
     */
    public static String a()
    {
        return VERSION_NAME;
    }
}
