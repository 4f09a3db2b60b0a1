/*
 * Shows a three-button account screen: back runs the shared onBackEvent path, and link or switch
 * open UILessSwitchOrLinkActivity with a params_action_type extra choosing the mode.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galnotra.sdk.base.SingleClickListener;

public class UILessAccoutnActionActivity extends UILessBaseDialogActivity implements View.OnClickListener {
    private Button mBackBtn;

    private Button mLinkBtn;

    private Button mSwitchBtn;
    
    /**
     * All three buttons share this SingleClickListener, built with this activity as its target,
     * instead of registering the activity directly.
     */
    private final SingleClickListener mSingleClickListener = new SingleClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_sp_uiless_account_action);

        mBackBtn = (Button) findViewById(R.id.btn_back);
        mLinkBtn = (Button) findViewById(R.id.btn_link);
        mSwitchBtn = (Button) findViewById(R.id.btn_switch);

        mBackBtn.setOnClickListener(mSingleClickListener);
        mLinkBtn.setOnClickListener(mSingleClickListener);
        mSwitchBtn.setOnClickListener(mSingleClickListener);
    }

    @Override
    public void onClick(View view) {
        // Buttons are matched by reference against the fields set in onCreate, so a view not among
        // them is ignored.
        if (view == mBackBtn) {
            onBackEvent();

        } else if (view == mLinkBtn) {
            // start link
            Intent intent = new Intent(this, UILessSwitchOrLinkActivity.class);
            // The link path passes the literal 0, while the switch path uses the ACTION_SWITCH
            // constant.
            intent.putExtra("params_action_type", 0);
            startActivity(intent);

        } else if (view == mSwitchBtn) {
            // start switch
            Intent intent = new Intent(this, UILessSwitchOrLinkActivity.class);
            // Both paths start the same activity.
            intent.putExtra("params_action_type", UILessSwitchOrLinkActivity.ACTION_SWITCH);
            startActivity(intent);
        }
    }
}
