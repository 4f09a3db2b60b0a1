package com.galnotra.sdk.base.strategy.pay.google.util;

/** An in-app billing operation that failed, with its result. */
public class IabException extends Exception {

    private final IabResult mResult;

    public IabException(int response, String message) {
        super(message);
        // The result holds the same code and message as the exception, so callers can read either
        // one from getResult.
        mResult = new IabResult(response, message);
    }

    public IabResult getResult() {
        return mResult;
    }
}
