/*
 * Lazily starts five named HandlerThreads and two ThreadPoolExecutors, each on first request, and
 * hands out Handlers or executors bound to them. Every getter checks and creates its field inside
 * synchronized (this), so concurrent first calls share one thread or pool. Tasks that either pool
 * rejects are posted to the backup HandlerThread, which is itself created on the first rejection.
 * onDestroy sets the destroyed flag, quits the threads and shuts the pools down, and onCreate
 * clears the references so later getters build fresh ones.
 */
package com.galnotra.sdk.base;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The lifecycle owner drives onCreate and onDestroy; the getters can be called at any time in
 * between and start their thread or pool on first use.
 */
public class ThreadManager implements LifeCycleInterface {

    private HandlerThread mSubThread;
    private HandlerThread mHttpThread;
    private HandlerThread mTimerThread;
    private HandlerThread mProtoThread;
    private HandlerThread mBackUpThread;
    private ThreadPoolExecutor mShortTaskExecutor;
    private ThreadPoolExecutor mLongTaskExecutor;

    /**
     * Keys into THREAD_MAP; each getter looks up its thread name by one of these ids.
     */
    private static final int SUB_THREAD = 0;
    private static final int TIMER_THREAD = 1;
    private static final int HTTP_THREAD = 2;
    private static final int PROTO_THREAD = 3;
    private static final int BACKUP_THREAD = 4;
    private static final Map<Integer, String> THREAD_MAP = new HashMap<>();
    static {
        THREAD_MAP.put(SUB_THREAD, "lilith_sdk_sub");
        THREAD_MAP.put(TIMER_THREAD, "lilith_sdk_timer");
        THREAD_MAP.put(HTTP_THREAD, "lilith_sdk_http");
        THREAD_MAP.put(PROTO_THREAD, "lilith_sdk_proto");
        THREAD_MAP.put(BACKUP_THREAD, "lilith_sdk_backup");
    }

    /**
     * Volatile because the rejection handler reads it on whatever thread submitted the rejected
     * task, not only on the thread that runs onDestroy.
     */
    private volatile boolean bDestroyed = false;
    @Override
    public void onCreate() {
        bDestroyed = false;
        // A create after onDestroy starts new threads and pools in place of the quit ones.
        synchronized (this) {
            mSubThread = mHttpThread = mTimerThread = mProtoThread = mBackUpThread = null;
            mShortTaskExecutor = mLongTaskExecutor = null;
        }
    }
    @Override
    public void onDestroy() {
        // The flag is set before anything is shut down, so a task rejected during or after
        // shutdown is dropped instead of starting a new backup thread.
        bDestroyed = true;
        if (null != mSubThread) {
            // quit() discards messages that are still queued, and Handlers returned earlier keep
            // pointing at the dead looper, so posts through them after this point are not run.
            mSubThread.quit();
        }
        if (null != mTimerThread) {
            mTimerThread.quit();
        }
        if (null != mHttpThread) {
            mHttpThread.quit();
        }
        if (null != mProtoThread) {
            mProtoThread.quit();
        }
        // shutdown() lets running tasks finish; any task submitted afterwards is rejected and
        // reaches the rejection handler, which now sees bDestroyed and drops it.
        if (null != mShortTaskExecutor) {
            mShortTaskExecutor.shutdown();
        }
        if (null != mLongTaskExecutor) {
            mLongTaskExecutor.shutdown();
        }
        // The backup thread is quit last, after both pools have stopped taking work, because it
        // receives their rejected tasks.
        if (null != mBackUpThread) {
            mBackUpThread.quit();
        }
    }

    /**
     * Each call returns a new Handler, but all of them share the one looper, so work posted
     * through any of them runs serially on the same thread; getLooper() waits until the started
     * thread has its looper ready.
     */
    public Handler getSubThreadHandler() {
        synchronized (this) {
            if (null == mSubThread) {
                mSubThread = new HandlerThread(THREAD_MAP.get(SUB_THREAD));
                mSubThread.start();
            }
        }
        return new Handler(mSubThread.getLooper());
    }

    /**
     * Shares the mTimerThread field with getTimerThreadHandler, so whichever is called first
     * starts the thread and the other reuses it.
     */
    public HandlerThread getTimerHandlerThread() {
        synchronized (this) {
            if (null == mTimerThread) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return mTimerThread;
    }

    public Handler getTimerThreadHandler() {
        synchronized (this) {
            if (null == mTimerThread) {
                mTimerThread = new HandlerThread(THREAD_MAP.get(TIMER_THREAD));
                mTimerThread.start();
            }
        }
        return new Handler(mTimerThread.getLooper());
    }

    public Handler getHttpThreadHandler() {
        synchronized (this) {
            if (null == mHttpThread) {
                mHttpThread = new HandlerThread(THREAD_MAP.get(HTTP_THREAD));
                mHttpThread.start();
            }
        }
        return new Handler(mHttpThread.getLooper());
    }

    public Handler getProtoThreadHandler() {
        synchronized (this) {
            if (null == mProtoThread) {
                mProtoThread = new HandlerThread(THREAD_MAP.get(PROTO_THREAD));
                mProtoThread.start();
            }
        }
        return new Handler(mProtoThread.getLooper());
    }

    /**
     * Private because only the rejection handler uses it.
     */
    private Handler getBackupThreadHandler() {
        synchronized (this) {
            if (null == mBackUpThread) {
                mBackUpThread = new HandlerThread(THREAD_MAP.get(BACKUP_THREAD));
                mBackUpThread.start();
            }
        }
        return new Handler(mBackUpThread.getLooper());
    }

    /**
     * Core 2, max 6, with a SynchronousQueue that holds nothing: each task goes to an idle thread
     * or a new one up to six. With six tasks running, a seventh is rejected and runs on the backup
     * thread. Threads above the core two exit after 60 seconds idle.
     */
    public ThreadPoolExecutor getShortTaskExecutor() {
        synchronized (this) {
            if (null == mShortTaskExecutor) {
                mShortTaskExecutor = new ThreadPoolExecutor(
                        2, 6,
                        60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mShortTaskExecutor;
    }

    /**
     * Core 0 and max 2, so every thread exits after 60 seconds idle; a third concurrent task is
     * rejected and runs on the backup thread.
     */
    public ThreadPoolExecutor getLongTaskExecutor() {
        synchronized (this) {
            if (null == mLongTaskExecutor) {
                mLongTaskExecutor = new ThreadPoolExecutor(
                        0, 2,
                        60, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>(),
                        new LocalRejectedExecutionHandler());
            }
        }
        return mLongTaskExecutor;
    }

    private class LocalRejectedExecutionHandler implements RejectedExecutionHandler {
        /**
         * Runs on the submitting thread; rejected tasks from both pools are queued on the single
         * backup looper and run one after another in post order. After onDestroy they are silently
         * dropped.
         */
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
            // 被线程池拒绝的任务转交给backup thread执行
            if (!bDestroyed) {
                Handler handler = getBackupThreadHandler();
                if (null != handler) {
                    handler.post(runnable);
                }
            }
        }
    }
}
