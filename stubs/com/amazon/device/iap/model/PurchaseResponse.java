package com.amazon.device.iap.model;

/*
 * Stands in for the purchase response of Amazon's in-app purchasing SDK (no registry serves it):
 * the request id and how the purchase ended.
 */
public class PurchaseResponse {

    public enum RequestStatus { SUCCESSFUL, FAILED }

    private final String requestId;
    private final RequestStatus requestStatus;

    public PurchaseResponse(String requestId, RequestStatus requestStatus) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
    }

    public String getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
