package com.amazon.device.iap.model;

/*
 * Stands in for the user data response of Amazon's in-app purchasing SDK (no registry serves it).
 */

public class UserDataResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;

    public UserDataResponse(String requestId, RequestStatus requestStatus, UserData userData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
    }

    public String getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }
}
