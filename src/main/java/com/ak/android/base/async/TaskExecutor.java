package com.ak.android.base.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's network and file work off the main thread.
 */
public final class TaskExecutor {
    /**
     * A cached pool creates threads on demand and reuses idle ones. The number of concurrent tasks
     * has no bound.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
