/*
 * Runs the inherited auto-login inside a zero-height, non-focusable window pinned to the top, then
 * turns each login or bind outcome into a broadcast to this app's own package and finishes. Login
 * results arrive through onLoginSuccess and onLoginFail, which read the type and auth_type entries
 * of params and map them with LoginType.parseValue. Auto and quick logins report a login result,
 * Google logins report a switch-account result, and a failed auto login falls back to
 * doQuickLogin. A BindObserver registered for the activity's lifetime turns bind results into bind
 * broadcasts. Every broadcast helper except sendLoginSuccessBroadcast calls finish itself, and
 * doOnLoginSuccess finishes after that one.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BindObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

@NotifyLifeCycle
public class UILessAutoLoginActivity extends CommonAutoLoginActivity {
    private static final String TAG = "UILessAutoLoginActivity";

    /**
     * Maps bind outcomes to bind broadcasts; errCode and params are only logged, and the failure
     * broadcast carries just type and success=false.
     */
    private final BindObserver mBindObserver = new BindObserver() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> params) {
            LogUtils.d(TAG, "Bind success...");
            sendBindSuccessBroadcast();
        }

        @Override
        protected void onFail(int errCode, Map<String, String> params) {
            LogUtils.d(TAG, "Bind failed, errCode = " + errCode);
            sendBindFailBroadcast();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered after super.onCreate with priority 0 and removed in onDestroy, so bind
        // results are only handled while this activity exists.
        SDKRuntime.getInstance().addObserver(mBindObserver, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SDKRuntime.getInstance().deleteObserver(mBindObserver);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        Window window = getWindow();
        if (window != null) {
            // -1 is MATCH_PARENT, so the window spans the screen width with zero height at the
            // top. With FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE, touches outside it and key
            // focus go to the windows behind.
            window.setLayout(-1, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onLoginSuccess(Map<String, String> params) {
        super.onLoginSuccess(params);

        if (params != null) {
            // Both values start at the NONE constants, so a missing key keeps its default. A parse
            // failure stops the try block but keeps any value already parsed, e.g. type "3" with
            // auth_type "x" keeps type 3 and the NONE auth type.
            int type = Constants.LoginConstants.TYPE_VALUE_NONE, authType = Constants.LoginConstants.AUTH_TYPE_VALUE_NONE;
            try {
                if (params.containsKey("type")) {
                    type = Integer.parseInt(params.get("type"));
                }

                if (params.containsKey("auth_type")) {
                    authType = Integer.parseInt(params.get("auth_type"));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LoginType loginType = LoginType.parseValue(type, authType);
            // Only auto, quick and Google logins are acted on; any other parsed type, and a null
            // params map, get no handling beyond the superclass.
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                case TYPE_QUICK_LOGIN:
                    // Auto and quick logins send a login broadcast and finish; Google logins are
                    // reported as a switch-account result instead.
                    doOnLoginSuccess();
                    return;
                case TYPE_GOOGLE_LOGIN:
                    sendSwitchAccountSuccessBroadcast();
                    return;
                default:
                    // do nothing
                    break;
            }
        }
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> params) {
        super.onLoginFail(errCode, params);

        if (params != null) {
            int type = Constants.LoginConstants.TYPE_VALUE_NONE, authType = Constants.LoginConstants.AUTH_TYPE_VALUE_NONE;
            try {
                if (params.containsKey("type")) {
                    type = Integer.parseInt(params.get("type"));
                }

                if (params.containsKey("auth_type")) {
                    authType = Integer.parseInt(params.get("auth_type"));
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            LoginType loginType = LoginType.parseValue(type, authType);
            // A failed auto login retries as a quick login, while a failed quick or Google login
            // is final and is broadcast with the parsed type and errCode.
            switch (loginType) {
                case TYPE_AUTO_LOGIN:
                    doQuickLogin();
                    return;
                case TYPE_QUICK_LOGIN:
                    sendLoginFailBroadcast(loginType, errCode);
                    return;
                case TYPE_GOOGLE_LOGIN:
                    sendSwitchAccountFailBroadcast(loginType, errCode);
                    return;
                default:
                    // do nothing
                    break;
            }
        } else {
            // we don't know the login type
            doQuickLogin();
        }
    }

    /**
     * Reads uid, token and login type from the current user; with no current user it reports a
     * switch-account failure with TYPE_NONE and ERR_UNKNOWN instead. Unlike the bind success
     * broadcast, this intent carries no success extra.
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
     * Failure broadcasts carry success=false and the LoginType passed in; callers pass TYPE_NONE
     * when no user was found.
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

    /**
     * Same shape as the switch-account success broadcast but with TYPE_LOGIN, and it does not
     * finish on success; doOnLoginSuccess does that.
     */
    private void sendLoginSuccessBroadcast() {
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = manager.getCurrentUser();
        if(user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

        } else {
            sendLoginFailBroadcast(LoginType.TYPE_NONE, ErrorConstants.ERR_UNKNOWN);
        }
    }

    private void sendLoginFailBroadcast(LoginType loginType, int errCode) {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
        intent.putExtra("success", false);
        intent.putExtra("login_type", loginType);
        intent.putExtra("", errCode);
        sendBroadcast(intent);

        finish();
    }

    private void sendBindSuccessBroadcast() {
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = manager.getCurrentUser();
        if(user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finish();

        } else {
            sendBindFailBroadcast();
        }
    }

    private void sendBindFailBroadcast() {
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
        intent.putExtra("success", false);
        sendBroadcast(intent);

        finish();
    }

    private void doQuickLogin() {
        // The pre-login listener only reports failures, as a quick-login failure with ERR_UNKNOWN;
        // a pre-login success waits for the login result itself.
        BaseLoginStrategy.PreLoginListener listener = new BaseLoginStrategy.PreLoginListener() {
            @Override
            public void onSuccess(int errCode, Map<String, String> params, BaseLoginStrategy strategy) {
                // do nothing
            }

            @Override
            public void onFail(int errCode, Map<String, String> params, BaseLoginStrategy strategy) {
                sendLoginFailBroadcast(LoginType.TYPE_QUICK_LOGIN, ErrorConstants.ERR_UNKNOWN);
            }
        };

        BaseLoginStrategy strategy = DependencyManager.getLoginStrategy(this, LoginType.TYPE_QUICK_LOGIN, listener);
        // A missing quick-login strategy is reported at once as a quick-login failure, which also
        // finishes the activity.
        if(strategy == null) {
            sendLoginFailBroadcast(LoginType.TYPE_QUICK_LOGIN, ErrorConstants.ERR_UNKNOWN);
        } else {
            // The inherited login observer is registered before startLogin so it is already
            // attached when the strategy reports.
            addObserver(mLoginObserver, 0);
            strategy.startLogin();
        }
    }

    private void doOnLoginSuccess() {
        sendLoginSuccessBroadcast();

        finish();
    }
}
