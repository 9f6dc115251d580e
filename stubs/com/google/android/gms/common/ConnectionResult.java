package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult (which no registry serves here): the
 * outcome of connecting to one API, status code 0 meaning success.
 */
public class ConnectionResult {
    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
