/*
 * Builds a centered, cancelable dialog from an inflated layout with a title bar holding a quit
 * icon, a text or custom-view content area and two buttons. The constructors size the content from
 * dimension resources and then bind every view once in init. The public setters change those bound
 * views or stored listeners and return the dialog so calls can be chained. Each of the three click
 * handlers set in init only forwards the click, with its WHICH_ code, to whichever listener is
 * stored at click time. Listeners may therefore be set before or after showing, and no click
 * closes the dialog by itself.
 */
package com.galnotra.sdk.common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseDialog;

/**
 * 通用对话框
 */
public class CommonDialog extends BaseDialog {
	/**
	 * Codes passed as which to OnClickListener: 0 for the title-bar quit icon, 1 and 2 for the
	 * left and right buttons.
	 */
	public static final int WHICH_QUIT = 0;//quit button
	public static final int WHICH_LEFT_BTN = 1;//left button
	public static final int WHICH_RIGHT_BTN = 2;//right button
	public static final int WHICH_CANCEL = 3;

	/**
	 * A single callback type serves all three clickable views, and the which argument tells them
	 * apart, so one listener instance can handle several buttons.
	 */
	public interface OnClickListener {
		/**
		 * onClick for different button
		 *
		 * @param dialog
		 * @param which
		 */
		void onClick(CommonDialog dialog, int which);
	}

	/**
	 * Caller-chosen tag returned by getId; it starts at 0 until setId is called.
	 */
	private int dialogId;

	private View mTitleLayout;
	private TextView mTitleText;
	private ImageView mQuitButton;//quit button in the title bar

	private TextView mContentText;
	private ViewGroup mContentWrapper;

	private Button mLeftBtn;
	private Button mRightBtn;

	private OnClickListener mQuitClickListener;//for quit button
	private OnClickListener mLeftClickListener;
	private OnClickListener mRightClickListener;

	/**
	 * Uses the SDK's default dialog width and height dimensions.
	 */
	public CommonDialog(Context context) {
		this(context, R.dimen.lilith_sdk_common_dialog_width, R.dimen.lilith_sdk_common_dialog_height);
	}

	public CommonDialog(Context context, @DimenRes int widthResId, @DimenRes int heightResId) {
		super(context, R.style.Lilith_SDK_Common_Dialog);
		init(context, widthResId, heightResId);
	}

	/**
	 * With a null context nothing is inflated and no view field is bound.
	 */
	protected void init(Context context,@DimenRes int widthResId, @DimenRes int heightResId) {
		if (context == null) {
			return;
		}

		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// A resource id of 0 or below keeps WRAP_CONTENT for that side. Example: a dimension of
		// 300dp on a screen with density 2 gives a width of 600 pixels.
		if (widthResId > 0) {
			width = context.getResources().getDimensionPixelSize(widthResId);
		}
		if (heightResId > 0) {
			height = context.getResources().getDimensionPixelSize(heightResId);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View contentView = inflater.inflate(R.layout.lilith_sdk_common_dialog, null);
		ViewGroup.LayoutParams params = contentView.getLayoutParams();
		// Inflating with a null root gives no layout params, so this branch normally supplies the
		// resource-derived size; params already on the view would win over it.
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		}

		setContentView(contentView, params);
		// The back key cancels the dialog and fires any cancel listener, but touches outside the
		// dialog do not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);

		mTitleLayout = findViewById(R.id.title_layout);
		mTitleText = (TextView) findViewById(R.id.title);
		mQuitButton = (ImageView) findViewById(R.id.btn_title_right);
		mContentText = (TextView) findViewById(R.id.content);
		mLeftBtn = (Button) findViewById(R.id.btn_left);
		mRightBtn = (Button) findViewById(R.id.btn_right);
		mContentWrapper = (ViewGroup) findViewById(R.id.content_wrapper);

		// The window wraps its content and is centered, so the size chosen above, not the window,
		// decides how large the dialog appears.
		final Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}

		// If no listener is stored, a click does nothing and the dialog stays open, so a listener
		// that should close it must call dismiss itself.
		mQuitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mQuitClickListener != null) {
					mQuitClickListener.onClick(CommonDialog.this, WHICH_QUIT);
				}
			}
		});

		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mLeftClickListener != null) {
					mLeftClickListener.onClick(CommonDialog.this, WHICH_LEFT_BTN);
				}
			}
		});
		mRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRightClickListener != null) {
					mRightClickListener.onClick(CommonDialog.this, WHICH_RIGHT_BTN);
				}
			}
		});
	}

	public int getId() {
		return dialogId;
	}

	/**
	 * Returns this so the id can be set inside a chain of setter calls.
	 */
	public CommonDialog setId(int id) {
		dialogId = id;
		return this;
	}

	/**
	 * 设置对话框取消事件
	 *
	 * @param listener
	 * @return
	 */
	public CommonDialog setDialogOnCancelListener(DialogInterface.OnCancelListener listener) {
		// Delegates to the standard Dialog cancel listener, which runs on the back key because the
		// dialog is cancelable.
		super.setOnCancelListener(listener);
		return this;
	}

	public CommonDialog setQuitButtonVisibility(int visibility) {
		mQuitButton.setVisibility(visibility);
		return this;
	}

	public CommonDialog setDialogTitle(CharSequence title) {
		// A null or empty title is ignored, so the text from the layout or an earlier call stays
		// in place; setContent and the button setters follow the same rule.
		if (!TextUtils.isEmpty(title)) {
			mTitleText.setText(title);
		}
		return this;
	}

	public CommonDialog setDialogTitle(int resId) {
		return setDialogTitle(getContext().getString(resId));
	}

	/**
	 * set the title_zone visibility
	 *
	 * @return
	 */
	public CommonDialog setDialogTitleVisibility(int visibility) {
		mTitleLayout.setVisibility(visibility);
		return this;
	}

	public CommonDialog setContent(CharSequence content) {
		if (!TextUtils.isEmpty(content)) {
			mContentText.setText(content);
		}
		return this;
	}

	public CommonDialog setContent(int resId) {
		return setContent(getContext().getString(resId));
	}


	/**
	 * Views are appended to content_wrapper in call order, so calling twice adds both; a null view
	 * or null params adds nothing.
	 */
	public CommonDialog addContent(View view, ViewGroup.LayoutParams params) {
		if (view != null && params != null) {
			mContentWrapper.addView(view, params);
		}
		return this;
	}

	public CommonDialog setQuitClickListener(OnClickListener listener) {
		mQuitClickListener = listener;
		return this;
	}

	public CommonDialog setLeftButton(CharSequence btnText, OnClickListener listener) {
		if (!TextUtils.isEmpty(btnText)) {
			mLeftBtn.setText(btnText);
		}
		// The listener is replaced even when the text is empty, so passing null removes an earlier
		// listener while keeping the label.
		mLeftClickListener = listener;
		return this;
	}

	public CommonDialog setLeftButton(int resId, OnClickListener listener) {
		return setLeftButton(getContext().getString(resId), listener);
	}


	public CommonDialog setLeftButtonVisibility(int visibility) {
		mLeftBtn.setVisibility(visibility);
		return this;
	}

	/**
	 * 设置右侧按钮
	 *
	 * @param btnText  按钮文字
	 * @param listener 按钮点击事件
	 * @return
	 */
	public CommonDialog setRightButton(CharSequence btnText, OnClickListener listener) {
		if (!TextUtils.isEmpty(btnText)) {
			mRightBtn.setText(btnText);
		}
		mRightClickListener = listener;
		return this;
	}


	/**
	 * 设置右侧按钮
	 *
	 * @param resId    按钮文字资源id
	 * @param listener 按钮点击事件
	 * @return
	 */
	public CommonDialog setRightButton(int resId, OnClickListener listener) {
		return setRightButton(getContext().getString(resId), listener);
	}

	public CommonDialog setRightButtonVisibility(int visibility) {
		mRightBtn.setVisibility(visibility);
		return this;
	}

	/**
	 * 设置按钮权重占比
	 *
	 * @return
	 */
	public CommonDialog setButtonWeights(float leftWeight, float rightWeight) {
		// Both weights must be positive, or neither button changes. The casts require both buttons
		// to sit directly in a LinearLayout. Example: weights 1 and 2 give the right button two
		// thirds of the space the row shares out by weight.
		if (leftWeight > 0 && rightWeight > 0) {
			LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) mLeftBtn.getLayoutParams();
			leftParams.weight = leftWeight;
			mLeftBtn.setLayoutParams(leftParams);

			LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) mRightBtn.getLayoutParams();
			rightParams.weight = rightWeight;
			mRightBtn.setLayoutParams(rightParams);
		}
		return this;
	}

	/**
	 * Closes the hosting activity only when the dialog's context is itself an Activity that is not
	 * already finishing, so repeated calls do not finish it twice.
	 */
	protected void finishActivity() {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (!activity.isFinishing())
				activity.finish();
		}
	}
}
