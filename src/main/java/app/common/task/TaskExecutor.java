package app.common.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Runs {@link WorkerTask}s on an executor; each is tied to a {@link TaskHandle} that can cancel it.
 */
public class TaskExecutor {

    private final ExecutorService executor;

    public TaskExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(WorkerTask task, TaskHandle handle) {
        if (handle != null && handle.isCancelled()) {
            return;
        }
        Future<?> future = executor.submit(task);
        if (handle != null) {
            handle.attach(task, future);
            if (handle.isCancelled()) {
                handle.cancel();
            }
        }
    }

    public void cancel(TaskHandle handle) {
        if (handle != null) {
            handle.cancel();
        }
    }
}
