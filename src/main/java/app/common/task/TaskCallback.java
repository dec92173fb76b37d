package app.common.task;

/**
 * Hears about a task run by a {@link TaskExecutor}: its start, its progress and its result. All
 * three are called on the worker thread.
 */
public interface TaskCallback<R> {

    void onStart();

    void onProgress(Integer... progresses);

    void onResult(R result);
}
