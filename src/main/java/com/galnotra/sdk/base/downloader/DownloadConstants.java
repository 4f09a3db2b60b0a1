/*
 * Error codes shared by the downloader: zero means success, negative and small positive values are
 * local failures, and the 1000 range holds server-reported errors.
 */
package com.galnotra.sdk.base.downloader;

public interface DownloadConstants {
    /**
     * Downloader 固定通用错误码
     */
    int ERR_SUCCESS             = 0;
    int ERR_UNKNOWN             = -1;
    int ERR_NETWORK             = -2;
    int ERR_PARAM               = 3;
    int ERR_IO                  = 20;
    int ERR_FILE_MD5_MISMATCH   = 21;
    int ERR_NETWORK_IS_MOBILE   = 22;
    int ERR_NO_NEED_TO_DOWNLOAD = 23;


    /**
     * 服务器返回错误码
     */
    int ERR_SERVER_COMMON           = 1000;
    int ERR_SERVER_PARAMS           = 1001;
    int ERR_SERVER_FILES_NOT_FOUND  = 1002;
    int ERR_SERVER_OVER_RETRY       = 1003;

}
