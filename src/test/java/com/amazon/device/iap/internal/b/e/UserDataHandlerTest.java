/*
 * Robolectric tests that feed a SuccessResult of key/value pairs to handlers built on one request
 * with id "req-7" and check what reaches the request's callback. The stubbed callback keeps the
 * last response object in sent and every key/value pair it is given in stored, so the assert
 * helpers can check both the response and what was stored.
 */
package com.amazon.device.iap.internal.b.e;

import static com.amazon.device.iap.model.UserDataResponse.RequestStatus.*;
import static org.junit.Assert.*;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.model.UserDataResponse;
import com.amazon.venezia.command.SuccessResult;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserDataHandlerTest {
    private final Map<String, String> stored = new HashMap<>();
    private UserDataResponse sent;
    private final e_2 request = new e_2("req-7", new e_2.Callback() {
        public void a(Object response) { sent = (UserDataResponse) response; }
        public void a(String key, String value) { stored.put(key, value); }
    });

    /**
     * Arguments are read as alternating keys and values: result("userId", "u1", "marketplace",
     * "DE") gives a two-entry map.
     */
    private static SuccessResult result(String... pairs) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2)
            data.put(pairs[i], pairs[i + 1]);
        return new SuccessResult(data);
    }

    /**
     * A failure must still carry the request id, have no user data and leave nothing stored.
     */
    private void assertFailed() {
        assertEquals(FAILED, sent.getRequestStatus());
        assertEquals("req-7", sent.getRequestId());
        assertNull(sent.getUserData());
        assertTrue(stored.isEmpty());
    }

    /**
     * Success carries user "u1" and the given marketplace, and the user id must have been stored
     * under "userId".
     */
    private void assertSent(String marketplace) {
        assertEquals(SUCCESSFUL, sent.getRequestStatus());
        assertEquals("req-7", sent.getRequestId());
        assertEquals("u1", sent.getUserData().getUserId());
        assertEquals(marketplace, sent.getUserData().getMarketplace());
        assertEquals("u1", stored.get("userId"));
    }

    @Test
    public void version2SendsUserAndMarketplaceOfTheData() throws Exception {
        assertTrue(new c(request).a(result("userId", "u1", "marketplace", "DE")));
        assertSent("DE");
    }

    @Test
    public void version2FailsOnEmptyMarketplace() throws Exception {
        assertFalse(new c(request).a(result("userId", "u1", "marketplace", "")));
        assertFailed();
    }

    @Test
    public void version1SendsTheBaseClassMarketplace() throws Exception {
        d handler = new d(request);
        assertTrue(handler.a(result("userId", "u1", "marketplace", "DE")));
        // The expected marketplace is the handler's own field a, not the "DE" in the data.
        assertSent(handler.a);
    }

    @Test
    public void version1FailsOnEmptyUserId() throws Exception {
        // The data holds no userId entry here.
        assertFalse(new d(request).a(result("marketplace", "DE")));
        assertFailed();
    }
}
