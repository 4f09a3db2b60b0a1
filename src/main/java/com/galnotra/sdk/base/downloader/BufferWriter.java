/*
 * Contract for a download sink: onDownloadStart sets it up and reports saved progress through
 * WriterInitListener, writeBuffer stores each block, onDownloadUpdate records progress, and
 * onDownloadSuccess or onDownloadFail finishes it, each returning a DownloadTask.Error.
 */
package com.galnotra.sdk.base.downloader;

import java.util.Set;

interface BufferWriter {
    String getTargetPath();

    boolean isSameWriter(BufferWriter writer);

    public interface WriterInitListener {
        void onWriterInit(long configMaxDownloadedIndex, Set<Long> workingIndexSet);
    }

    DownloadTask.Error onDownloadStart(long totalLength, long totalBlockCount, long maxBlockSize, WriterInitListener initListener);

    /**
     * @param buffer update as the buffer item in the queue
     * @return whether buffer write success.
     */
    boolean writeBuffer(DownloadManager.Buffer buffer);

    DownloadTask.Error onDownloadUpdate(long totalLength, long maxDownloadedIndex, long totalBlockCount, Set<Long> workingIndexSet);

    DownloadTask.Error onDownloadSuccess();

    DownloadTask.Error onDownloadFail(DownloadTask.Error error);
}
