package com.galnotra.sdk.base.web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient that BrowserView keeps; it hands the callbacks on to the one the caller sets.
 */
class CustomWebViewClient extends WebViewClient {

    /**
     * This is null until set. Only these four callbacks reach the proxy; the others keep
     * WebViewClient's defaults.
     */
    private WebViewClient mProxy;

    void setProxy(WebViewClient proxy) {
        mProxy = proxy;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Without a proxy, WebViewClient's default decides, which lets the WebView load the url
        // itself.
        return mProxy != null ? mProxy.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mProxy != null) {
            mProxy.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mProxy != null) {
            mProxy.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mProxy != null) {
            mProxy.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
