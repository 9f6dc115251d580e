package com.amazon.device.iap.internal.b.e;

/*
 * Stands in for the base class of the user-data response handlers in Amazon's in-app purchasing
 * SDK (no registry serves it): it keeps the request context and the marketplace that a version 1
 * answer, which carries none, is reported under.
 */

import android.os.RemoteException;

import com.amazon.android.framework.exception.KiwiException;
import com.amazon.device.iap.internal.b.e_2;
import com.amazon.venezia.command.SuccessResult;

public abstract class b {
    /** The marketplace of this device's store. */
    protected final String a = "US";
    private final e_2 requestContext;

    protected b(e_2 requestContext, String version) {
        // version names the store's answer format ("1.0", "2.0"); the stand-in needs it for nothing.
        this.requestContext = requestContext;
    }

    /** The request context that the answer belongs to. */
    protected e_2 b() {
        return requestContext;
    }

    /** Handles the store's answer; true when a SUCCESSFUL response was sent. */
    public abstract boolean a(SuccessResult result) throws RemoteException, KiwiException;
}
