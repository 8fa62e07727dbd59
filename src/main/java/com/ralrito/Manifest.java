package com.ralrito;

public final class Manifest {
    public static final class permission {
        /**
         * The prefix must match BuildConfig.APPLICATION_ID, com.ralrito.mobile, or the names differ.
         */
        public static final String C2D_MESSAGE = "com.ralrito.mobile.permission.C2D_MESSAGE";
    }
}
