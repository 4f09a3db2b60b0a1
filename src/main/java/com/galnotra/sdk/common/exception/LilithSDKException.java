/*
 * An unchecked SDK exception: its four constructors pass the message and the cause straight to
 * RuntimeException, so callers need no throws clause.
 */
package com.galnotra.sdk.common.exception;

public class LilithSDKException extends RuntimeException {

    public LilithSDKException() {
    }

    public LilithSDKException(String detailMessage) {
        super(detailMessage);
    }

    public LilithSDKException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LilithSDKException(Throwable throwable) {
        super(throwable);
    }

}
