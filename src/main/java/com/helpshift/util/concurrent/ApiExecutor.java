/*
 * Declares how API work runs: on the UI thread, asynchronously, synchronously, or with a value
 * returned through a RunnableFuture.
 */
package com.helpshift.util.concurrent;

public interface ApiExecutor {
    public void runOnUiThread(Runnable runnable);
    public void runAsync(Runnable runnable);
    public void runSync(Runnable runnable);
    public <T> RunnableUtil.RunnableFuture<T> callAndReturn(final RunnableUtil.ValueRunnable<T> runnable);
}
