/*
 * Divider layout that keeps the first view added through addView(View) as its own child and routes
 * every later one into a single nested DividerLinearLayout of the opposite orientation. The nested
 * layout is created lazily on the second add. Only the one-argument addView is overridden, so
 * other addView forms bypass this routing.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galnotra.sdk.common.widget.DividerLinearLayout;

/**
 * 含分割线的线性布局，第一个子视图之后的子视图放入方向相反的子布局中。
 */
public class CustomDividerLinearLayout extends DividerLinearLayout {
    private static final int ROW_ONE = 1;

    private DividerLinearLayout mChildLayout;

    public CustomDividerLinearLayout(Context context) {
        super(context);
    }

    public CustomDividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        int childCount = getChildCount();

        if (childCount < ROW_ONE) {
            super.addView(child);
        } else if (childCount == ROW_ONE && mChildLayout == null) {
            mChildLayout = new DividerLinearLayout(getContext());
            switch (getOrientation()) {
                case LinearLayout.HORIZONTAL: {
                    // A horizontal parent gets a vertical nested layout that keeps only the
                    // parent's divider height, and a vertical parent gets a horizontal one that
                    // keeps only its divider width.
                    mChildLayout.setDivider(0, getDividerHeight());
                    mChildLayout.setOrientation(LinearLayout.VERTICAL);
                    break;
                }
                case LinearLayout.VERTICAL: {
                    mChildLayout.setDivider(getDividerWidth(), 0);
                    mChildLayout.setOrientation(LinearLayout.HORIZONTAL);
                    break;
                }
                default: {
                    break;
                }
            }

            // This two-argument overload is not overridden, so the nested layout is attached
            // directly rather than routed back into this method.
            addView(mChildLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mChildLayout.addView(child);
        } else {
            // From the third add on, the nested layout already exists and receives the view.
            mChildLayout.addView(child);
        }
    }
}
