package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.HashSet;
import java.util.Set;

public class DrawableEditText extends EditText {

	public static final int DRAWABLE_LEFT = 0;
	public static final int DRAWABLE_TOP = 1;
	public static final int DRAWABLE_RIGHT = 2;
	public static final int DRAWABLE_BOTTOM = 3;

	private DrawableClickListener mListener;
	/**
	 * Holds the directions whose drawables react to clicks; none are enabled until
	 * setDirectionEnable is called.
	 */
	private final Set<Integer> mDirSet;

	public interface DrawableClickListener {

		/**
		 * Called when a drawable has been clicked.
		 * @param v
		 * The view the DrawablesEditText.
		 * @param direction
		 * The direction enums define the four orthogonal directions. They can be used to specify how drawables are attached to a view.
		 * See {@link DrawableEditText#DRAWABLE_LEFT} {@link DrawableEditText#DRAWABLE_TOP} {@link DrawableEditText#DRAWABLE_RIGHT} {@link DrawableEditText#DRAWABLE_BOTTOM}
		 * @param drawable
		 * The image displayed by the view.
		 * @return
		 * The value returned from the touch event.
		 */
		boolean onDrawableClick(View v, int direction, Drawable drawable);
	}

	public DrawableEditText(Context context) {
		super(context);
		mDirSet = new HashSet<Integer>();
	}

	public DrawableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDirSet = new HashSet<Integer>();
	}

	public DrawableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDirSet = new HashSet<Integer>();
	}

	/**
	 * Register a callback to be invoked when a drawable of EditText has been touch.
	 * Apps can use this method to decide drawable had been click or not.
	 * 
	 * @param listener
	 * The callback that will run
	 */
	public void setDrawableClickListener(DrawableClickListener listener) {
		mListener = listener;
	}

	/**
	 * Enabled the direction of drawable to can be touched
	 * @param direction
	 * Apps can define the enabled drawable's direction.
	 * See {@link DrawableEditText#DRAWABLE_LEFT} {@link DrawableEditText#DRAWABLE_TOP} {@link DrawableEditText#DRAWABLE_RIGHT} {@link DrawableEditText#DRAWABLE_BOTTOM}
	 */
	public void setDirectionEnable(int... direction) {
		// Adding the same direction twice has no extra effect because the set ignores duplicates.
		if(direction != null){
			for(int dir : direction){
				mDirSet.add(dir);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the event goes straight to EditText, so text touches behave normally.
		boolean result = true;

		if (mListener == null || event == null) {
			result = super.onTouchEvent(event);
			return result;
		}

		final int action = event.getAction();
		final float eventX = event.getX();
		final float eventY = event.getY();

		// A DOWN on an enabled drawable is consumed, so the UP comes back here and the cursor and
		// focus do not react.
		if (action == MotionEvent.ACTION_DOWN) {
			// Indices follow getCompoundDrawables order: left, top, right, bottom, which matches
			// the DRAWABLE_ constants.
			for (int i = DRAWABLE_LEFT; i <= DRAWABLE_BOTTOM; i++) {
				final Drawable drawable = getCompoundDrawables()[i];
				if (isClickInArea(eventX, eventY, i, drawable)) {
					return result;
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			for (int i = DRAWABLE_LEFT; i <= DRAWABLE_BOTTOM; i++) {
				final Drawable drawable = getCompoundDrawables()[i];
				if (isClickInArea(eventX, eventY, i, drawable)) {
					// The listener's return value becomes the touch result, and EditText does not
					// see this UP.
					return mListener.onDrawableClick(DrawableEditText.this, i, getCompoundDrawables()[i]);
				}
			}
		}
		result = super.onTouchEvent(event);
		return result;
	}

	/**
	 * Coordinates are view-local. The hit area covers the padding, the drawable and the compound
	 * padding on that side. For example, left padding 10, a 24 px drawable and padding 8 make x
	 * from 0 to 42 count as the left drawable.
	 */
	private boolean isClickInArea(float touchX, float touchY, int direction, Drawable drawable) {
		boolean isClicked = false;
		// A null drawable or a direction not enabled is never a click.
		if (drawable != null && mDirSet.contains(direction)) {
			switch (direction) {
				case DRAWABLE_LEFT: {
					if (touchX >= 0 && touchX <= getPaddingLeft() + drawable.getIntrinsicWidth() + getCompoundDrawablePadding()
						&& touchY >= 0 && touchY <= getMeasuredHeight()) {
						isClicked = true;
					}
				}
				break;
				case DRAWABLE_RIGHT: {
					if (touchX >= getMeasuredWidth() - getPaddingRight() - drawable.getIntrinsicWidth() - getCompoundDrawablePadding()
						&& touchX <= getMeasuredWidth()
						&& touchY >= 0 && touchY <= getMeasuredHeight()) {
						isClicked = true;
					}
				}
				break;
				case DRAWABLE_TOP: {
					if (touchX >= 0 && touchX <= getMeasuredWidth()
						&& touchY >= 0 && touchY <= getPaddingTop() + drawable.getIntrinsicHeight() + getCompoundDrawablePadding()) {
						isClicked = true;
					}
				}
				break;
				case DRAWABLE_BOTTOM: {
					if (touchX >= 0 && touchX <= getMeasuredWidth()
						&& touchY >= getMeasuredHeight() - getPaddingBottom() - drawable.getIntrinsicHeight() - getCompoundDrawablePadding()
						&& touchY <= getMeasuredHeight()) {
						isClicked = true;
					}
				}
				break;
			}
		}

		return isClicked;
	}
}
