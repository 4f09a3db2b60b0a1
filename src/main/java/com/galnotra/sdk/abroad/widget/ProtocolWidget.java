/*
 * User agreement widget made of a checkbox and a text whose clickable link opens ProtocolActivity
 * in view style. init inflates the layout into this view, builds the link text with a
 * ClickableSpan, and enables LinkMovementMethod so taps reach the span. Callers read or set the
 * agreement through getChecked and setChecked. The host activity receives the viewer's result
 * under REQUEST_PROTOCOL.
 */
package com.galnotra.sdk.abroad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.common.util.CustomSpannableStringBuilder;

/**
 * 用户协议部件。
 */
public class ProtocolWidget extends LinearLayout
{
    /**
     * Request code passed to startActivityForResult, so the host activity can recognise this
     * result in onActivityResult.
     */
    public static final int REQUEST_PROTOCOL =100;

    private CheckBox mProtocolCheck;
    private TextView mProtocolText;

    public ProtocolWidget(Context context)
    {
        super(context);
        init(context);
    }

    public ProtocolWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        // Inflating with this view as root attaches the layout's views here, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_abroad_widget_protocol, this);
        mProtocolCheck = (CheckBox) findViewById(R.id.check_protocol);
        mProtocolText = (TextView) findViewById(R.id.text_protocol);

        CustomSpannableStringBuilder protocolBuilder = new CustomSpannableStringBuilder();
        protocolBuilder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_protocol_span),
                new NoticeClickableSpan(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mProtocolText.setText(protocolBuilder, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, tapping the text would not call the span's onClick.
        mProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setChecked(boolean bAgree)
    {
        mProtocolCheck.setChecked(bAgree);
    }

    public boolean getChecked()
    {
        return mProtocolCheck.isChecked();
    }

    private class NoticeClickableSpan extends ClickableSpan
    {
        @Override
        public void onClick(View widget)
        {
            Context context = getContext();
            // Only an Activity can start another activity for a result; with any other context the
            // click does nothing.
            if (context instanceof Activity)
            {
                Activity activity = (Activity) context;
                Intent intent = new Intent(activity, ProtocolActivity.class);
                intent.putExtra("protocol_style", ProtocolActivity.STYLE_VIEW);
                activity.startActivityForResult(intent, REQUEST_PROTOCOL);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            // Replaces the default link look: the link text is colored blue and is not underlined.
            ds.setColor(getContext().getResources().getColor(R.color.lilith_sdk_font_content_blue));
            ds.setUnderlineText(false);
        }
    }
}
