/*
 * A lazily created singleton that wraps one cached thread pool. addExecTask queues a task on it,
 * and getExecutorService exposes the same pool for submit or shutdown calls.
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared pool for background work.
 */
public final class WAExecutor {

    private static WAExecutor mInstance;
    /**
     * A cached pool starts threads on demand and reuses idle ones, so the number of tasks running
     * at once is not bounded.
     */
    private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private WAExecutor() {
    }

    public static WAExecutor getInstance() {
        synchronized (WAExecutor.class) {
            if (mInstance == null) {
                mInstance = new WAExecutor();
            }
            return mInstance;
        }
    }

    public void addExecTask(Runnable task) {
        mExecutorService.execute(task);
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
