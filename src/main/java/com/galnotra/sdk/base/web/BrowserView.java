/*
 * A WebView subclass that applies a fixed set of settings and installs its own internal view and
 * chrome clients as soon as it is constructed. All three constructors go through initConfig, so
 * every instance starts with the same configuration. Clients that callers pass in later are handed
 * to those internal clients, so the internal ones are never replaced. Touch handling tracks
 * down/up pairs so that an up event is passed on only after this view has seen the matching down.
 */
package com.galnotra.sdk.base.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

public class BrowserView extends WebView {

	private boolean 					mHasTouchDown = false;
	private CustomWebViewClient 		mCustomWebViewClient;
	private CustomWebChromeClient		mCustomWebChromeClient;

	public BrowserView(Context context) {
		super(context);
		initConfig();
	}

	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initConfig();
	}

	public BrowserView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initConfig();
	}

	/**
	 * The header is placed at x=0, y=0 with full width and the given pixel height, on top of the
	 * page content. A null view is ignored.
	 */
	public void addHeaderView(View headerView, int viewHeight) {
		if (headerView != null) {
			addView(headerView, new AbsoluteLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, viewHeight, 0, 0));
		}
	}

	private void initConfig() {
		WebSettings settings = getSettings();
		settings.setDatabaseEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setAppCachePath(getContext().getFilesDir()
				+ "/webcache");
		settings.setAppCacheEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setLightTouchEnabled(false);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(getContext().getFilesDir()
				+ "/localstorage");
		settings.setSavePassword(false);
		// API 11 to 17 have this built-in bridge; from 18 on the system no longer adds it.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				&& (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1))
			removeJavascriptInterface("searchBoxJavaBridge_");
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mCustomWebViewClient = new CustomWebViewClient();
		// super is called directly because this class overrides the setter. Calling the override
		// here would forward to mCustomWebViewClient, which is still being set up.
		super.setWebViewClient(mCustomWebViewClient);
		mCustomWebChromeClient = new CustomWebChromeClient();
		super.setWebChromeClient(mCustomWebChromeClient);
	}

	@Override
	public void setWebViewClient(WebViewClient webViewClient) {
		// The caller's client goes to the internal client through setProxy rather than replacing
		// it, so the client installed in initConfig stays attached.
		mCustomWebViewClient.setProxy(webViewClient);
	}

	@Override
	public void setWebChromeClient(WebChromeClient webChromeClient) {
		mCustomWebChromeClient.setWebChromeClientProxy(webChromeClient);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean retVal = false;
		int action = event.getAction();
		// Masking removes the pointer-index bits, so multi-touch variants compare equal to the
		// plain down and up codes.
		action = action & MotionEvent.ACTION_MASK;
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        switch (action) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_UP:
	            if (!hasFocus()) {
	                requestFocus();
	            }
	            break;
	        }
    	}
		
		if (action == MotionEvent.ACTION_DOWN) {
			mHasTouchDown = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// An up with no down seen first is dropped and reports false without reaching WebView.
			// This happens, for example, when the down went to another view before this one
			// started receiving the gesture.
			if (!mHasTouchDown) {
				return retVal;
			}
			mHasTouchDown = false;
		}
		
    	retVal = super.onTouchEvent(event);
		return retVal;
	}

}
