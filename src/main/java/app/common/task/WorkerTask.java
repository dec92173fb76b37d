package app.common.task;

import app.scroll.callback.ProgressListener;

/**
 * One runnable task: a worker, its input and the callback that hears about it. The result is
 * handed to the callback unless the task was cancelled meanwhile.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WorkerTask implements Runnable {

    private final NetworkUtil worker;
    private final TaskParams params;
    private final TaskCallback callback;
    private volatile boolean cancelled;

    public WorkerTask(NetworkUtil worker, TaskParams params, TaskCallback callback) {
        this.worker = worker;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        if (callback != null) {
            callback.onStart();
        }
        TaskResult result = worker.execute(params, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                if (!cancelled && callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
        if (!cancelled && callback != null) {
            callback.onResult(result);
        }
    }

    void cancel() {
        cancelled = true;
        worker.cancel();
    }
}
