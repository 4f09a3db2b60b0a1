/*
 * Shows a login screen offering only the Facebook and Google strategies that report themselves
 * valid, with the protocol widget hidden. A successful login reads the current user from the
 * UserManager, broadcasts a switch-account intent to this app's own package and finishes. A
 * missing user or a failed login dismisses the loading dialog and hands the error code to
 * WidgetUtils.handleCommonError, and the screen stays open for another try.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.abroad.activity.BaseLoginActivity;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.ProtocolWidget;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 海外第三方账号切换登录界面，固定只显示 fb 和 google 的登录方式，
 * 协议控件隐藏
 */
@NotifyLifeCycle
public class SwitchLoginActivity extends BaseLoginActivity {
    private static final String TAG = "SwitchLoginActivity";
    private ViewGroup mLoginBtnGrp;
    private ProtocolWidget mProtocolWidget = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_abroad_activity_login);

        mLoginBtnGrp = (ViewGroup) findViewById(R.id.login_btn_group);

        mProtocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
        // Hidden here, so the protocol check in onLoginClick is skipped unless the widget is made
        // visible again.
        mProtocolWidget.setVisibility(View.GONE);

        // Each provider is added only if BaseLoginStrategy.isLoginValid accepts its type, so with
        // neither valid the button group stays empty.
        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_FACEBOOK_LOGIN)) {
            addLoginStrategy(DependencyManager.getLoginStrategy(this, LoginType.TYPE_FACEBOOK_LOGIN, this), mLoginBtnGrp, null);
        }

        if (BaseLoginStrategy.isLoginValid(LoginType.TYPE_GOOGLE_LOGIN)) {
            addLoginStrategy(DependencyManager.getLoginStrategy(this, LoginType.TYPE_GOOGLE_LOGIN, this), mLoginBtnGrp, null);
        }
    }

    @Override
    protected boolean onLoginClick(View view, BaseLoginStrategy strategy) {
        // Returns true without reaching the superclass only when the protocol widget is shown and
        // WidgetUtils.checkProtocolValid rejects its checked state.
        if (mProtocolWidget != null && mProtocolWidget.getVisibility() == View.VISIBLE
                && !WidgetUtils.checkProtocolValid(this, mProtocolWidget.getChecked())) {
            return true;
        }

        // Only a null strategy is delegated to the superclass; any real strategy returns false
        // here.
        if (strategy == null) {
            return super.onLoginClick(view, strategy);
        }

        return false;
    }


    @Override
    protected void onLoginSuccess(int type, Map<String, String> params, JSONObject ext) {
        LogUtils.d(TAG, "Login success...");
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // The user is read back from the shared UserManager rather than from params, so a login
        // that left no current user is turned into an ERR_UNKNOWN failure below.
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = manager.getCurrentUser();
        if(user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            // setPackage limits delivery to receivers inside this app's own package.
            intent.setPackage(getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finish();

        } else {
            onLoginFail(ErrorConstants.ERR_UNKNOWN, params, ext);
        }
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> params, JSONObject ext){
        LogUtils.d(TAG, "Login failed, errCode = "+errCode);
        if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        WidgetUtils.handleCommonError(this, errCode);
    }
}
