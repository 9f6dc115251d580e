package unnamed;

/**
 * A job run on its own thread, which cancel() interrupts.
 */
public class BackgroundTask {
    private final Thread thread;

    public BackgroundTask(Runnable job) {
        thread = new Thread(job);
        thread.start();
    }

    public void cancel() {
        thread.interrupt();
    }
}
