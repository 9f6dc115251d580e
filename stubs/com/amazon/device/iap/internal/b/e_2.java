package com.amazon.device.iap.internal.b;

/*
 * Stands in for the request context of Amazon's in-app purchasing SDK (no registry serves it): the
 * id of one request and the callback that its response goes to.
 */
public class e_2 {

    /** Where a request's response goes. */
    public interface Callback {
        /** Receives the response. */
        void a(Object response);

        /** Stores a value under key for the request's later steps. */
        void a(String key, String value);
    }

    private final String requestId;
    private final Callback callback;

    public e_2(String requestId, Callback callback) {
        this.requestId = requestId;
        this.callback = callback;
    }

    /** The request id. */
    public String c() {
        return requestId;
    }

    /** The request's callback. */
    public Callback d() {
        return callback;
    }
}
