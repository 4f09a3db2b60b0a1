package com.galnotra.sdk.common.constant;

/**
 * state and error codes of remote requests
 */
public interface RemoteConstants {
    /**
     * these constants only used for platform communication, such as
     * C -> S
     * S -> C
     */
    // sure success
    int ERR_SUCCESS = 0;
    // unknown error or customized error
    int ERR_UNKNOWN = -1;
    // network error, request failed
    int ERR_NETWORK = -2;
    // server frequency limit, avoid too many requests
    int ERR_FREQUENCY = 2;
    // invalid params
    int ERR_PARAM = 3;
    // incorrect login type for combined login
    int ERR_INCORRECT_LOGIN_TYPE = 5;
    // user not logged in
    int ERR_USER_NOT_LOGGED_IN = 4;

    // service permission error(such as autn invalid)
    int ERR_AUTH_INVALID = 40;

    // file io exception
    int ERR_IO = 20;

    // if the download task find that the downloaded file's md5 mismatches the referenced md5
    int ERR_FILE_MD5_MISMATCH = 21;

    // the network is a mobile network
    int ERR_NETWORK_IS_MOBILE = 22;


    /**
     * Download outcome in the 20 range next to ERR_IO and the MD5 check.
     */
    int ERR_NO_NEED_TO_DOWNLOAD = 23;

    // user cancel for some reason(include dialog cancel & 3rd party login ap cancel)
    int ERR_USER_CANCELED = 6;

    // had no associated id when search type binding
    int ERR_NO_ASSOCIATED_ID = 122;


    /**
     * Base for server-side codes; the three below are 1001, 1002 and 1003.
     */
    final static int ERR_SERVER_COMMON = 1000;

    final static int ERR_SERVER_PARAMS = ERR_SERVER_COMMON + 1;
    final static int ERR_SERVER_FILES_NOT_FOUND = ERR_SERVER_COMMON + 2;
    final static int ERR_SERVER_OVER_RETRY = ERR_SERVER_COMMON + 3;
    //user undefined
    final static int ERR_SERVER_UNDEFINED = 100;
    /**
     * don't change the json name
     */
    final String ATTR_ERR_CODE = "errCode";
    /**
     * JSON key paired with ATTR_ERR_CODE; it must keep this exact spelling for the same reason.
     */
    final String ATTR_ERR_MSG = "errMsg";

}
