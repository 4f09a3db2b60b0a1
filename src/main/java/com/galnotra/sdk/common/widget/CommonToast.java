package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * 通用Toast
 *
 */
public class CommonToast {
	public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
	public static final int LENGTH_LONG = Toast.LENGTH_LONG;

	private int mDuration;
	private CharSequence mText;
	private View mContent;
	private Context mContext;

	/**
	 * Exactly one of mText and mContent is set; createToast prefers mContent.
	 */
	private CommonToast(Context context, CharSequence text, int duration) {
		mContext = context;
		mText = text;
		mContent = null;
		mDuration = duration;
	}

	private CommonToast(Context context, View content, int duration) {
		mContext = context;
		mText = null;
		mContent = content;
		mDuration = duration;
	}

	/**
	 * show at the top, stretched horizontally, with the given vertical offset
	 *
	 * @param offset
	 */
	public void show(int offset) {
		Toast toast = createToast(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offset);
		if (toast != null) {
			toast.show();
		}
	}

	public void showAtCenter() {
		Toast toast = createToast(Gravity.CENTER, 0, 0);
		if (toast != null) {
			toast.show();
		}
	}

	/**
	 * create common toast from context and string text
	 *
	 * @param context
	 * @param text
	 * @param duration
	 * @return
	 */
	public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
		return new CommonToast(context, text, duration);
	}

	/**
	 * create common toast from context and res id
	 *
	 * @param context
	 * @param resId    res id of toast text
	 * @param duration
	 * @return
	 * @throws Resources.NotFoundException
	 */
	public static CommonToast makeCommonText(Context context, @StringRes int resId, int duration)
			throws Resources.NotFoundException {
		// Throws Resources.NotFoundException for an unknown id, and a null context throws here
		// too, unlike createToast.
		return makeCommonText(context, context.getResources().getText(resId), duration);
	}


	/**
	 * create toast from context, view and duration
	 *
	 * @param context
	 * @param content
	 * @param duration
	 * @return
	 */
	public static CommonToast makeView(Context context, View content, int duration) {
		return new CommonToast(context, content, duration);
	}

	/**
	 * Returns null when the context is null, or when both view and text are null; callers skip
	 * show() then.
	 */
	private Toast createToast(int gravity, int xOffset, int yOffset) {
		Toast toast = null;
		if (mContext == null)
			return null;

		if (mContent != null) {//for content
			// A custom view needs the Toast constructor; makeText only builds its default text
			// layout.
			toast = new Toast(mContext);
			toast.setView(mContent);
			toast.setDuration(mDuration);

		} else if (mText != null) {//for text
			toast = Toast.makeText(mContext, mText, mDuration);
		}

		if (toast != null) {
			toast.setGravity(gravity, xOffset, yOffset);
		}
		return toast;
	}

}
