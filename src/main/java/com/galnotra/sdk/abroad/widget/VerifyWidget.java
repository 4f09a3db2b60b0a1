/*
 * Verification code input with an acquire-code button that must count down before another code can
 * be requested. A click starts the countdown only when none is running or queued and the optional
 * listener returns true. The countdown runs as self-rescheduling messages on the SDK's timer
 * thread, and each tick posts the button text update to the main thread. Because sNextValidMillis
 * is static, a widget created before an earlier countdown's 60 seconds are up resumes from the
 * remaining seconds. The edit box's left icon switches between a normal and a dim drawable as the
 * typed code becomes valid or invalid.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.CustomSpannableStringBuilder;

/**
 * 验证码Widget，包含验证码输入框及获取验证码按钮。
 */
public class VerifyWidget extends LinearLayout
{
    /**
     * 倒计时时长（秒）。
     */
    private static final int COUNT_DOWN_START = 60;
    /**
     * Milliseconds between ticks; multiplied by COUNT_DOWN_START it gives the 60000 ms lock
     * window.
     */
    private static final long COUNT_DOWN_DELAY = 1000;
    private static final int MSG_COUNT_DOWN = 1;

    /**
     * Shared by all instances: the epoch time in milliseconds before which a new code cannot be
     * requested. 0 means it was never set.
     */
    private static long sNextValidMillis = 0;

    /**
     * Runs on the timer thread, not the UI thread, so every view change it causes is posted to the
     * main looper.
     */
    private final CountDownHandler mHandler;

    private Drawable mNormalDrawable;
    private Drawable mDimDrawable;

    private OnClickListener mListener;

    private EditText mVerifyCodeEdit;
    private Button mAcquireVerifyBtn;

    public VerifyWidget(Context context)
    {
        super(context);

        // The handler is created before init because init may already send it a message to resume
        // a countdown.
        mHandler = new CountDownHandler(SDKRuntime.getInstance()
                .getThreadManager().getTimerHandlerThread().getLooper());
        init(context);
    }

    public VerifyWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mHandler = new CountDownHandler(SDKRuntime.getInstance()
                .getThreadManager().getTimerHandlerThread().getLooper());
        init(context);
    }

    private void init(Context context)
    {
        if (context != null)
        {
            // 读取验证码输入框左侧图像
            mNormalDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_abroad_email_verify);
            mDimDrawable = context.getResources().getDrawable(R.drawable.lilith_sdk_abroad_email_verify_dim);

            LayoutInflater.from(context).inflate(R.layout.lilith_sdk_abroad_widget_verify, this);

            mVerifyCodeEdit = ((EditText) findViewById(R.id.verify_code));
            mAcquireVerifyBtn = (Button) findViewById(R.id.btn_acquire_verify);

            // 检测当前是否有倒计时
            long millis = System.currentTimeMillis();
            // Resumes an unfinished countdown. For example, 42500 ms left gives arg1 = 42 after
            // integer division, so the count reaches 0 about half a second before the lock time.
            if (sNextValidMillis != 0 && millis < sNextValidMillis)
            {
                Message msg = new Message();
                msg.what = MSG_COUNT_DOWN;
                msg.arg1 = (int) ((sNextValidMillis - millis) / 1000);
                mHandler.sendMessage(msg);
                setAcquireVerifyBtnStyle(true);
            }

            // The icon is refreshed after every edit so it always matches the current text.
            mVerifyCodeEdit.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    refreshEditLeftDrawable(s);
                }
            });

            mAcquireVerifyBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new code can be requested only when no countdown is running or about to
                    // start, and the listener, if set, returns true.
                    if (mHandler.getCount() <= 0 && !mHandler.hasMessages(MSG_COUNT_DOWN)
                            && (mListener == null || mListener.onClick(v)))
                    {
                        Message msg = new Message();
                        msg.what = MSG_COUNT_DOWN;
                        msg.arg1 = COUNT_DOWN_START;
                        mHandler.sendMessage(msg);
                        setAcquireVerifyBtnStyle(true);

                        // Set right after the countdown starts: 60 × 1000 ms from now, which later
                        // instances also see.
                        sNextValidMillis = System.currentTimeMillis() + COUNT_DOWN_DELAY * COUNT_DOWN_START;
                    }
                }
            });

            refreshEditLeftDrawable(mVerifyCodeEdit.getText());
            setVerifyCodeEditHint(R.string.lilith_sdk_abroad_widget_email_verify_hint);
        }
    }

    private void refreshEditLeftDrawable(Editable verifyCode)
    {
        // A null activity makes the check silent, so typing never shows a toast.
        if (WidgetUtils.checkVerifyCodeValid(null, verifyCode))
        {
            CommonWidgetUtils.setDrawableLeft(mVerifyCodeEdit, mNormalDrawable);
        }
        else
        {
            CommonWidgetUtils.setDrawableLeft(mVerifyCodeEdit, mDimDrawable);
        }
    }

    /**
     * true applies the counting colors and background, while the handler supplies the countdown
     * text itself. false restores the acquire label and its normal colors and background.
     */
    private void setAcquireVerifyBtnStyle(boolean bStart)
    {
        if (bStart)
        {
            mAcquireVerifyBtn.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_blue));
            mAcquireVerifyBtn.setBackgroundResource(R.drawable.lilith_sdk_shape_round_rect_gray_border);
        }
        else
        {
            mAcquireVerifyBtn.setText(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_acquire));
            mAcquireVerifyBtn.setTextColor(
                    getResources().getColorStateList(R.color.lilith_sdk_abroad_mobile_verify_text_color));
            mAcquireVerifyBtn.setBackgroundResource(R.drawable.lilith_sdk_abroad_verify_bg);
        }
    }

    private class CountDownHandler extends Handler
    {
        /**
         * Seconds left, where 0 means no countdown. The click handler reads it on the UI thread
         * and handleMessage writes it on the timer thread.
         */
        private volatile int mCount = 0;

        public CountDownHandler(Looper l)
        {
            super(l);
        }

        public synchronized int getCount()
        {
            return mCount;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                switch (msg.what)
                {
                    case MSG_COUNT_DOWN:
                    {
                        synchronized (this)
                        {
                            // Each tick stores the count it carries and, while that count is
                            // positive, queues the next lower one a second later. So 60 is
                            // followed by 59 and so on down to 0 over 60 seconds.
                            mCount = msg.arg1;
                            if (mCount > 0)
                            {
                                Message tempMsg = new Message();
                                tempMsg.what = MSG_COUNT_DOWN;
                                tempMsg.arg1 = mCount - 1;
                                sendMessageDelayed(tempMsg, COUNT_DOWN_DELAY);

                                // Views may only be changed on the main thread, so the label is
                                // rebuilt there: the count text in black, followed by the loading
                                // text in blue.
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();
                                        builder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_loading_unit, mCount),
                                                new ForegroundColorSpan(
                                                        getContext().getResources().getColor(R.color.lilith_sdk_font_content_black)),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        builder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_loading),
                                                new ForegroundColorSpan(
                                                        getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue)),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        mAcquireVerifyBtn.setText(builder, TextView.BufferType.SPANNABLE);

                                    }
                                });
                            }
                            else if (mCount == 0)
                            {
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        setAcquireVerifyBtnStyle(false);
                                    }
                                });
                            }
                        }

                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置验证码编辑框左侧图像。
     *
     * @param normalRes 验证码有效时的Res Id
     * @param dimRes    验证码无效时（灰度显示）的Res Id
     */
    public void setVerifyCodeEditDrawableLeft(@DrawableRes int normalRes, @DrawableRes int dimRes)
    {
        Context context = getContext();
        if (context != null)
        {
            // Loads both drawables, then re-applies the current code's state so the new icon shows
            // at once.
            mNormalDrawable = context.getResources().getDrawable(normalRes);
            mDimDrawable = context.getResources().getDrawable(dimRes);

            refreshEditLeftDrawable(mVerifyCodeEdit.getText());
        }
    }

    public void setVerifyCodeEditDrawableLeft(Drawable normalDrawable, Drawable dimDrawable)
    {
        // The given drawables are used as they are, and the refresh shows the matching one at
        // once.
        mNormalDrawable = normalDrawable;
        mDimDrawable = dimDrawable;
        refreshEditLeftDrawable(mVerifyCodeEdit.getText());
    }

    public void setVerifyCodeEditHint(@StringRes int hintRes)
    {
        mVerifyCodeEdit.setHint(hintRes);
    }

    public void setVerifyCodeEditHint(String hintStr)
    {
        mVerifyCodeEdit.setHint(hintStr);
    }

    public Editable getVerifyCode()
    {
        // Returns the box's live Editable, so later typing changes what the caller holds.
        return mVerifyCodeEdit.getText();
    }

    /**
     * Its return value decides whether the countdown starts; returning false leaves the button
     * ready for another click.
     */
    public interface OnClickListener
    {
        /**
         * 点击获取验证码按钮后的回调（仅在未倒计时时触发）。
         *
         * @param button 对应视图
         * @return true开始倒计时；false不开始倒计时
         */
        boolean onClick(View button);
    }

    public void setOnAcquireButtonClickListener(OnClickListener l)
    {
        // Replaces any earlier listener. With null, every click outside a countdown starts one.
        mListener = l;
    }
}
