package com.amazon.device.iap.internal.model;

/*
 * Stands in for the user data response builder of Amazon's in-app purchasing SDK (no registry
 * serves it).
 */

import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

public class UserDataResponseBuilder {
    private String requestId;
    private UserDataResponse.RequestStatus requestStatus;
    private UserData userData;

    public UserDataResponseBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public UserDataResponseBuilder setRequestStatus(UserDataResponse.RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
        return this;
    }

    public UserDataResponseBuilder setUserData(UserData userData) {
        this.userData = userData;
        return this;
    }

    public UserDataResponse build() {
        return new UserDataResponse(requestId, requestStatus, userData);
    }
}
