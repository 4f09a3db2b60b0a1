/*
 * Keeps the pull-to-refresh gesture from taking touches while the content is scrolled away from
 * its top.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * {@link SwipeRefreshLayout} 下拉刷新与列表滑动冲突修复
 */
public class CompatSwipeRefreshLayout extends SwipeRefreshLayout {

	public CompatSwipeRefreshLayout(Context context) {
		super(context);
	}

	public CompatSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the first child is scrolled down, the layout declines to intercept and lets the
		// child scroll back up; at the top, or with no child, the base class decides.
		int childCount = getChildCount();
		if (childCount > 0) {
			View child = getChildAt(0);
			if (child != null && child.getScrollY() > 0) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(event);
	}
}
