package unnamed;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Finds a TCP port that nothing listens on yet.
 */
public class PortFinder {

    /**
     * Tries the ports from start upward and returns the first one that a server socket can bind.
     * If none is free, start is returned, and the server's own start then fails on it.
     */
    public int findFreePort(int start) {
        for (int port = start; port <= 65535; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException e) {
                // Taken, try the next one.
            }
        }
        return start;
    }
}
