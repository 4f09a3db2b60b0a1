/*
 * Runs a switch-account login with no UI of its own and reports the outcome by broadcast. onCreate
 * reads the login type and an optional Bundle of extra info from the launching Intent, then asks
 * DependencyManager for a matching login strategy. If a strategy is found, it registers
 * mLoginObserver, passes the String entries on as login info and starts the login. Success
 * broadcasts the current user's uid, token and login type. Failure, whether from setup, the
 * observer or the pre-login step, broadcasts success=false with the state. Each reporting path
 * then finishes the activity.
 */
package com.galnotra.sdk.special.uiless;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 无UI模式下处理切换登录的透明Activity，登录结果通过广播通知
 *
 */
@NotifyLifeCycle
public class UILessSwitchLoginActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener {

    /**起启动时候传递的intent登录类型相关参数key*/
    public static final String ATTR_LOGIN_TYPE = "login_type";

    /**起启动时候传递的intent登录类型相关额外信息key*/
    public static final String ATTR_LOGIN_INFO = "login_info";

    /**登录策略对象*/
    private BaseLoginStrategy mLoginStrategy;

    /**登录的帐号类型*/
    private LoginType mLoginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle loginInfo = null;
        mLoginType = null;
        if (intent != null) {
            mLoginType = (LoginType) intent.getSerializableExtra(ATTR_LOGIN_TYPE);
            loginInfo = intent.getBundleExtra(ATTR_LOGIN_INFO);
        }
        // Auto login is excluded here, so it ends in the ERR_UNKNOWN failure just as an invalid or
        // missing type does.
        if (mLoginType != LoginType.TYPE_AUTO_LOGIN && BaseLoginStrategy.isLoginValid(mLoginType)) {
            mLoginStrategy = DependencyManager.getLoginStrategy(this, mLoginType, this);
        }
        if (mLoginStrategy == null) {
            onLoginFail(ErrorConstants.ERR_UNKNOWN);
        } else {
            // The observer is added before startLogin, so a result reported while startLogin runs
            // still reaches it.
            addObserver(mLoginObserver, 0);
            if (loginInfo != null) {
                Map<String, String> customInfo = new HashMap<String, String>();
                // Only non-empty keys with String values are copied. For example, {"a":"x", "b":5,
                // "":"y"} becomes {"a":"x"}.
                for (String key : loginInfo.keySet()) {
                    if (!TextUtils.isEmpty(key)) {
                        Object obj = loginInfo.get(key);
                        if (obj instanceof String) {
                            customInfo.put(key, (String) obj);
                        }
                    }

                }
                mLoginStrategy.setLoginInfo(customInfo);
            }
            mLoginStrategy.startLogin();
        }
    }

    /**登录结果观察者*/
    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int state, Map<String, String> loginInfo, JSONObject extras) {
            // The observer is removed after handling, so it acts on a single login result.
            onLoginSuccess();
            deleteObserver(mLoginObserver);
        }
        
        @Override
        protected void onFail(int state, Map<String, String> loginInfo, JSONObject extras) {
            onLoginFail(state);
            deleteObserver(mLoginObserver);
        }
    };

    /**
     * 登录成功，广播当前用户信息
     */
    private void onLoginSuccess() {
        // Success is only reported when a current user exists. Without one, the outcome is treated
        // as a failure with ERR_UNKNOWN.
        UserManager um = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = um.getCurrentUser();
        if (user != null) {
            Intent refreshIntent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            // setPackage limits delivery of the broadcast to receivers in this app.
            refreshIntent.setPackage(getPackageName());
            refreshIntent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
            refreshIntent.putExtra("uid", user.getAppUid());
            refreshIntent.putExtra("token", user.getAppToken());
            refreshIntent.putExtra("login_type", user.getLoginType());
            sendBroadcast(refreshIntent);
            finish();
        } else {
            onLoginFail(ErrorConstants.ERR_UNKNOWN);
        }
    }

    /**
     * 登录失败，广播失败结果
     * 
     * @param state
     */
    private void onLoginFail(int state) {
        
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
        intent.putExtra("success", false);
        // The failure broadcast carries the type requested by the Intent, which may be null. The
        // success broadcast carries the logged-in user's type instead.
        intent.putExtra("login_type", mLoginType);
        intent.putExtra("", state);
        sendBroadcast(intent);
        finish();

    }

    @Override
    public void onSuccess(int state, Map<String, String> loginInfo, BaseLoginStrategy strategy) {

    }

    @Override
    public void onFail(int state, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        // A pre-login failure ends the flow like a login failure and also drops the observer.
        onLoginFail(state);
        deleteObserver(mLoginObserver);
    }
}
