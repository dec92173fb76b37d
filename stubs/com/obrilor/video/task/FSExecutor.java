/*
 * Stand-in for the obrilor/fun play SDK (com.obrilor.video.task): the SDK's background executor.
 */
package com.obrilor.video.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class FSExecutor {
    private static final FSExecutor INSTANCE = new FSExecutor();
    private final ExecutorService pool = Executors.newCachedThreadPool();

    private FSExecutor() {
    }

    public static FSExecutor getInstance() {
        return INSTANCE;
    }

    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }
}
