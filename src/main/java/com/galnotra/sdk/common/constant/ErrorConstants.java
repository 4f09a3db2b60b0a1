package com.galnotra.sdk.common.constant;

/**
 * Error codes reported to callers. Codes 0, -1, -2 and 122 are taken from RemoteConstants, so both
 * sets stay equal for those cases; negative codes are raised on the client and positive codes come
 * back from the platform server.
 */
public interface ErrorConstants {
    // success
    int ERR_SUCCESS = RemoteConstants.ERR_SUCCESS;
    // unknown error
    int ERR_UNKNOWN = RemoteConstants.ERR_UNKNOWN;
    // network error or server request() failed
    int ERR_NETWORK = RemoteConstants.ERR_NETWORK;
    // user or service have no permission
    int ERR_PERMISSION = -4;
    // invalid state
    int ERR_LOGIN_STATE_INVALID = -3;
    // invalid param(such as the authorization token is null && the account is null too)
    int ERR_PARAM_NOT_VALID = -5;

    // login with platform server returns inner error
    int ERR_SERVER_UNKNOWN = 1;
    /**
     * Server-side codes in the 100 range are echoed as sent, so their values must match what the
     * platform server returns.
     */
    int ERR_SERVER_UNDEFINED = 100;
    int ERR_SERVER_RECORD_NOT_FOUND = 101;
    int ERR_SERVER_USER_NOT_REGISTERED = 102;
    int ERR_SERVER_USER_REGISTERED = 103;
    int ERR_SERVER_VERIFICATION = 113;
    int ERR_SERVER_UIN_HAS_BOUND = 114;
    int ERR_SERVER_CODE_VERIFICATION = 116;
    int ERR_SERVER_ACTI_CODE_INCORRECT = 150;
    /**
     * Out of numeric order with its neighbours; the value, not the position, identifies the error.
     */
    int ERR_SERVER_TOKEN_ILLEGAL = 107;
    //has no associated id
    int ERR_SERVER_NO_ASSOCIATED_ID = RemoteConstants.ERR_NO_ASSOCIATED_ID;


    // third party login issue
    //user cancel by his fault while user calling 3rd paty login api
    int ERR_LOGIN_THIRD_PARTY_USER_CANCELED = -20;
    //user denied in the login authorization UI of 3rd party apps
    int ERR_LOGIN_THIRD_PARTY_USER_AUTH_DENIED = -21;
    //3rd party apps not installed or not supported
    int ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -22;
    //3rd party apps login failed, need reauth
    int ERR_LOGIN_THIRD_PARTY_REAUTH_REQUIRED = -23;
    //3rd party apps misconfig
    int ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG = -24;

    /**
     * for payment error code
     */
    int ERR_PAY_THIRD_PARTY_USER_CANCELED  = -40;
    /**
     * Payment codes live in the -40 range and login codes in the -20 range, so a caller can tell
     * the two apart by value alone.
     */
    int ERR_PAY_THIRD_PARTY_FAILED = -41;
    int ERR_PAY_THIRD_PARTY_PROCESSING = -42;
    int ERR_PAY_THIRD_PARTY_ITEM_OWNED = -43;
    int ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE = -44;
    int ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED = -45;
}
