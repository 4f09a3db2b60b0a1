/*
 * Dialog-style base activity that wraps a subclass's content in a fixed frame with a title bar, a
 * left button and a right button. Once super.onCreate has installed that frame, the overridden
 * setContentView methods put the subclass's view into the content frame instead of replacing the
 * window content, so subclasses call setContentView as usual. The left button and the system back
 * key both go to onBackEvent, and the right button goes to onRightBtnClick; subclasses override
 * both. The root view's scale is read on create and on every configuration change, and is exposed
 * to subclasses.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.base.BaseDialogActivity;

/**
 * 带通用title的Activity.
 */
public class CommonTitleActivity extends BaseDialogActivity {

    private FrameLayout mRootView;

    private FrameLayout mTitleView;

    private FrameLayout mContentView;

    private View mLeftBtn;

    private View mRightBtn;

    private float mScaleX = 1.0f;

    private float mScaleY = 1.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The superclass version is called on purpose: the local overrides would try to add into
        // mContentView, which is still null at this point.
        super.setContentView(R.layout.lilith_sdk_abroad_dialog_activity_common_title);

        // find views
        mRootView = (FrameLayout) findViewById(R.id.root);
        mTitleView = (FrameLayout) findViewById(R.id.title);
        mContentView = (FrameLayout) findViewById(R.id.content);

        mLeftBtn = findViewById(R.id.btn_left);
        mRightBtn = findViewById(R.id.btn_right);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackEvent();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onRightBtnClick();
            }
        });

        // Read once the frame exists; until then both scales stay at 1.0.
        getScale();

        // hide right btn by default
        setRightBtnVisibility(View.GONE);
        setBackgroundColor(getResources().getColor(R.color.lilith_sdk_common_background));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScale();
    }

    private void getScale() {
        // View.getScaleX and getScaleY need API 11, so older devices keep the 1.0 defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mRootView != null) {
                mScaleX = mRootView.getScaleX();
                mScaleY = mRootView.getScaleY();
            }
        }
    }

    protected float getScaleX() {
        return mScaleX;
    }

    protected float getScaleY() {
        return mScaleY;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's layout_ attributes; addView then
        // gives the view FrameLayout's default match-parent params.
        setContentView(getLayoutInflater().inflate(layoutResID, null), true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, true);
    }

    @Override
    public final void onBackPressed() {
        onBackEvent();
    }

    protected void onBackEvent() {
        super.onBackPressed();
    }

    /**
     * Both public overloads pass true, so the title bar is always shown. A null view keeps the
     * current content and only sets the title's visibility.
     */
    private void setContentView(View view, boolean showTitle) {
        if (showTitle) {
            mTitleView.setVisibility(View.VISIBLE);
        } else {
            mTitleView.setVisibility(View.GONE);
        }

        if (view != null) {
            mContentView.removeAllViews();
            mContentView.addView(view);
        }
    }

    protected void setBackgroundDrawable(Drawable drawable) {
        mRootView.setBackgroundDrawable(drawable);
    }

    protected void setBackgroundColor(int color) {
        mRootView.setBackgroundColor(color);
    }

    protected void setBackgroundResourceId(int id) {
        mRootView.setBackgroundResource(id);
    }

    protected void setTitleBackgroundDrawable(Drawable drawable) {
        mTitleView.setBackgroundDrawable(drawable);
    }

    protected void setTitleBackgroundColor(int color) {
        mTitleView.setBackgroundColor(color);
    }

    protected void setTitleBackgroundResourceId(int id) {
        mTitleView.setBackgroundResource(id);
    }

    protected void onRightBtnClick() {
        // do nothing. you should override this method to deal with the onClick event
    }

    protected void setLeftBtnVisibility(int visibility) {
        mLeftBtn.setVisibility(visibility);
    }

    protected void setRightBtnVisibility(int visibility) {
        mRightBtn.setVisibility(visibility);
    }

    protected void setContentViewMargin(Rect margin) {
        if (margin != null) {
            FrameLayout.LayoutParams lp =
                    (FrameLayout.LayoutParams) mContentView.getLayoutParams();
            // A content frame without params gets match-parent params before the margins are
            // applied.
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }

            lp.leftMargin = margin.left;
            lp.topMargin = margin.top;
            lp.rightMargin = margin.right;
            lp.bottomMargin = margin.bottom;

            mContentView.setLayoutParams(lp);
        }
    }
}
