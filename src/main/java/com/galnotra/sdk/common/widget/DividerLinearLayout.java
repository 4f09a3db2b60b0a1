package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galnotra.sdk.R;

/**
 * A LinearLayout with a blank gap between its children: the divider width in a horizontal
 * layout, the divider height in a vertical one.
 */
public class DividerLinearLayout extends LinearLayout {

    private int mDividerWidth;
    private int mDividerHeight;

    public DividerLinearLayout(Context context) {
        super(context);
    }

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When an attribute is absent, its gap is 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DividerLinearLayout);
        int width = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_width, 0);
        int height = a.getDimensionPixelSize(R.styleable.DividerLinearLayout_linearlayout_divider_height, 0);
        a.recycle();
        // A divider is always installed, even when both sizes are 0.
        setDivider(width, height);
    }

    public void setDivider(int widthPx, int heightPx) {
        mDividerWidth = widthPx;
        mDividerHeight = heightPx;
        // The drawable is transparent, so only its size counts. LinearLayout uses its width in a
        // horizontal layout and its height in a vertical one.
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        divider.setSize(widthPx, heightPx);
        setDividerDrawable(divider);
        // Middle dividers only, so there is no gap before the first child or after the last. For
        // example, 3 children with 8px gaps take 16px.
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    /**
     * Returns the width given to setDivider.
     */
    @Override
    public int getDividerWidth() {
        return mDividerWidth;
    }

    public int getDividerHeight() {
        return mDividerHeight;
    }
}
