/*
 * Shows the protocol text, loaded from a raw resource, in one of two styles chosen by the
 * protocol_style extra. STYLE_VIEW is a plain reader with the title's left button and no action
 * buttons. STYLE_NOTICE hides the left button, shows decline and accept, and ignores the back
 * event. Accept sets RESULT_OK and finishes. Decline only shows a non-cancelable message whose
 * single button closes it, which leaves the user on this screen.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.FileUtils;

public class ProtocolActivity extends CommonTitleActivity implements View.OnClickListener {
    public static final String ATTR_PROTOCOL_STYLE = "protocol_style";
    public static final int STYLE_VIEW = 0;
    public static final int STYLE_NOTICE = 1;

    private int mStyle;
    private TextView mProtocolContent;

    private View mBtnGroup;
    private Button mDeclineBtn;
    private Button mAcceptBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives STYLE_VIEW, and a null intent leaves mStyle at 0, which also
            // equals STYLE_VIEW. A value that is neither style runs neither branch below, so
            // button visibility stays as the layout defines it and no click listeners are
            // attached.
            mStyle = intent.getIntExtra(ATTR_PROTOCOL_STYLE, STYLE_VIEW);
        }
        setContentView(R.layout.lilith_sdk_abroad_activity_protocol);
        setContentViewMargin(new Rect(0, 0, 0, 0));

        mProtocolContent = (TextView) findViewById(R.id.protocol_content);
        mBtnGroup = findViewById(R.id.btn_group);
        mDeclineBtn = (Button) findViewById(R.id.btn_cancel);
        mAcceptBtn = (Button) findViewById(R.id.btn_confirm);

        if (mStyle == STYLE_VIEW) {
            setLeftBtnVisibility(View.VISIBLE);
            mBtnGroup.setVisibility(View.GONE);
        } else if (mStyle == STYLE_NOTICE) {
            setLeftBtnVisibility(View.GONE);
            mBtnGroup.setVisibility(View.VISIBLE);
            mDeclineBtn.setOnClickListener(this);
            mAcceptBtn.setOnClickListener(this);
        }

        // The raw file is read on a worker thread, and setText is posted to the main looper
        // because views may only be changed on the main thread.
        new Thread() {
            public void run() {
                final String content = FileUtils.readContentFromRaw(
                        ProtocolActivity.this, R.raw.lilith_sdk_abroad_protocol);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mProtocolContent.setText(content);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (v == mDeclineBtn) {
            // Declining neither sets a result nor finishes, so the notice stays open after the
            // message is dismissed.
            AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(this)
                    .setCancelable(false)
                    .setMessage(R.string.lilith_sdk_abroad_err_protocol)
                    .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Skips the dismiss once the activity is finishing; any
                                    // exception from dismiss is caught and printed instead of
                                    // propagating.
                                    if (dialog != null && !isFinishing()) {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                    .create();
            dialog.setCanceledOnTouchOutside(false);
            CommonWidgetUtils.fitImmerseToDialog(dialog, null);
            dialog.show();
        } else if (v == mAcceptBtn) {
            // Accepting is the only path in this class that sets a result.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onBackEvent() {
        // In STYLE_NOTICE the back event is swallowed, so within this code the screen closes only
        // through the accept button.
        if (mStyle != STYLE_NOTICE) {
            super.onBackEvent();
        }
    }
}
