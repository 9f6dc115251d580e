package unnamed;

/**
 * Identifies one API whose connection result ConnectionResultTracker waits for. Keys compare by
 * identity; O is the type of the API's options.
 */
public final class ApiKey<O> {
}
