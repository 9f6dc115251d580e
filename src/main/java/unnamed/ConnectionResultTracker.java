/*
 * Collects one connection result per API key and completes a shared task once all are in. The
 * constructor seeds each key with a null result and sets the pending count, and recordResult
 * stores each result and client value, decrements the count and notes failures.
 */
package unnamed;

import android.util.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public final class ConnectionResultTracker {
	private ArrayMap<ApiKey<?>, ConnectionResult> connectionResults;
	private ArrayMap<ApiKey<?>, String> clientValues;
	private TaskCompletionSource<Map<ApiKey<?>, String>> taskSource;

	/**
	 * Completion is checked only inside recordResult, so an empty key set leaves the task
	 * uncompleted.
	 */
	private int pendingCount;
	private boolean hasFailure;

	// The task waits for one result per key.
	public ConnectionResultTracker(Set<ApiKey<?>> apiKeys) {
		connectionResults = new ArrayMap<>();
		for (ApiKey<?> apiKey : apiKeys) connectionResults.put(apiKey, null);
		clientValues = new ArrayMap<>();
		taskSource = new TaskCompletionSource<>();
		pendingCount = apiKeys.size();
	}

	public final Future<Map<ApiKey<?>, String>> getTask() {
		return taskSource;
	}

	public final Set<ApiKey<?>> getApiKeys() {
		return connectionResults.keySet();
	}

	public final void recordResult(
			ApiKey<?> apiKey, ConnectionResult result, String clientValue){
		connectionResults.put(apiKey, result);
		clientValues.put(apiKey, clientValue);
		pendingCount--;

		// The flag is never cleared, so one failed key fails the whole task.
		if (!result.isSuccess()) this.hasFailure = true;

		// Once every result has arrived, complete the task with either the failures or the collected values.
		if (pendingCount == 0){
			if (hasFailure) {
				taskSource.setException(new AvailabilityException(connectionResults));
			} else {
				taskSource.setResult(clientValues);
			}
		}
	}
}
