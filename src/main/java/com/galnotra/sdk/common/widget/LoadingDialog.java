/*
 * Shows a centered loading dialog with an optional message and an image whose drawable animates
 * only while the dialog is shown. Views are bound in the overridden init, and the text setters
 * then change the message. The onShow and onDismiss callbacks start and stop the drawable when it
 * is Animatable.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseDialog;

/**
 * 通用加载对话框
 */
public class LoadingDialog extends BaseDialog {

	private TextView mText;
	private ImageView mLoadingImage;

	public LoadingDialog(Context context) {
		this(context, false);
	}

	/**
	 * The flag goes to setCallActivityBackOnCancel; the one-argument constructor passes false.
	 */
	public LoadingDialog(Context context, boolean bCallActivityBackOnCancel) {
		super(context, R.style.Lilith_SDK_Common_Dialog);
		setCallActivityBackOnCancel(bCallActivityBackOnCancel);
	}

	@Override
	protected void init(Context context) {
		// The immersive flag is set before the base init runs. The setters below use mText, which
		// is bound only after setContentView here.
		setFitsImmerseFlag(true);
		super.init(context);
		setContentView(R.layout.lilith_sdk_dialog_loading);
		mText = (TextView) findViewById(R.id.text);
		mLoadingImage = (ImageView) findViewById(R.id.loading);
		final Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
		}
		// The back key cancels the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog setText(CharSequence s) {
		mText.setText(s);
		return this;
	}

	public LoadingDialog setText(int resID) {
		mText.setText(resID);
		return this;
	}

	/**
	 * set the text_view visibility
	 *
	 * @return
	 */
	public LoadingDialog setTextVisibility(int visibility) {
		mText.setVisibility(visibility);
		return this;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The isRunning check means a dismiss stops the animation only if it is running, and a
		// drawable that is not Animatable is left alone.
		Drawable _dras = mLoadingImage.getDrawable();
		if (_dras instanceof Animatable) {
			if (((Animatable) _dras).isRunning()) {
				((Animatable) _dras).stop();
			}
		}
	}

	@Override
	public void onShow(DialogInterface dialog) {
		super.onShow(dialog);
		// A show starts the animation only if it is not already running.
		Drawable _dras = mLoadingImage.getDrawable();
		if (_dras instanceof Animatable) {
			if (!((Animatable) _dras).isRunning()) {
				((Animatable) _dras).start();
			}
		}
	}
}
