/*
 * Quick-login strategy that builds its own login button and shows a toast for pre-login errors.
 * getLoginButton creates a CommonLoginButton with the quick-login background and label, or returns
 * null when there is no activity. notifyPreLoginFinish posts the error display to the main thread
 * on failure when mHandlePreLoginErr is set. In every case it then passes the result on to the
 * parent.
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.QuickLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 快速登录策略。
 */
public class AbroadQuickLoginStrategy extends QuickLoginStrategy
{

    protected AbroadQuickLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.PreLoginListener l)
    {
        super(activity, loginType, l);
    }

    @Override
    protected View getLoginButton(int layoutId)
    {
        Activity activity = getActivity();
        // A view cannot be built without an activity, so null is returned instead of a button.
        if (activity == null)
        {
            return null;
        }

        CommonLoginButton loginBtn = new CommonLoginButton(activity);
        loginBtn.setBackgroundResource(R.drawable.lilith_sdk_abroad_quick_login);
        loginBtn.setText(R.string.lilith_sdk_abroad_quick_login_name);
        // Wrap-content sizing lets the background and the label decide the button's size.
        loginBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return loginBtn;
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info)
    {
        if (!bSuccess && mHandlePreLoginErr)
        {
            // Posting to the main looper puts the toast on the UI thread whichever thread calls
            // this. The activity is read again inside the runnable because it may be gone by the
            // time the runnable runs.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        WidgetUtils.handleCommonError(activity, errCode);
                    }
                }
            });
        }

        // The parent is notified on success and failure alike; on failure the toast has only been
        // queued at this point, not shown.
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }
}
