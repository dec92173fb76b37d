/*
 * Stand-in for the SSP vendor's imgo utilities (com.hunantv.imgo): runs tasks on a shared pool of
 * background threads.
 */
package com.hunantv.imgo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadManager {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private ThreadManager() {
    }

    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
