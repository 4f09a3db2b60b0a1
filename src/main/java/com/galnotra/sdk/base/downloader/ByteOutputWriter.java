/*
 * Keeps a whole download in one in-memory byte array and hands it back on success. onDownloadStart
 * must come first: it allocates the array, or keeps the existing one when the saved progress still
 * fits, and reports that progress to the listener. writeBuffer copies each block into its byte
 * range and onDownloadUpdate records progress. onDownloadSuccess optionally checks the MD5, then
 * returns the array under the key "output" and drops its own reference.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

class ByteOutputWriter implements BufferWriter {
    private static final String TAG = "ByteOutputWriter";
    private byte[] output;
    private final Set<Long> configWorkingIndexSet = new HashSet<>();
    private long configMaxDownloadedIndex = -1;
    private String md5;

    ByteOutputWriter(String md5) {
        this.md5 = md5;
    }

    /**
     * The array and saved progress are kept only when the length matches and the highest
     * downloaded index lies in 0..totalBlockCount-1; with 4 blocks an index of 2 keeps them, while
     * -1 or 4 reallocates and clears the progress. The int cast assumes the length fits in an int.
     */
    private boolean checkConfigValid(long totalLength, long totalBlockCount) {
        boolean configValid = false;
        final long max = configMaxDownloadedIndex;
        if (null == output || output.length != totalLength || max < 0 || max >= totalBlockCount) {
            output = new byte[(int) totalLength];
            configMaxDownloadedIndex = -1;
            configWorkingIndexSet.clear();
            configValid = false;
        } else {
            configValid = true;
        }
        return configValid;
    }

    @Override
    public boolean writeBuffer(DownloadManager.Buffer buffer) {
        boolean write = false;
        if (null != buffer
                && null != buffer.block
                && null != buffer.block.task) {
            // The block range is inclusive at both ends, so a block 100..199 copies 100 bytes from
            // buffer offsets 0..99; a range outside the array returns false and nothing is
            // written.
            final int start = (int) buffer.block.getRangeStart();
            final int end = (int) buffer.block.getRangeEnd();
            if (end >= start && start >= 0 && end < output.length) {
                for (int i = start; i <= end; i++) {
                    output[i] = buffer.buffer[i - start];
                }
                write = true;
            }
        }
        return write;
    }

    @Override
    public boolean isSameWriter(BufferWriter writer) {
        // Any two byte writers count as the same, since none of them has a target path.
        return writer instanceof ByteOutputWriter;
    }

    @Override
    public String getTargetPath() {
        return null;
    }

    @Override
    public DownloadTask.Error onDownloadStart(long totalLength, long totalBlockCount, long maxBlockSize, WriterInitListener initListener) {
        checkConfigValid(totalLength, totalBlockCount);
        if (null != initListener) {
            initListener.onWriterInit(configMaxDownloadedIndex, new HashSet<Long>(configWorkingIndexSet));
        }
        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadUpdate(long totalLength, long maxDownloadedIndex, long totalBlockCount, Set<Long> workingIndexSet) {
        // The index is overwritten each time, while working indices only accumulate and are never
        // removed here.
        configMaxDownloadedIndex = maxDownloadedIndex;

        if (null != workingIndexSet) {
            configWorkingIndexSet.addAll(workingIndexSet);
        }

        return DownloadTask.Error.newSuccessResult();
    }

    @Override
    public DownloadTask.Error onDownloadSuccess() {
        DownloadTask.Error error;
        // The check runs only when an expected digest was given, and the comparison ignores case.
        if (md5 != null && md5.length() > 0) {
            long stime = System.currentTimeMillis();
            String fileMd5 = MD5Util.getBufferMD5(output);
            LOGD("md5 check finished, consumption is %d...", System.currentTimeMillis() - stime);
            if (!md5.equalsIgnoreCase(fileMd5)) {
                // md5 校验失败
                error = new DownloadTask.Error();
                error.errCode = DownloadConstants.ERR_FILE_MD5_MISMATCH;
                return error;
            }
        }
        error = DownloadTask.Error.newSuccessResult();

        if (null != output && output.length > 0) {
            error.extra = new Bundle();
            error.extra.putByteArray("output", output);
            // The reference is released, so a second call returns success with no payload.
            output = null;
        }
        return error;
    }

    @Override
    public DownloadTask.Error onDownloadFail(DownloadTask.Error error) {
        return error;
    }

    private static void LOGD(String msg, Object... args) {
        Logger.d(TAG, String.format(msg, args));
    }
}
