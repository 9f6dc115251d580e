package unnamed;

import java.util.concurrent.FutureTask;

/**
 * A task completed from outside: get() returns what setResult gave, or throws an
 * ExecutionException around what setException gave. Nothing runs the task itself.
 */
public class TaskCompletionSource<T> extends FutureTask<T> {
    public TaskCompletionSource() {
        super(() -> null);
    }

    public void setResult(T result) {
        set(result);
    }

    @Override
    public void setException(Throwable exception) {
        super.setException(exception);
    }
}
