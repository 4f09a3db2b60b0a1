/*
 * Splits one HTTP download into fixed-size byte-range blocks, hands those blocks to callers,
 * records which ones finished, and drives a writer and a listener through start, progress, success
 * and failure. Builder creates a task with 65536-byte blocks, a URL, a listener, and either a
 * file-backed or a byte-output writer. setInitInfo must run first: it stores the total length,
 * computes the block count, and calls onDownloadStart, which restores any earlier progress from
 * the writer and switches the task to downloading. After that, getNextValidBlock hands out ranges;
 * finishDownloadBlock and updateBlockFlag record each outcome, and the last successful block
 * triggers onDownloadSuccess. mBlockLock guards the shared block bookkeeping, and listener
 * callbacks are posted to the main thread.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadTask {
    private static final String TAG = "DownloadTask";

    /**
     * Task lifecycle runs NEW, then DOWNLOADING, then SUCCESS or FAIL; onDownloadSuccess and
     * onDownloadFail act only from NEW or DOWNLOADING, so once either terminal state is reached it
     * stays.
     */
    static final int STATE_NEW = 0;
    static final int STATE_DOWNLOADING = 1;
    static final int STATE_DOWNLOAD_SUCCESS = 2;
    static final int STATE_DOWNLOAD_FAIL = 3;

    /**
     * One byte range, identified by its block index; a failed attempt sends it back to STATE_NEW
     * so getNextValidBlock can hand it out again.
     */
    static class Block {
        static final int STATE_NEW = 0;
        static final int STATE_DOWNLOADING = 1;
        static final int STATE_DOWNLOADED = 2;

        DownloadTask task;
        long index;
        int downloadTryCount;

        int state = STATE_NEW;

        Block(DownloadTask task, long indexOfTask) {
            this.task = task;
            this.index = indexOfTask;
            this.downloadTryCount = 0;
        }

        /**
         * Refuses any block that is not NEW, and counts every attempt, retries included, so
         * finishDownloadBlock can give up after repeated failures.
         */
        boolean startDownload() {
            boolean bStarted = false;

            if (state != STATE_NEW) {
                return bStarted;
            }

            state = STATE_DOWNLOADING;
            downloadTryCount++;

            bStarted = true;

            return bStarted;
        }

        /**
         * Accepts only a block that is currently downloading; on failure the state returns to NEW
         * rather than to a failed state, which makes the block retryable.
         */
        boolean finishDownload(boolean bSuccess) {
            boolean bFinished = false;

            if (state != STATE_DOWNLOADING) {
                return bFinished;
            }

            if (bSuccess) {
                state = STATE_DOWNLOADED;
            } else {
                state = STATE_NEW;
            }

            bFinished = true;

            return bFinished;
        }

        /**
         * First byte offset; for example, index 2 with 65536-byte blocks starts at 131072. An
         * index outside the task's block count yields 0.
         */
        long getRangeStart() {
            long start = 0;

            if (task == null || index < 0 || index >= task.totalBlockCount) {
                return start;
            }

            start = task.maxBlockSize * index;
            return start;
        }

        /**
         * Inclusive last byte offset; the final block ends at totalLength - 1 and may be shorter.
         * With 150000 bytes there are 3 blocks: block 0 ends at 65535, and block 2 covers
         * 131072..149999.
         */
        long getRangeEnd() {
            long end = 0;

            if (task == null || index < 0 || index >= task.totalBlockCount) {
                return end;
            }

            if (index < task.totalBlockCount - 1) {
                end = task.maxBlockSize * (index + 1) - 1;
            } else {
                end = task.totalLength - 1;
            }

            return end;
        }

    }   // Block

    /**
     * Result passed between the task and its writer: an error code, an optional message, and an
     * optional Bundle that is forwarded to the success listener.
     */
    static final class Error {
        int errCode;
        String errMsg;
        Bundle extra;

        static Error newSuccessResult() {
            Error result = new Error();
            result.errCode = DownloadConstants.ERR_SUCCESS;
            return result;
        }

        boolean isSuccess() {
            return this.errCode == DownloadConstants.ERR_SUCCESS;
        }
    }   // DownloadTask.Error

    static final String POST_FIX_CFG = ".cfg";
    static final String POST_FIX_TMP = ".tmp";

    /**
     * Reentrant because onDownloadStart and updateBlockFlag call onDownloadSuccess or
     * onDownloadFail, which lock it again, while they already hold it.
     */
    private final Lock mBlockLock = new ReentrantLock();

    private URL url;
    private BufferWriter writer;
    private int maxBlockSize;

    private long totalLength;
    /**
     * Highest block index that finished successfully, or -1 before any has; blocks at or below it
     * count as done unless their index is still in workingIndexSet.
     */
    private long maxDownloadedIndex;
    private long totalBlockCount;
    /**
     * Blocks that have been handed out or are waiting for a retry; a block leaves the queue only
     * when updateBlockFlag reports it succeeded.
     */
    private Queue<Block> blockQueue;

    /**
     * Indices started but not yet confirmed successful; it is used to discount unfinished blocks
     * from the progress size and is passed to the writer as a snapshot.
     */
    private Set<Long> workingIndexSet;

    private long writeConfigInterval;

    /**
     * Values from the last listener notification: progress fires only when the whole-number
     * percent rises, and speed is measured against the size and time stored here.
     */
    private double lastNotifiedPercent;
    private long lastNotifiedDownloadSize;
    private long lastNotifiedTimeStamp;

    Config config;

    int state;

    private volatile Listener listener;

    private DownloadTask(int maxBlockSize) {
        this.maxBlockSize = maxBlockSize;

        this.blockQueue = new LinkedBlockingQueue<>();

        this.workingIndexSet = Collections.synchronizedSet(new HashSet<Long>());

        this.totalLength = 0;
        this.maxDownloadedIndex = -1;
        this.totalBlockCount = 0;

        this.writeConfigInterval = 0;

        this.lastNotifiedPercent = 0;
        this.lastNotifiedDownloadSize = 0;
        this.lastNotifiedTimeStamp = System.currentTimeMillis();

        this.config = new Config();

        this.state = STATE_NEW;
    }

    boolean setInitInfo(long totalLength) {
        if (totalLength > 0) {
            this.totalLength = totalLength;
            // Rounds up so the last partial block is covered: 150000 / 65536 = 2.29, giving 3
            // blocks. A non-positive length leaves both the length and the block count at 0.
            this.totalBlockCount = (long)Math.ceil(1.0 * totalLength / this.maxBlockSize);
        }

        return onDownloadStart();
    }

    /**
     * Tasks match when the URLs are equal and the writer says it is the same writer; another task
     * with a null URL or writer never matches.
     */
    boolean isSameTask(DownloadTask other) {
        boolean isSame = (other != null
                && other.url != null
                && other.writer != null
                && other.url.equals(this.url)
                && other.writer.isSameWriter(writer));

        return isSame;
    }

    /**
     * Reuses the first queued block still in NEW (a failed or restored one); otherwise it creates
     * the block after both the furthest queued index and the furthest completed index. Returns
     * null when the task is not downloading or every index has been handed out. The chosen block
     * is marked downloading and its index is added to workingIndexSet.
     */
    Block getNextValidBlock() {
        Block blockValid = null;

        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING) {
                return blockValid;
            }

            long indexMaxBlocking = -1;
            for (Block it : blockQueue) {
                if (it == null) {
                    continue;
                }

                if (indexMaxBlocking < it.index) {
                    indexMaxBlocking = it.index;
                }

                if (it.state == Block.STATE_NEW) {
                    blockValid = it;
                    break;
                }
            }

            if (blockValid == null) {
                // Taking the larger of the two starts the new block past every range already
                // handed out; for example, queued max 4 and completed max 2 give a new block 5.
                long beginBlockIndex = Math.max(indexMaxBlocking, maxDownloadedIndex);
                if (beginBlockIndex < totalBlockCount - 1) {
                    blockValid = new Block(this, beginBlockIndex + 1);
                    blockQueue.offer(blockValid);
                }
            }

            if (blockValid != null) {
                blockValid.startDownload();
                workingIndexSet.add(blockValid.index);
            }
        } finally {
            mBlockLock.unlock();
        }

        return blockValid;
    }

    /**
     * Only records the attempt's outcome on the block; progress, queue removal and task completion
     * are left to updateBlockFlag. Returns whether the block was in the downloading state.
     */
    boolean finishDownloadBlock(Block block, HttpDownloader.Result result) {
        boolean bFinished = false;

        if (state == STATE_DOWNLOADING && block != null) {
            boolean bSuccess = result != null && result.isSuccess();
            bFinished = block.finishDownload(bSuccess);
            // give up after more than 3 failed attempts on the same block
            if (!bSuccess && block.downloadTryCount > 3) {
                Error err = new Error();
                // Uses the downloader's error code, or -2 when there is no result at all.
                err.errCode = result == null ? -2 : result.errCode;
                onDownloadFail(err);
            }
        }

        return bFinished;
    }

    /**
     * Checks state once without the lock as a cheap exit, then again under the lock, since another
     * thread may have ended the task in between. A failed block here fails the whole task with
     * ERR_IO.
     */
    void updateBlockFlag(Block block, boolean bSuccess) {
        if (state != STATE_DOWNLOADING) {
            return;
        }

        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING || block == null) {
                return;
            }

            if (block.index >= totalBlockCount || block.index < 0) {
                return;
            }

            if (bSuccess) {
                if (maxDownloadedIndex < block.index) {
                    maxDownloadedIndex = block.index;
                }
                workingIndexSet.remove(block.index);
                // Removing the block from the queue keeps getNextValidBlock from reusing a
                // finished range.
                blockQueue.remove(block);

                long downloadSize = getDownloadedSize();
                double percent = 0;
                if (totalLength > 0) {
                    percent = downloadSize * 100.0 / totalLength;
                }

                if (totalLength > 0) {
                    LOGD("downloaded progress: %.1f percents...", percent);
                }

                // Compares whole percents, so going from 41.2 to 41.7 stays silent while reaching
                // 42.0 notifies; the writer gets a copy of the working set so later changes do not
                // alter what it received.
                if ((int)percent > (int)lastNotifiedPercent) {
                    HashSet<Long> ids = new HashSet<Long>(workingIndexSet);
                    writer.onDownloadUpdate(totalLength, maxDownloadedIndex, totalBlockCount, ids);

                    long now = System.currentTimeMillis();
                    // Bytes per second since the last notification; for example, 131072 bytes over
                    // 500 ms gives 262144.
                    double speed = (downloadSize - lastNotifiedDownloadSize) * 1000.0 / (now - lastNotifiedTimeStamp);

                    lastNotifiedPercent = percent;
                    lastNotifiedDownloadSize = downloadSize;
                    lastNotifiedTimeStamp = now;

                    notifyDownloadProgress(percent / 100, speed);
                }

                // Finished only when nothing is queued, nothing is in flight, and the final block
                // index has been reached.
                if (blockQueue.isEmpty() && workingIndexSet.isEmpty() && maxDownloadedIndex == totalBlockCount - 1) {
                    onDownloadSuccess();
                }
            } else {
                Error err = new Error();
                err.errCode = DownloadConstants.ERR_IO;
                onDownloadFail(err);
            }
        } finally {
            mBlockLock.unlock();
        }
    }

    /**
     * Estimates bytes done. Once the last block is done, full-size in-flight blocks are subtracted
     * from the total: 150000 bytes with one block in flight gives 84464. Otherwise it multiplies
     * the completed block count by the block size.
     */
    private long getDownloadedSize() {
        long size = maxDownloadedIndex == totalBlockCount - 1
                ? totalLength - workingIndexSet.size() * maxBlockSize
                : getDownloadedBlockCount() * maxBlockSize;

        return size;
    }

    /**
     * Counts blocks 0..maxDownloadedIndex minus in-flight indices below it; for example, a maximum
     * of 5 with working set {3, 7} gives 6 - 1 = 5, because index 7 is above the maximum and is
     * not subtracted.
     */
    private long getDownloadedBlockCount() {
        int validCount = 0;

        for (long blockIndex : workingIndexSet) {
            if (blockIndex < maxDownloadedIndex) {
                validCount++;
            }
        }

        return maxDownloadedIndex + 1 - validCount;
    }

    /**
     * Runs only from NEW. The writer reports earlier progress through the callback, which restores
     * maxDownloadedIndex and re-queues restored in-flight blocks as NEW so they are retried first.
     * A null writer result becomes ERR_UNKNOWN, and ERR_NO_NEED_TO_DOWNLOAD jumps straight to
     * success while the state is still NEW.
     */
    boolean onDownloadStart() {
        mBlockLock.lock();

        try {
            if (state != STATE_NEW) {
                return false;
            }

            if (url == null) {
                Error err = new Error();
                err.errCode = DownloadConstants.ERR_PARAM;
                onDownloadFail(err);
                return false;
            }

            // get writer's init info
            Error initResult = writer.onDownloadStart(totalLength, totalBlockCount, maxBlockSize, new BufferWriter.WriterInitListener() {
                @Override
                public void onWriterInit(long maxDownloadedIndex, Set<Long> workingIndexSet) {
                    DownloadTask.this.maxDownloadedIndex = maxDownloadedIndex;

                    if (workingIndexSet != null && !workingIndexSet.isEmpty()) {
                        for (long id : workingIndexSet) {
                            // Keeps only indices below the restored maximum; the add result skips
                            // duplicates so each block is queued only once.
                            if (id >= 0 && id < DownloadTask.this.maxDownloadedIndex) {
                                boolean bAdded = DownloadTask.this.workingIndexSet.add(id);
                                if (bAdded) {
                                    DownloadTask.this.blockQueue.add(new Block(DownloadTask.this, id));
                                }
                            }
                        }
                    }
                }
            });

            if (initResult == null) {
                initResult = new Error();
                initResult.errCode = DownloadConstants.ERR_UNKNOWN;
            }

            if (!initResult.isSuccess()) {
                if (initResult.errCode == DownloadConstants.ERR_NO_NEED_TO_DOWNLOAD) {
                    return onDownloadSuccess();
                }

                onDownloadFail(initResult);

                return false;
            }

            long downloadSize = getDownloadedSize();
            double percent = 0;
            if (totalLength > 0) {
                percent = downloadSize * 100.0 / totalLength;
            }

            if (totalLength > 0) {
                LOGD("onDownloadStart, progress: %.1f percents...", percent);
            }
            // the restored bytes are not counted in the next speed
            lastNotifiedDownloadSize = downloadSize;

            // Set only after the writer accepted the start, so getNextValidBlock hands out nothing
            // before this point.
            state = STATE_DOWNLOADING;

            notifyDownloadStart(percent / 100);
        } finally {
            mBlockLock.unlock();
        }

        return true;
    }

    /**
     * Asks the writer to finish the output; if that fails, the task becomes a failure instead and
     * the method returns false. Returns true only when the success state was reached.
     */
    boolean onDownloadSuccess() {
        boolean bTriggered = false;

        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING && state != STATE_NEW) {
                return bTriggered;
            }

            Error flushResult = writer.onDownloadSuccess();
            if (flushResult == null) {
                flushResult = new Error();
                flushResult.errCode = DownloadConstants.ERR_UNKNOWN;
            }

            if (!flushResult.isSuccess()) {
                onDownloadFail(flushResult);
                return bTriggered;
            }

            state = STATE_DOWNLOAD_SUCCESS;

            notifyDownloadSuccess(flushResult.extra);

            LOGD("onDownloadSuccess, total write config interval is %d...", writeConfigInterval);
        } finally {
            mBlockLock.unlock();
        }

        bTriggered = true;

        return bTriggered;
    }

    /**
     * Sets FAIL before anything else so repeated calls, and any later success call, are ignored.
     * The listener receives the writer's returned code and message rather than the code passed in,
     * or -1 when the writer returns null.
     */
    boolean onDownloadFail(Error err) {
        boolean bTriggered = false;

        mBlockLock.lock();

        try {
            if (state != STATE_DOWNLOADING && state != STATE_NEW) {
                return bTriggered;
            }

            state = STATE_DOWNLOAD_FAIL;

            long downloadSize = getDownloadedSize();
            double percent = 0;
            if (totalLength > 0) {
                percent = downloadSize * 100.0 / totalLength;
            }

            Error errFlushResult = writer.onDownloadFail(err);

            lastNotifiedPercent = percent;
            lastNotifiedDownloadSize = downloadSize;
            lastNotifiedTimeStamp = System.currentTimeMillis();

            notifyDownloadFail(percent / 100,
                    errFlushResult == null ? -1 : errFlushResult.errCode,
                    errFlushResult == null ? null : errFlushResult.errMsg
            );

            LOGRE("onDownloadFail, errCode = %d, percent = %.1f...", errFlushResult == null ? -1 : errFlushResult.errCode, percent);
        } finally {
            mBlockLock.unlock();
        }

        bTriggered = true;

        return bTriggered;
    }

    /**
     * The notify methods post to the main looper so listeners always run on the main thread, and
     * they check the listener again at run time because it may have been cleared by then.
     */
    private void notifyDownloadStart(final double percent) {
        if (listener == null) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadStart(url == null ? null : url.toString(), writer.getTargetPath(), totalLength, percent);
                }
            }
        });
    }

    private void notifyDownloadProgress(final double percent, final double speed) {
        if (listener == null) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadProgress(url == null ? null : url.toString(), writer.getTargetPath(), totalLength, percent, speed);
                }
            }
        });
    }

    private void notifyDownloadSuccess(final Bundle extra) {
        if (listener == null) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadSuccess(url == null ? null : url.toString(), writer.getTargetPath(), totalLength, extra);
                    // Clearing the listener after a terminal callback makes any later posted
                    // callbacks skip.
                    setListener(null);
                }
            }
        });
    }

    private void notifyDownloadFail(final double percent, final int errCode, final String errMsg) {
        if (listener == null) {
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFail(url == null ? null : url.toString(), writer.getTargetPath(), totalLength, percent, errCode, errMsg);
                    setListener(null);
                }
            }
        });
    }


    /**
     * The percent values reach the listener as fractions from 0 to 1, and storePath comes from the
     * writer's target path.
     */
    public interface Listener {
        void onDownloadStart(String url, String storePath, long totalLength, double percent);
        void onDownloadProgress(String url, String storePath, long totalLength, double percent, double downloadSpeed);
        void onDownloadSuccess(String url, String storePath, long totalLength, Bundle extra);
        void onDownloadFail(String url, String storePath, long totalLength, double percent, int errCode, String errMsg);
    }   // DownloadTask.Listener

    public DownloadTask setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    Listener getListener() {
        return listener;
    }

    /**
     * Options copied into each task; currently only a mobile-network flag, and checkValid accepts
     * every value.
     */
    public static final class Config implements Serializable {
        private boolean allowUseMobile = false;

        public Config setAllowUseMobile(boolean allowUseMobile) {
            this.allowUseMobile = allowUseMobile;
            return this;
        }

        public boolean isAllowUseMobile() {
            return allowUseMobile;
        }

        public void apply(Config config) {
            if (config != null) {
                allowUseMobile = config.allowUseMobile;
            }
        }

        public boolean checkValid() {
            boolean bValid = true;

            return bValid;
        }
    }   // DownloadTask.Config

    public URL getUrl() {
        return url;
    }

    BufferWriter getWriter() {
        return writer;
    }

    public static final class Builder implements AbstractBuilder<DownloadTask>, Serializable {
        private URL url = null;
        private File target = null;
        private String md5 = null;
        private Config config = new Config();


        private Listener listener = null;

        public Builder() {

        }

        /**
         * A malformed URL is only logged and leaves the previous url in place, which is null by
         * default, so checkValid then fails.
         */
        public Builder setURL(String url) {
            try {
                this.url = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            return this;
        }

        public Builder setTargetFile(String path) {
            this.target = new File(path);
            return this;
        }

        /**
         * A null name ignores the call and keeps any earlier target.
         */
        public Builder setTargetFile(String path, String name) {
            if (name != null) {
                this.target = new File(path, name);
            }
            return this;
        }

        public Builder setMD5(String md5) {
            this.md5 = md5;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder applyConfig(Config config) {
            if (config != null) {
                this.config.apply(config);
            }

            return this;
        }

        public boolean checkValid() {
            boolean bValid = (url != null);

            bValid = bValid && config.checkValid();

            return bValid;
        }

        @Override
        public DownloadTask build() {
            // 64 KB blocks
            DownloadTask task = new DownloadTask(65536);
            task.url = this.url;
            task.listener = this.listener;
            if (target != null) {
                task.writer = new RandomAccessFileWriter(target, md5);
            } else {
                task.writer = new ByteOutputWriter(md5);
            }

            task.config.apply(config);

            return task;
        }
    }   // DownloadTask.Builder

    public interface QuerySizeListener {
        void onQuerySuccess(long size);
        void onQueryFail(int errCode, String errMsg);
    }   // DownloadTask.QuerySizeListener


    /**********************
     * logger
     ************************/
    private static void LOGD(String format, Object... args) {
        // Formats the message before it reaches Logger, so a mismatched format string throws here.
        Logger.d(TAG, String.format(format, args));
    }

    private static void LOGRE(String format, Object... args) {
        Logger.re(TAG, String.format(format, args));
    }
}
