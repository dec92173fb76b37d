/*
 * Lazily creates one process-wide holder whose cached thread pool is shared by every caller of
 * getInstance.
 */
package app.common.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared thread pool for background work (downloads and the like).
 */
public class ExecutorProvider {

    /**
     * Volatile so that double-checked locking never lets a thread see a half-built instance.
     */
    private static volatile ExecutorProvider instance;

    /**
     * Threads are created on demand and idle ones reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorProvider getInstance() {
        if (instance == null) {
            synchronized (ExecutorProvider.class) {
                if (instance == null) {
                    instance = new ExecutorProvider();
                }
            }
        }
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
