package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Window;

import com.galnotra.sdk.common.util.CommonWidgetUtils;

/**
 * The base of the SDK's dialogs. It may be shown in the game's process too, so it does not use
 * SDKRuntime.
 */
public class BaseDialog extends Dialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    /**
     * Read in init, which the constructor runs. Setting the flag after construction does not
     * change the show listener, unless a subclass sets it in an init override before calling
     * super.init.
     */
    private boolean mFitsImmerse;
    /**
     * Read at cancel time, so setting it at any point before the cancel takes effect.
     */
    private boolean mCallActivityBackOnCancel;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOnCancelListener(this);
        setOnDismissListener(this);
        if (mFitsImmerse) {
            // keeps the activity's immersive flags when shown, then calls onShow
            CommonWidgetUtils.fitImmerseToDialog(this, this);
        } else {
            setOnShowListener(this);
        }
    }

    protected void setFitsImmerseFlag(boolean fits) {
        mFitsImmerse = fits;
    }

    /**
     * With the flag set, a cancel of the dialog is a back press of its activity.
     */
    protected void setCallActivityBackOnCancel(boolean call) {
        mCallActivityBackOnCancel = call;
    }

    /**
     * Unwraps ContextWrappers until an Activity is found. Otherwise it falls back to the owner
     * activity, which may be null.
     */
    protected Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return getOwnerActivity();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCallActivityBackOnCancel) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // A dialog that is cancelled behaves as a back press on its activity.
                activity.onBackPressed();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }
}
