package unnamed;

/**
 * Listeners of the WiFi Share screen.
 */
public interface ServerCallbacks {

    interface StateListener {
        /**
         * Reports the server state; persist asks for the state to be kept.
         */
        void onServerStateChanged(boolean active, boolean persist);
    }

    interface MessageListener {
    }

    interface ServerListener {
    }
}
