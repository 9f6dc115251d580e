package com.amazon.device.iap.model;

/*
 * Stands in for the user data model of Amazon's in-app purchasing SDK (no registry serves it): the
 * store user and the marketplace.
 */

public class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
