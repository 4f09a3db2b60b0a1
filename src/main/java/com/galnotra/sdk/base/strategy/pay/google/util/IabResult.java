package com.galnotra.sdk.base.strategy.pay.google.util;

/**
 * The outcome of an in-app billing operation: Google Play's response code (0 is success) or one
 * of IabHelper's own codes (below -1000), with a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only 0 counts as success. Every other Play code and all the helper's negative codes are
     * failures.
     */
    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + mResponse + " " + mMessage;
    }
}
