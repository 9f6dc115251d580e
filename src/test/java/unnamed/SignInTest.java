/*
 * Tests two sign-in helpers. SignInAccountStore must read the default account through its stored
 * id and give null when there is none or its JSON is malformed. ConnectionResultTracker must
 * finish its task only after every key in its set has reported. It then completes with each key's
 * value, or fails with an AvailabilityException if any key reported a failed ConnectionResult.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two separate instances, used as the tracker's keys.
     */
    private final ApiKey<?> maps = new ApiKey<>(), drive = new ApiKey<>();

    private void store(String id, String json) {
        // Writes the default id and that account's JSON under "googleSignInAccount:" plus the id,
        // in the preferences file the store reads.
        app.getSharedPreferences("com.google.android.gms.signin", 0).edit()
                .putString("defaultGoogleSignInAccount", id).putString("googleSignInAccount:" + id, json).commit();
    }

    @Test
    public void defaultAccountIsReadFromItsIdOrNullWhenBad() {
        SignInAccountStore store = SignInAccountStore.getInstance(app);
        assertNull(store.getDefaultSignInAccount());
        store("42", "{\"id\":\"42\",\"email\":\"a@b.c\"}");
        assertNotNull(store.getDefaultSignInAccount());
        // The id still resolves, but bad JSON must give null rather than throw.
        store("42", "{not json");
        assertNull(store.getDefaultSignInAccount());
    }

    @Test
    public void trackerCompletesWithClientValuesWhenAllSucceed() throws Exception {
        ConnectionResultTracker tracker = new ConnectionResultTracker(Set.of(maps, drive));
        // Code 0 is ConnectionResult.SUCCESS; the task stays open until drive reports as well.
        tracker.recordResult(maps, new ConnectionResult(0), "m");
        assertFalse(tracker.getTask().isDone());
        tracker.recordResult(drive, new ConnectionResult(0), "d");
        assertEquals(Map.of(maps, "m", drive, "d"), tracker.getTask().get());
    }

    @Test
    public void trackerFailsWithAvailabilityExceptionWhenOneFailed() throws Exception {
        ConnectionResultTracker tracker = new ConnectionResultTracker(Set.of(maps, drive));
        // Code 4 is ConnectionResult.SIGN_IN_REQUIRED; the failure is only reported once drive has
        // answered too.
        tracker.recordResult(maps, new ConnectionResult(4), null);
        assertFalse(tracker.getTask().isDone());
        tracker.recordResult(drive, new ConnectionResult(0), "d");
        try {
            tracker.getTask().get();
            throw new AssertionError("task succeeded");
        } catch (ExecutionException e) {
            // The ExecutionException wraps the AvailabilityException raised by the failed key.
            assertTrue(e.getCause() instanceof AvailabilityException);
        }
    }
}
