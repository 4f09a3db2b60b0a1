package com.galnotra.sdk.base.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The WebChromeClient that BrowserView keeps; it hands the callbacks on to the one the caller
 * sets.
 */
class CustomWebChromeClient extends WebChromeClient {

    /**
     * This is null until set. The callbacks then do nothing, and only these two callbacks reach
     * the proxy.
     */
    private WebChromeClient mProxy;

    void setWebChromeClientProxy(WebChromeClient proxy) {
        mProxy = proxy;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mProxy != null) {
            mProxy.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mProxy != null) {
            mProxy.onReceivedTitle(view, title);
        }
    }
}
