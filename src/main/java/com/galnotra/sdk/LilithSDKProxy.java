/*
 * Base for concrete SDK implementations, which reach the calling AbstractLilithSDK and its remote
 * service through the protected getters.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.service.RemoteService;

/**
 * SDK具体实现的基类，持有调用方的引用
 */
public abstract class LilithSDKProxy extends LilithSDKInterface implements AbstractLilithSDK.Proxy {

    private AbstractLilithSDK mCaller;

    @Override
    public void setCaller(AbstractLilithSDK caller) {

        this.mCaller = caller;
    }

    protected AbstractLilithSDK getCaller() {
        return mCaller;
    }

    protected RemoteService getRemoteService() {
        AbstractLilithSDK caller = getCaller();
        // Gives null, not an exception, until setCaller has stored a caller.
        return caller == null? null: caller.getRemoteService();
    }
}
