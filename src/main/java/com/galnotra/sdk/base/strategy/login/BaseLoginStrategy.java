package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.SingleClickListener;
import com.galnotra.sdk.base.handler.BindHandler;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.LoginHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class of all login strategies:
 * prepares the login info, runs the pre-login step of the concrete strategy
 * and then hands the result over to login, bind or action re-auth.
 */
public abstract class BaseLoginStrategy extends BaseStrategy<BaseLoginStrategy.PreLoginListener, LoginType> {

    private static final String TAG = "BaseLoginStrategy";

    protected  static final int TYPE_LOGIN = 1;
    protected  static final int TYPE_BIND = 2;
    protected  static final int TYPE_ACTION_REAUTH = 3;

    protected boolean mHandlePreLoginErr = true;
    private int mStrategyType;

    protected OnClickListener mExternalClickListener;
    protected Map<String, String> mLoginInfo;
    protected final Bundle mExtraInfo = new Bundle();

    /**
     * PreLoginListener: a notification to tell caller whether the pre-login is successful or not
     */
    public interface PreLoginListener {
        /**
         * This method is called when pre-login is successful
         * and you can obtain the loginInfo to help you decide whether the login pattern is valid.
         * @param extra error code, 0 on success
         * @param bundle login info map
         * @param strategy login client instance
         */
        void onSuccess(int extra, Map<String, String> bundle, BaseLoginStrategy strategy);

        /**
         * Pre-login failed due to some reasons
         * @param errorCode negative error code
         * @param bundle login info map
         * @param strategy login client instance
         */
        void onFail(int errorCode, Map<String, String> bundle, BaseLoginStrategy strategy);
    }

    public interface PostExecuteListener {
        void onResult(boolean bSuccess, User user, Bundle bundle);
    }

    public interface ActionListener {
        void onResult(boolean bSuccess, int errCode, Bundle data);
    }

    public interface OnClickListener {
        /**
         * Clients will be notified when login button is clicked
         * @param button button that will used for login..
         * @param strategy to login instance
         * @return true if you want to handle it yourself otherwise false
         */
        boolean onClick(View button, BaseLoginStrategy strategy);
    }

    /**
     * Create a strategy instance by class name
     *
     * @param activity   login from
     * @param type       login type
     * @param strategyClsName  class name of the specific login strategy
     * @param listener   a callback for user to catch the event
     * @return the strategy, or null if it could not be created
     */
    public static BaseLoginStrategy createStrategy(final Activity activity,
                                                   LoginType type,
                                                   String strategyClsName,
                                                   PreLoginListener listener) {
        // Returns null on an empty name, an unknown class, a class outside the BaseLoginStrategy
        // hierarchy or a failed construction; the thrown LilithSDKException is caught and logged
        // here too.
        BaseLoginStrategy strategy = null;
        if (!TextUtils.isEmpty(strategyClsName)) {
            try {
                Class<?> cls = Class.forName(strategyClsName);
                if (cls == null || !BaseLoginStrategy.class.isAssignableFrom(cls)) {
                    throw new LilithSDKException(strategyClsName + " is not a subclass of BaseLoginStrategy..");
                }
                strategy = createStrategy(activity, type, (Class<? extends BaseLoginStrategy>)cls, listener);
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return strategy;
    }

    public static BaseLoginStrategy createStrategy(final Activity activity,
                                                   LoginType type,
                                                   Class<? extends BaseLoginStrategy> clz,
                                                   PreLoginListener listener) {
        BaseLoginStrategy strategy = null;
        // Subclasses must declare an (Activity, LoginType, PreLoginListener) constructor;
        // setAccessible lets it be protected, as the shown strategies' are.
        if (clz != null && isLoginValid(type)) {
            try {
                Constructor<? extends BaseLoginStrategy> cs = clz.getDeclaredConstructor(Activity.class,
                        LoginType.class,
                        PreLoginListener.class);
                cs.setAccessible(true);
                strategy = cs.newInstance(activity, type, listener);
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return strategy;
    }

    /**
     * Hand out the login request
     * @param loginInfo contains login parameters such as type and auth_type
     */
    protected abstract void doPreLogin(Map<String, String> loginInfo);

    /**
     * Get loginButton
     * @param marginPixel value passed in from createLoginButton
     * @return the login button view
     */
    protected abstract View getLoginButton(int marginPixel);

    /**
     * Hook called after the user has logged in
     * @param user instance
     * @param userExtra extra data
     * @param listener to tell client it has done its work
     * @return true if the current strategy handles the post-login processing, else false
     */
    public boolean executeAfterLogin(User user, JSONObject userExtra, PostExecuteListener listener) {
        return false;
    }

    /**
     * get login channel name
     * @return name, null by default
     */
    public String getLoginName() {
        return null;
    }

    /**
     * Override this if the strategy supports additional actions; does nothing by default.
     *
     * @param cmd      action command
     * @param bundle   action args
     * @param listener for callback
     */
    public void doAction(int cmd, Bundle bundle, ActionListener listener) {

    }

    /**
     * A type is usable only when its config switch is on and, for third-party logins, the ids they
     * need exist. Types not listed stay false; a null type throws from the switch.
     */
    public static boolean isLoginValid(LoginType type) {
        boolean bValid = false;
        Bundle config = SDKRuntime.getInstance().getReadableConfigInfo();
        switch (type) {
            case TYPE_QUICK_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_quick", false);
            }break;
            case TYPE_LILITH_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_lilith", false);
            }break;
            case TYPE_MOBILE_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_mobile", false);
            }break;
            case TYPE_FACEBOOK_LOGIN: {
                // Facebook login also needs API level ICE_CREAM_SANDWICH_MR1 or higher.
                bValid = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && config.getBoolean("lilith_sdk_switcher_login_fb", false)
                        && config.containsKey("lilith_sdk_facebook_app_id"));
            }break;
            case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_google_plus", false)
                        && config.containsKey("lilith_sdk_google_play_services_version");
            }break;
            case TYPE_GOOGLE_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_google", false)
                        && config.containsKey("lilith_sdk_google_play_services_version")
                        && config.containsKey("lilith_sdk_google_server_client_id");
            }break;
            case TYPE_WECHAT_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_wechat", false)
                        && config.containsKey("lilith_sdk_wechat_app_id");
            }break;
            case TYPE_QQ_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_qq", false)
                        && config.containsKey("lilith_sdk_qq_app_id");
            }break;
            case TYPE_AUTO_LOGIN: {
                bValid = config.getBoolean("lilith_sdk_switcher_login_auto", false);
            }break;
        }
        return bValid;
    }

    protected BaseLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    protected final int getStrategyType() {
        return mStrategyType;
    }

    /**
     * Automatically add a tag and click listener for the generation of the button
     * @return the button with click listener and tag added
     */
    public final View createLoginButton() {
        return createLoginButton(0);
    }

    /**
     * login button will be created by strategy itself
     * @param marginPixel passed on to getLoginButton
     * @return the generated button
     */
    public final View createLoginButton(int marginPixel) {
        // A strategy without a button, such as auto login, returns null and gets no tag or
        // listener.
        View view = getLoginButton(marginPixel);
        if(view != null) {
            view.setTag(mType);
            // The external listener runs first; returning true stops startLogin, so that listener
            // then owns the login.
            OnClickListener innerClickListener = new OnClickListener() {
                @Override
                public boolean onClick(View button, BaseLoginStrategy strategy) {
                    boolean bBlock = false;
                    if (mExternalClickListener != null) {
                        bBlock = mExternalClickListener.onClick(button, strategy);
                    }
                    if (!bBlock) {
                        startLogin();
                    }
                    return true;
                }
            };
            final OnClickListener listener = innerClickListener;
            // SingleClickListener wraps the click.
            SingleClickListener scl = new SingleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    listener.onClick(button, BaseLoginStrategy.this);
                }
            });
            view.setOnClickListener(scl);
        }
        return view;
    }


    /**
     * set login info map, so user can attach his/her own defined parameters to info <key, value>
     * @param loginInfo map
     * @return Login Strategy
     */
    public BaseLoginStrategy setLoginInfo(Map<String, String> loginInfo) {
        mLoginInfo = loginInfo;
        return this;
    }

    /**
     * Developers can add their own click handler, which is called when the login button is clicked;
     * it decides whether the login is intercepted
     * @param externalClickListener click handler
     * @return Login Strategy
     */
    public BaseLoginStrategy setExternalClickListener(OnClickListener externalClickListener) {
        mExternalClickListener = externalClickListener;
        return this;
    }

    /**
     * Set whether pre-login errors are handled by the SDK
     * @param bHandle handle pre-login error or not
     * @return Login Strategy
     */
    public BaseLoginStrategy setHandlePreLoginError(boolean bHandle) {
        mHandlePreLoginErr = bHandle;
        return this;
    }

    public OnClickListener getExternalClickListener() {
        return mExternalClickListener;
    }

    public final void startLogin() {
        startLogin(null);
    }

    /**
     * start the login process
     */
    public final void startLogin(Bundle extra) {
        // Extras from a previous run are cleared so they cannot leak into this login.
        mExtraInfo.clear();
        if(extra != null) {
            mExtraInfo.putAll(extra);
        }
        mStrategyType = TYPE_LOGIN;
        // A fresh map is built each time, so doPreLogin may change it without touching mLoginInfo;
        // the type fields written after the copy override caller keys of the same name.
        Map<String, String> loginInfo = new HashMap<String, String>();
        if(mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        if(mType != null) {
            // -1 means the type has no such code, so that key is left out.
            if (mType.getLoginType() != Constants.LoginConstants.TYPE_VALUE_NONE) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != Constants.LoginConstants.AUTH_TYPE_VALUE_NONE) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfo);
    }

    public final void startBind() {
        mExtraInfo.clear();
        mStrategyType = TYPE_BIND;
        Map<String, String> loginInfo = new HashMap<String, String>();
        if(mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        // "is_reg" is set before the type fields and user credentials, which override any caller
        // values of the same keys.
        loginInfo.put("is_reg", "0");
        if(mType != null) {
            if (mType.getLoginType() != Constants.LoginConstants.TYPE_VALUE_NONE) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != Constants.LoginConstants.AUTH_TYPE_VALUE_NONE) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        // Manager 0 is cast to UserManager.
        UserManager userManager = (UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if(user != null) {
            loginInfo.put("app_uid", "" + user.getAppUid());
            loginInfo.put("app_token", user.getAppToken());
            preLogin(loginInfo);
        } else {
            // Binding needs a logged-in user; with none, it fails with -3 without calling
            // preLogin.
            notifyPreLoginFinish(false, ErrorConstants.ERR_LOGIN_STATE_INVALID, loginInfo);
        }
    }

    /**
     * Start the action, relogin, etc.
     * @param actionId action ID
     * @param actionBundle Additional parameters
     */
    public final void startActionReAuth(int actionId, Bundle actionBundle) {
        mExtraInfo.clear();
        mStrategyType = TYPE_ACTION_REAUTH;
        // The action id and bundle are kept in mExtraInfo so notifyPreLoginFinish can pass them to
        // onActionReAuth.
        mExtraInfo.putInt("action_id", actionId);
        if(actionBundle != null) {
            mExtraInfo.putBundle("action_bundle", actionBundle);
        }
        Map<String, String> loginInfo = new HashMap<String, String>();
        if(mLoginInfo != null) {
            loginInfo.putAll(mLoginInfo);
        }
        if(mType != null) {
            if (mType.getLoginType() != Constants.LoginConstants.TYPE_VALUE_NONE) {
                loginInfo.put("type", "" + mType.getLoginType());
            }
            if (mType.getAuthType() != Constants.LoginConstants.AUTH_TYPE_VALUE_NONE) {
                loginInfo.put("auth_type", "" + mType.getAuthType());
            }
        }
        preLogin(loginInfo);
    }

    private void preLogin(Map<String, String> loginInfo) {
        // No network info counts as offline: fails with -2 and doPreLogin is never called.
        if(DeviceUtils.getNetworkInfo(getActivity()) == null) {
            notifyPreLoginFinish(false, ErrorConstants.ERR_NETWORK, loginInfo);
        } else {
            doPreLogin(loginInfo);
        }
    }

    protected void onActionReAuth(boolean bSuccess, int errCode, int actionId, Bundle bundle) {

    }

    /**
     * Listener callbacks are posted to the main thread, but the login, bind or re-auth work runs
     * right away on the calling thread, so it may start before the listener hears of success.
     */
    protected void notifyPreLoginFinish(boolean bSuccess, final int errCode, final Map<String, String> loginInfo) {
        final Handler  mHandler = new Handler(Looper.getMainLooper());
        if(bSuccess) {
            if(mListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(errCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // mStrategyType is set by startLogin, startBind or startActionReAuth; before any of
            // them it is 0 and no case matches.
            switch (mStrategyType) {
                case TYPE_LOGIN: {
                    // Handler 0 is cast to LoginHandler.
                    LoginHandler handler = (LoginHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.LOGIN_HANDLER);
                    handler.login(loginInfo, mExtraInfo, this);
                }break;
                case TYPE_BIND: {
                    // Handler 2 is cast to BindHandler.
                    BindHandler handler = (BindHandler)SDKRuntime.getInstance().getHandler(HandlerCenter.BIND_HANDLER);
                    handler.bind(loginInfo, mExtraInfo);
                }break;
                case TYPE_ACTION_REAUTH: {
                    int actionId = mExtraInfo.getInt("action_id");
                    Bundle actionBundle = mExtraInfo.getBundle("action_bundle");
                    onActionReAuth(true, ErrorConstants.ERR_SUCCESS, actionId, actionBundle);
                }break;
            }
        } else {
            if(mType != null) {
                LogUtils.d(mType.name(), "pre login failed, strategy type = " + mStrategyType + ", errcode = " + errCode);
            }
            if(mListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errCode, loginInfo, BaseLoginStrategy.this);
                    }
                });
            }
            // On failure only action re-auth gets a follow-up; login and bind failures reach just
            // the listener.
            switch (mStrategyType) {
                case TYPE_ACTION_REAUTH: {
                    int actionId = mExtraInfo.getInt("action_id");
                    Bundle actionBundle = mExtraInfo.getBundle("action_bundle");
                    onActionReAuth(false, errCode, actionId, actionBundle);
                }break;
            }
        }
    }

    /**
     * Lazily creates the "user_extra" bundle inside mExtraInfo, so values put here go along with
     * the extras passed to login or bind until the next start call clears them.
     */
    protected Bundle getUserExtra() {
        Bundle ret = null;
        if(mExtraInfo.containsKey("user_extra")) {
            ret = mExtraInfo.getBundle("user_extra");
        } else {
            ret = new Bundle();
            mExtraInfo.putBundle("user_extra", ret);
        }
        return ret;
    }

    protected void putUserExtra(String key, String value) {
        // Empty or null keys are ignored.
        if(!TextUtils.isEmpty(key)) {
            getUserExtra().putString(key, value);
        }
    }

}
