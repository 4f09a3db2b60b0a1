/*
 * Extends the account-binding screen so that binding a third-party account already bound to
 * another user can become an account switch. The last params from the onSuccess and onFail
 * callbacks are kept in mPendingLoginInfo. When a multi-user bind fails with
 * ERR_SERVER_UIN_HAS_BOUND and both that map and the inherited mStrategy are set, a dialog asks
 * whether to switch. Confirming logs in through the LoginHandler, and mLoginObserver, registered
 * from onCreate to onDestroy, turns the login result into a switch-account broadcast to this app's
 * package and finishes.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.LoginHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 海外帐号绑定
 */
@NotifyLifeCycle
public class UILessBindActivity extends BindActivity {
    private static final String TAG = "UILessBindActivity";

    // 切换帐号存放
    private Map<String, String> mPendingLoginInfo = null;
    /**
     * Login failures are broadcast with the inherited mBindType as the login type, not a type read
     * from params.
     */
    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> params, JSONObject ext) {
            LogUtils.d(TAG, "Login success...");
            sendSwitchAccountSuccessBroadcast();
        }

        @Override
        protected void onFail(int errCode, Map<String, String> params, JSONObject ext) {
            LogUtils.d(TAG, "onLoginFail, errCode="+errCode);
            sendSwitchAccountFailBroadcast(mBindType, errCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added after super.onCreate and removed in onDestroy, so switch results are only handled
        // while this screen exists.
        addObserver(mLoginObserver, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        deleteObserver(mLoginObserver);
    }

    @Override
    protected void onBindFail(int errCode, boolean multiUser) {
        // Only the multi-user ERR_SERVER_UIN_HAS_BOUND case is handled here; every other error
        // code and every single-user failure goes to the superclass unchanged.
        if (multiUser) {
            switch (errCode) {
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    // Dismissed before either branch below, including the fallback to the
                    // superclass.
                    if(mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    // Without saved login info or a strategy there is nothing to log in with, so
                    // the error falls back to the superclass.
                    if (mPendingLoginInfo != null && mStrategy != null) {
                        // 提示需要先登出当前帐号, 尝试进行切换帐号
                        showSwitchAccountDialog(mPendingLoginInfo, mStrategy);

                    } else {
                        super.onBindFail(errCode, multiUser);
                    }
                    break;

                default:
                    super.onBindFail(errCode, multiUser);
                    break;
            }
            return;
        }

        super.onBindFail(errCode, multiUser);
    }

    @Override
    public void onSuccess(int type, Map<String, String> params, BaseLoginStrategy strategy) {
        super.onSuccess(type, params, strategy);
        // Set after the superclass call, so the map is kept whichever way the callback went and
        // the newest call overwrites any earlier map.
        mPendingLoginInfo = params;
    }

    @Override
    public void onFail(int type, Map<String, String> params, BaseLoginStrategy strategy) {
        super.onFail(type, params, strategy);
        mPendingLoginInfo = params;
    }

    /**
     * The dialog is not cancelable and ignores outside touches, so it only closes through its two
     * buttons.
     */
    private void showSwitchAccountDialog(final Map<String, String> loginInfo, final BaseLoginStrategy strategy) {
        CommonDialog dialog = new CommonDialog(this,
                R.dimen.lilith_sdk_version_check_dialog_width,
                R.dimen.lilith_sdk_version_check_dialog_height);
        dialog.setDialogTitleVisibility(View.GONE)
                .setContent(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setLeftButton(R.string.lilith_sdk_abroad_common_cancel, new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which) {
                        // Cancel closes the dialog and finishes the activity without any
                        // broadcast.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // cancel switching account
                        finish();
                    }
                })
                .setRightButton(R.string.lilith_sdk_abroad_common_confirm, new CommonDialog.OnClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // do this, when sure to switch account
                        LoginHandler handler = (LoginHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.LOGIN_HANDLER);
                        // Logs in with the saved info and strategy; mLoginObserver, registered in
                        // onCreate, is what turns a login result into a broadcast.
                        handler.login(loginInfo, null, strategy);
                    }
                }).setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Reads uid, token and login type from the current user; a missing user is reported as a
     * failure with TYPE_NONE and ERR_UNKNOWN.
     */
    private void sendSwitchAccountSuccessBroadcast() {
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = manager.getCurrentUser();
        if(user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finish();

        } else {
            sendSwitchAccountFailBroadcast(LoginType.TYPE_NONE, ErrorConstants.ERR_UNKNOWN);
        }
    }

    /**
     * Carries success=false with the given login type and error code, and finishes the activity.
     */
    private void sendSwitchAccountFailBroadcast(LoginType loginType, int errCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        sendBroadcast(intent);

        finish();
    }
}
