package app.common.task;

import java.util.concurrent.Future;

/**
 * Handle of one task given to a {@link TaskExecutor}: lets the task be cancelled.
 */
public class TaskHandle {

    private volatile boolean cancelled;
    private volatile Future<?> future;
    private volatile WorkerTask task;

    void attach(WorkerTask task, Future<?> future) {
        this.task = task;
        this.future = future;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Marks the task cancelled, stops its work and interrupts its thread.
     */
    public void cancel() {
        cancelled = true;
        if (task != null) {
            task.cancel();
        }
        if (future != null) {
            future.cancel(true);
        }
    }
}
