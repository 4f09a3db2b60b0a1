/*
 * Login entry screen that fills the button group with one entry for each login type that
 * BaseLoginStrategy.isLoginValid accepts, in a fixed order: quick, Facebook, Google, Google plus
 * or games, then the SDK's own account button. The first four get their strategies from
 * DependencyManager and are added through addLoginStrategy, and their clicks pass through
 * onLoginClick. The last button is built here and opens RegisterActivity. While the protocol
 * widget is visible, both click paths stop until its checked state passes checkProtocolValid.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 登录主Activity
 */
@NotifyLifeCycle
public class LoginActivity extends BaseLoginActivity {

    private ViewGroup mLoginBtnGrp;

    private ProtocolWidget mProtocolWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.lilith_sdk_abroad_activity_login);

        mLoginBtnGrp = (ViewGroup) findViewById(R.id.login_btn_group);
        mProtocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
        // The protocol widget is visible only when this runtime flag is set; when it is hidden,
        // both click paths skip the protocol check.
        if (SDKRuntime.getInstance().showLilith()) {
            mProtocolWidget.setVisibility(View.VISIBLE);
        } else {
            mProtocolWidget.setVisibility(View.GONE);
        }

        // Add Quick Login Button
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_QUICK_LOGIN)) {
            // The activity is passed both as the context and as the listener for the strategy, as
            // in the other branches.
            BaseLoginStrategy strategy =
                    DependencyManager.getLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN, this);
            addLoginStrategy(strategy, mLoginBtnGrp, null);
        }

        // Add Facebook Login Button
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_FACEBOOK_LOGIN)) {
            BaseLoginStrategy strategy =
                    DependencyManager.getLoginStrategy(this, LoginType.TYPE_FACEBOOK_LOGIN, this);
            addLoginStrategy(strategy, mLoginBtnGrp, null);
        }

        // Add Google Login Button
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_GOOGLE_LOGIN)) {
            BaseLoginStrategy strategy =
                    DependencyManager.getLoginStrategy(this, LoginType.TYPE_GOOGLE_LOGIN, this);
            addLoginStrategy(strategy, mLoginBtnGrp, null);
        }

        // Add Google Plus Or Google play Game Button
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN)) {
            BaseLoginStrategy strategy =
                    DependencyManager.getLoginStrategy(this,
                            LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN, this);
            addLoginStrategy(strategy, mLoginBtnGrp, null);
        }

        // Add Lilith Login Button
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_LILITH_LOGIN)) {
            CommonLoginButton loginBtn = new CommonLoginButton(this);
            loginBtn.setBackgroundResource(R.drawable.lilith_sdk_abroad_lilith_login);
            loginBtn.setText(R.string.lilith_sdk_abroad_lilith_login_name);
            // The button is given wrap-content params before it is added to the group.
            loginBtn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            loginBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The do/while(false) block lets a failed protocol check break out before
                    // RegisterActivity starts.
                    do {
                        // check protocol
                        if (mProtocolWidget != null &&
                                mProtocolWidget.getVisibility() == View.VISIBLE &&
                                !WidgetUtils.checkProtocolValid(LoginActivity.this,
                                        mProtocolWidget.getChecked())) {
                            break;
                        }

                        // 切换到登录流程页面
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        startActivity(intent);
                    } while (false);
                }
            });
            mLoginBtnGrp.addView(loginBtn);
        }
    }

    @Override
    protected boolean onLoginClick(View v, BaseLoginStrategy strategy) {
        // check protocol
        if (mProtocolWidget != null
                && mProtocolWidget.getVisibility() == View.VISIBLE
                && !WidgetUtils.checkProtocolValid(this, mProtocolWidget.getChecked())) {
            // Returns true without calling super.onLoginClick, so the click is not handed on to
            // the base class.
            return true;
        }

        return super.onLoginClick(v, strategy);
    }
}
