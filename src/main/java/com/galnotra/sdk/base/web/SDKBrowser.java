/*
 * Drives an in-app browser screen built from a container layout that holds a header, a
 * swipe-to-refresh wrapper, a scroll view, a BrowserView, a progress bar and an error panel. The
 * constructor caches those views and sets localized texts. It then wires a fling detector that
 * slides the header out or back in, and sets up pull-to-refresh and retry, both of which reload
 * the page. Finally it calls initBrowser, whose clients update the progress bar, the error panel
 * and the title. mCurrentUrl, mHasError and the two animation flags are shared by these callbacks,
 * and refresh and retry only reload once a URL has been recorded.
 */
package com.galnotra.sdk.base.web;

import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.CommonWidgetUtils;

public class SDKBrowser {


	
	/** constants **/
	private static final String	TAG = "SDKBrowser";
	
	/** members **/
	private boolean									bHideAnimating = false;
	/**
	 * These flags are set when a header animation starts and cleared when either animation ends.
	 * They stop a second animation in the same direction from being queued, and let a reverse
	 * animation interrupt one that is running.
	 */
	private boolean									bShowAnimating = false;
	private boolean									mHasError;
	/**
	 * This holds the last URL passed to loadUrl or the last http(s) page that started loading. It
	 * stays null until then, and refresh and retry check it for that reason.
	 */
	private String									mCurrentUrl;
	private String									mCustomTitle;
	private TextView								mTvErrorMsg;
	private Button									mBtnRetry;
	private TextView								mTvTitle;
	private ScrollView								mLayoutScroll;
	private BrowserView								mViewBrowserView;
	private ProgressBar								mViewLoadingProgress;
	private View									mLayoutError;
	private View									mLayoutHeader;
	private GestureDetector							mWebviewScrollDetector;
	private SwipeRefreshLayout						mLayoutSwipeToRefresh;

	public SDKBrowser(View browserContainerView) {
		/*****************************************************************
		 * Find and cached frequently used views.
		 ****************************************************************/
		mLayoutHeader				= browserContainerView.findViewById(R.id.layout_header);
		mLayoutSwipeToRefresh		= (SwipeRefreshLayout) browserContainerView.findViewById(R.id.layout_swipe_to_refresh);
		mLayoutError				= browserContainerView.findViewById(R.id.layout_error);
		mTvErrorMsg 				= (TextView) mLayoutError.findViewById(R.id.tv_error_msg);
		mBtnRetry 					= (Button) mLayoutError.findViewById(R.id.btn_retry);
		mTvTitle 					= (TextView) browserContainerView.findViewById(R.id.tv_title);
		mLayoutScroll 				= (ScrollView) browserContainerView.findViewById(R.id.layout_scroll);
		mViewBrowserView 			= (BrowserView) browserContainerView.findViewById(R.id.view_browser_view);
		mViewLoadingProgress 		= (ProgressBar) browserContainerView.findViewById(R.id.view_loading_progress);

		
		// 100 matches the 0–100 scale that onProgressChanged reports.
		mViewLoadingProgress.setMax(100);
		int browserTitleHeight = browserContainerView.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);
		// The refresh spinner starts just below the header and travels 24dp further. For example,
		// with a 48px header at density 2, it moves from 48px to 96px.
		mLayoutSwipeToRefresh.setProgressViewOffset(true, browserTitleHeight, browserTitleHeight + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24.0f, browserContainerView.getResources().getDisplayMetrics()));
		
		// The loading text stays until a page title or a custom title replaces it. Both an abroad
		// key and a domestic key are passed along with SDKRuntime's isForeign flag.
		mTvTitle.setText(
				CommonWidgetUtils.getLocalStringResource(
						SDKRuntime.getInstance().getApplicationContext(), 
						SDKRuntime.getInstance().isForeign(), 
						"lilith_sdk_abroad_connecting", 
						"lilith_sdk_domestic_loading"));
		
		mTvErrorMsg.setText(
				CommonWidgetUtils.getLocalStringResource(
						SDKRuntime.getInstance().getApplicationContext(), 
						SDKRuntime.getInstance().isForeign(), 
						"lilith_sdk_abroad_err_connection", 
						"lilith_sdk_domestic_err_connection"));
		mBtnRetry.setText(
				CommonWidgetUtils.getLocalStringResource(
						SDKRuntime.getInstance().getApplicationContext(), 
						SDKRuntime.getInstance().isForeign(), 
						"lilith_sdk_abroad_retry", 
						"lilith_sdk_domestic_retry"));

		/*****************************************************************
		 * Initialize gesture recognizer to recognize swipe event in webview.
		 ****************************************************************/
		mWebviewScrollDetector = new GestureDetector(mViewBrowserView.getContext(), new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {return false;}
			@Override
			public void onShowPress(MotionEvent e) {}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {return false;}
			@Override
			public void onLongPress(MotionEvent e) {}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A positive vertical velocity is a downward finger fling, which moves back toward
				// the top, so the header is shown. An upward fling hides it. Returning false
				// leaves the gesture unconsumed.
				if (velocityY > 0) {
					startTitleBarAnimation(false);
				} else if (velocityY < 0) {
					startTitleBarAnimation(true);
				}
				return false;
			}
			
			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});

		/*****************************************************************
		 * Create touch listeners for web view.
		 ****************************************************************/
		mLayoutScroll.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		mLayoutScroll.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
				mWebviewScrollDetector.onTouchEvent(event);
	            // Returning false lets the scroll view keep scrolling normally. The detector only
	            // watches the events.
	            return false;
	        }
	    });
		
		/*****************************************************************
		 * Create SwipeRefreshLayout pull listener
		 ****************************************************************/
		mLayoutSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {  
		    @Override  
		    public void onRefresh() {
		    	if (mCurrentUrl == null) {
		    		// Without a URL nothing reloads, so onPageFinished would never stop the
		    		// spinner. It is stopped here instead.
		    		mLayoutSwipeToRefresh.setRefreshing(false);
		    	} else {
		    		mViewBrowserView.reload();
		    	}
		    }
		}); 

		/*****************************************************************
		 * Create reload error view touch listener,
		 ****************************************************************/
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no URL there is nothing to retry, so the error panel stays visible.
				if (mCurrentUrl == null)
					setErrorViewVisibility(View.VISIBLE);
				else {
					setErrorViewVisibility(View.GONE);
					mViewBrowserView.reload();
				}
			}
		});
		
		/*****************************************************************
		 * Create browser.
		 ****************************************************************/
		initBrowser();
	}
	
	/**
	 * A hide only runs once the scroll view has moved past the header height, so the header stays
	 * near the top of the page. For example, with a 48px header, a scrollY of 30 returns early.
	 * Fill-after keeps the translated position until the visibility change takes effect. Hide sets
	 * GONE at its end, while show sets VISIBLE at its start so the header is drawn while it slides
	 * in.
	 */
	private void startTitleBarAnimation(boolean bHideTitle) {
		int browserTitleHeight = mLayoutHeader.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_common_browser_title_height);
		if (bHideTitle) {
			if (mLayoutScroll.getScrollY() <= browserTitleHeight) {
				return;
			}
			// A hide is allowed while the header is visible or a show is still running, but not
			// while a hide is already in progress.
			if ((mLayoutHeader.getVisibility() == View.VISIBLE || bShowAnimating) && !bHideAnimating) {
				TranslateAnimation hideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -browserTitleHeight);
				hideAnimation.setFillBefore(true);
				hideAnimation.setFillEnabled(true);
				hideAnimation.setFillAfter(true);
				hideAnimation.setDuration(400L);
				hideAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						bHideAnimating = true;
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mLayoutHeader.setVisibility(View.GONE);
						
						bShowAnimating = false;
						bHideAnimating = false;
					}
				});
				mLayoutHeader.startAnimation(hideAnimation);
			}
		} else {
			// A show is allowed while the header is gone or being hidden, but not while a show is
			// already in progress.
			if ((mLayoutHeader.getVisibility() == View.GONE || bHideAnimating) && !bShowAnimating) {
				TranslateAnimation showAnimation = new TranslateAnimation(0.0f, 0.0f, -browserTitleHeight, 0.0f);
				showAnimation.setFillBefore(true);
				showAnimation.setFillEnabled(true);
				showAnimation.setFillAfter(true);
				showAnimation.setDuration(400L);
				showAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						bShowAnimating = true;
						mLayoutHeader.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						bShowAnimating = false;
						bHideAnimating = false;
					}
				});
				mLayoutHeader.startAnimation(showAnimation);
			}
		}
	}
	
	/**
	 * A null title is ignored, and this object is returned for chaining. Once stored, the custom
	 * title stops page titles from replacing the header text, except while an error is showing.
	 */
	public SDKBrowser setCustomTitle(String customTitle) {
		if (customTitle != null) {
			mTvTitle.setText(customTitle);
			mCustomTitle = customTitle;
		}
		return this;
	}
	
	public void loadUrl(String url) {
		if (url == null)
			return ;

		// The URL is recorded before loading so that refresh and retry can act even if the page
		// never reaches onPageStarted.
		mCurrentUrl = url;
		mViewBrowserView.loadUrl(url);
	}

	public void initBrowser() {
		/*****************************************************************
		 * Configure browser.
		 ****************************************************************/
		mViewBrowserView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only URLs beginning with "http" (which also covers https) are recorded. Other
				// schemes leave mCurrentUrl unchanged.
				if (url.startsWith("http")) {
					mCurrentUrl = url;
				}
				
				mViewLoadingProgress.setProgress(0);
				mViewLoadingProgress.setVisibility(View.VISIBLE);
				mHasError = false;
				
				// Any half-finished header animation is abandoned and its flags cleared. A hidden
				// header is then slid back in, so each page starts with the header showing.
				bHideAnimating = false;
				bShowAnimating = false;
				if (mLayoutHeader.getVisibility() == View.GONE) {
					mLayoutHeader.clearAnimation();
					startTitleBarAnimation(false);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				mViewLoadingProgress.setVisibility(View.INVISIBLE);
				mLayoutSwipeToRefresh.setRefreshing(false);
				// onPageFinished also fires after onReceivedError, so the error panel is hidden
				// only when this load had no error.
				if (!mHasError) {
					setErrorViewVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				mViewLoadingProgress.setVisibility(View.INVISIBLE);
				mLayoutSwipeToRefresh.setRefreshing(false);
				mHasError = true;
				setErrorViewVisibility(View.VISIBLE);
			}
		});
		
		mViewBrowserView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mViewLoadingProgress.setProgress(newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title replaces the header text only when no custom title is set or an
				// error occurred. During an error it also becomes the error message.
				if (mHasError || mCustomTitle == null) {
					mTvTitle.setText(title);
				}
				if (mHasError) {
					mTvErrorMsg.setText(title);
				}
			}
		});
	}

	private void setErrorViewVisibility(int visibility) {
		mLayoutError.setVisibility(visibility);
	}
	
	/**
	 * In case when system back key pressed, go back in history and return true;
	 * return false when there is no back history.
	 */
	public boolean handleBackPressed() {
		boolean retVal = false;
		if (mViewBrowserView.canGoBack()) {
			mViewBrowserView.goBack();
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Only the web view is released. The other cached views and listeners are left as they are.
	 */
	public void destroy() {
		mViewBrowserView.destroy();
    }

	/**
	 * Get loaded url.
	 */
	public String getUrl() {
		// Returns null until a URL has been loaded or an http(s) page has started.
		return mCurrentUrl;
	}
	
	/**
	 * Get the title of browser
	 */
	public String getTitle() {
		// Returns only the custom title set through setCustomTitle, or null. It never returns the
		// page's own title.
		return mCustomTitle;
	}
}
