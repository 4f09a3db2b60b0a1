/*
 * Declares the network operations the downloader needs: a CDN lookup, a remote length query, and
 * fetching an inclusive byte range into a buffer; each reports through a Result that is successful
 * when errCode equals ERR_SUCCESS.
 */
package com.galnotra.sdk.base.downloader;

import android.os.Bundle;

import java.net.URL;

interface HttpDownloader extends ContextLifeCycle {
    class Result {
        int errCode;
        String errMsg;
        Bundle params = new Bundle();

        Result() {}

        boolean isSuccess() {
            return this.errCode == DownloadConstants.ERR_SUCCESS;
        }
    }   // HttpDownloader.Result

    Result getAvailableCdn(String hostOrPrefix, int netType);
    Result getRemoteFileLength(URL url, int maxTryCount, DownloadTask.Config config);
    Result downloadRemoteToBuffer(URL url, long start, long end, byte[] buf, DownloadTask.Config config);
}   // HttpDownloader
