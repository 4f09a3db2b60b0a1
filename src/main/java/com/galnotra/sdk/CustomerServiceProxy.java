/*
 * Base for customer-service implementations. It stores the SDK caller passed to setCaller, which
 * subclasses read through getCaller (null until set), and leaves the onCreate and onDestroy hooks
 * to subclasses.
 */
package com.galnotra.sdk;

import android.content.Context;

public abstract class CustomerServiceProxy implements AbstractLilithSDK.Proxy, CustomerServiceInterface {

    private AbstractLilithSDK mCaller;

    @Override
    public void setCaller(AbstractLilithSDK caller) {
        mCaller = caller;
    }

    protected AbstractLilithSDK getCaller() {
        return mCaller;
    }

    protected abstract void onCreate(Context ctx);

    protected abstract void onDestroy();

}
