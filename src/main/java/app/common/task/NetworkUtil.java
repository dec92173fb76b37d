package app.common.task;

import app.scroll.callback.ProgressListener;

/**
 * The work of a background task: runs blocking on the worker thread and can be cancelled from
 * another one.
 *
 * @param <P> the task's input
 * @param <T> the type its result is about
 */
public interface NetworkUtil<P extends TaskParams, T> {

    TaskResult<T> execute(P params, ProgressListener listener);

    boolean cancel();
}
