package com.amazon.device.iap.internal.b.e;

import android.os.RemoteException;

import com.amazon.android.framework.exception.KiwiException;
import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.internal.util.e;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.Map;

/** This class handles the UserData version 1 response. */
public final class d extends b {
    /** The logger tag. */
    private static final String b = d.class.getSimpleName();

    /**
     * Creates a new handler instance.
     *
     * @param requestContext the request context
     */
    public d(final e_2 requestContext) {
        // Passes "1.0" to the base constructor to identify this handler as the version 1 response.
        super(requestContext, "1.0");
    }

    @Override
    public boolean a(final SuccessResult result)
            throws RemoteException, KiwiException {
        final boolean ret;
        e.a(b, "onSuccessInternal: result = " + result);
        // A null data map throws NullPointerException on the next get, before any response is
        // sent.
        final Map data = result.getData();
        e.a(b, "data: " + data);

        // Get the userId from the SuccessResult object.
        final String userId = (String) data.get("userId");
        final e_2 requestContext = this.b();

        // Only the user id is checked here, because the version 1 marketplace does not come from
        // the result data.
        if (com.amazon.device.iap.internal.util.d.a(userId)) {
            final UserDataResponse errResponse =
                    new UserDataResponseBuilder()
                            .setRequestId(requestContext.c())
                            .setRequestStatus(UserDataResponse.RequestStatus.FAILED)
                            .build();
            // The failure response still carries the request id so it can be matched to its
            // request.
            requestContext.d().a(errResponse);
            ret = false;

        } else {
            // Version 1 takes the marketplace from the base class
            final UserData userData =
                    new UserDataBuilder()
                            .setUserId(userId)
                            .setMarketplace(a)
                            .build();

            /** Create the response to be sent back. */
            final UserDataResponse response =
                    new UserDataResponseBuilder()
                            .setRequestId(requestContext.c())
                            .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL)
                            .setUserData(userData)
                            .build();

            // Store the user id in the callback, then send the response
            requestContext.d().a("userId", userData.getUserId());
            // The user id is stored before the response is dispatched, so it is already in place
            // when the response arrives.
            requestContext.d().a(response);
            ret = true;
        }
        // True only when a SUCCESSFUL response was sent.
        return ret;
    }
}
