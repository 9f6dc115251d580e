package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

/**
 * Stands in for Google Play services' AvailabilityException (which no registry serves here): the
 * failure of a set of API connections, holding the connection result of every API.
 */
public class AvailabilityException extends Exception {
    private final Map<?, ConnectionResult> results;

    public AvailabilityException(Map<?, ConnectionResult> results) {
        this.results = results;
    }
}
