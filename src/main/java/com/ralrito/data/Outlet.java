package com.ralrito.data;

import com.ralrito.api.response.Datum;

/**
 * An outlet built from an Account datum; the same as OutletAccount.
 */
public class Outlet extends OutletAccount {

    public Outlet(Datum datum) {
        super(datum);
    }
}
