/*
 * Login button built as a RelativeLayout holding one centered, bold, single-line text label that
 * is cut with an ellipsis at the end. The caller sets the background on the layout itself and the
 * text through setText. Every constructor runs init, which creates the label only for a non-null
 * context; the setters do nothing when no label was created. At layout time the label is shifted
 * right by one tenth of the background's intrinsic width.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.abroad.R;

public class CommonLoginButton extends RelativeLayout {
    private CustomTextView mTextView;

    public CommonLoginButton(Context context) {
        super(context);
        init(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CommonLoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (context != null) {
            mTextView = new CustomTextView(context);
            mTextView.setTextColor(context.getResources()
                    .getColorStateList(R.color.lilith_sdk_abroad_login_btn_text_color));
            // The size is read as whole pixels and applied in COMPLEX_UNIT_PX, so it is not scaled
            // a second time.
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.lilith_sdk_abroad_login_text_size));
            mTextView.setSingleLine();
            mTextView.setEllipsize(TextUtils.TruncateAt.END);
            mTextView.setTypeface(Typeface.DEFAULT_BOLD);
            RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(mTextView, lp);
        }
    }

    public void setText(@StringRes int resId) {
        if (mTextView != null) {
            mTextView.setText(resId);
        }
    }

    public void setText(CharSequence text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the button's
     * resources.
     */
    public void setTextColor(@ColorRes int resId) {
        if (mTextView != null) {
            mTextView.setTextColor(getResources().getColor(resId));
        }
    }

    private class CustomTextView extends TextView {
        public CustomTextView(Context context) {
            super(context);
        }

        @Override
        public void layout(int l, int t, int r, int b) {
            // Both edges move by the same margin, so the width is kept while the label shifts
            // right; for example, a 200px-wide background shifts it by 20px.
            int margin = measureTextMargin();
            super.layout(l + margin, t, r + margin, b);
        }
    }

    private int measureTextMargin() {
        Drawable background = this.getBackground();
        // The int cast truncates, so an intrinsic width of 95 gives 9. A drawable without an
        // intrinsic width reports -1, which gives 0, as does having no background.
        return background != null ? (int) (1.0F * (float) background.getIntrinsicWidth() / 10.0F) : 0;
    }
}
