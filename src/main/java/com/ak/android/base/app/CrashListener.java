package com.ak.android.base.app;

/**
 * Told of every Throwable that a task run through AppContext.post throws.
 */
public interface CrashListener {
    /**
     * Called on the main thread, once per listener, in the order listeners were added.
     */
    void onError(Throwable cause);
}
