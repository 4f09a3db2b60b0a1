/*
 * Sends the login request and turns the server's reply into a logged-in user. login builds the
 * parameters, keeps a weak reference to the calling login strategy and sends from a background
 * thread. onReceive parses the reply, builds a User and either hands it to the strategy's
 * post-login step or finishes directly in onUserLoginSuccess. onUserLoginSuccess stores the
 * account, invokes the login and pay managers and notifies observers. On failure, a wrong
 * activation code with a live strategy activity reopens the activation dialog and resends instead
 * of reporting the failure.
 */
package com.galnotra.sdk.base.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activate.ActivateCodeDialog;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginHandler extends BaseProtoHandler {

    private static final String TAG = "LoginHandler";

    /**
     * Held weakly so that a pending request does not keep the strategy and its activity reachable.
     * It is set by each login call and cleared after a successful login, after which
     * getLoginStrategy returns null.
     */
    private WeakReference<BaseLoginStrategy> mStrategyRef;

    //wrapper specific info into params and send https request
    public void login(Map<String, String> loginInfo, Bundle extra, final BaseLoginStrategy strategy) {

        // Overwrites any earlier strategy, so with two logins in flight the later caller's
        // strategy is used for both replies.
        this.mStrategyRef = new WeakReference<>(strategy);

        final Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        UserManager mgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        // An activation code stored earlier in the user manager is sent as activation_code; an
        // empty stored value is skipped.
        if (mgr.containsKey("activate_code")) {
            String actiCode = mgr.getStringExtra("activate_code");
            if (!TextUtils.isEmpty(actiCode)) {
                params.put("activation_code", actiCode);
            }
        }
        if (loginInfo != null) {
            // Added after the identifier and activation fields, so caller values under the same
            // keys replace them. The device fields added next replace the caller's in turn.
            params.putAll(loginInfo);
        }

        final Bundle fExtra = extra;
        // The request is sent from the helper's worker thread once the device fields are in, so
        // login returns before anything goes out.
        HandlerHelper.wrapLoginParams(params, SDKRuntime.getInstance().getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                sendHttpsRequest(Constants.ObserverConstants.CMD_LOGIN, params, fExtra);
            }
        });
    }

    // handle the received http response
    @Override
    protected void onReceive(final int cmd, final Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject obj) {

        final JSONObject data = obj;
        // Only CMD_LOGIN is handled; replies for any other command are dropped without notifying
        // observers.
        switch (cmd) {
            case Constants.ObserverConstants.CMD_LOGIN: {

                if (bOk) {
                    // A transport success with no body or no request map is reported as
                    // ERR_UNKNOWN.
                    if (data != null && requestAttrs != null) {
                        // optLong gives 0 and optString gives an empty string when a key is
                        // absent, so a reply missing either field fails the check further down.
                        long appUid    = data.optLong("app_uid");
                        String appToken = data.optString("app_token");
                        boolean bNewReg = data.optBoolean("is_reg");
                        long platformID = 0; // 第三方平台登录时, 用于保存第三方平台的用户ID, 首次登录时用于数据库存储
                        String platformToken = null; // 第三方平台登录时, 用于保存第三方平台的Access token Id, 首次登录时用于数据库存储
                        String bindPhone = null;
                        String bindEmail = null;
                        Set<LoginType> loginTypes = new HashSet<>();

                        // uid and access_token are optional. Without them platformID stays 0 and
                        // platformToken null, and onUserLoginSuccess then stores a plain account.
                        if (data.has("uid")) {
                            platformID = data.optLong("uid");
                        }
                        if (data.has("access_token")) {
                            platformToken = data.optString("access_token");
                        }
                        if (data.has("phone")) {
                            bindPhone = data.optString("phone");
                        }
                        if (data.has("email")) {
                            bindEmail = data.optString("email");
                        }
                        // Each integer in bindings is mapped with an auth type of -1. Entries that
                        // map to the same LoginType are kept once because the target is a set.
                        if (data.has("bindings")) {
                            JSONArray bindings = data.optJSONArray("bindings");
                            if (bindings != null && bindings.length() > 0) {
                                for (int i = 0; i < bindings.length(); i ++) {
                                     int boundType = bindings.optInt(i);
                                     loginTypes.add(LoginType.parseValue(boundType, -1));
                                }
                            }
                        }

                        // A user is only built when app_token is non-empty and app_uid is above 0;
                        // otherwise observers get ERR_UNKNOWN.
                        if (!TextUtils.isEmpty(appToken) && appUid > 0) {
                            String userName = null;
                            int type = Constants.LoginConstants.TYPE_VALUE_NONE;
                            int authType = Constants.LoginConstants.AUTH_TYPE_VALUE_NONE;
                            ThirdPartyInfo tpInfo = null;
                            Bundle userExtra = new Bundle();

                            if (requestAttrs.containsKey("type")) {
                                // parseInt throws NumberFormatException if the value is not a
                                // decimal integer, and that exception propagates out of onReceive.
                                type = Integer.parseInt(requestAttrs.get("type"));
                            }
                            if (requestAttrs.containsKey("auth_type")) {
                                authType = Integer.parseInt(requestAttrs.get("auth_type"));
                            }

                            // 将最后一次成功登录的用户ID存入SP
                            SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                            // Written with commit, which blocks until the value is stored. It
                            // happens before the strategy step, so the id is saved even if that
                            // step never calls back.
                            if (sp != null) {
                                sp.edit().putLong("last_login_ID", appUid).commit();
                            }

                            // Values in extra override the type and auth_type read from the
                            // request map, and user_name is only read from here. For example,
                            // request type "2" with extra type "4" leads to parseValue(4,
                            // authType).
                            if (extra != null) {
                                if (extra.containsKey("type")) {
                                    type = Integer.parseInt(extra.getString("type"));
                                }
                                if (extra.containsKey("auth_type")) {
                                    authType = Integer.parseInt(extra.getString("auth_type"));
                                }

                                if (extra.containsKey("user_name")) {
                                    userName = extra.getString("user_name");
                                }
                                // Third-party info is kept only when both the open id and the
                                // access token are present. Its LoginType uses the type values as
                                // already overridden by extra.
                                if (extra.containsKey("third_party_open_id") &&
                                    extra.containsKey("third_party_access_token")) {
                                    LoginType loginType = LoginType.parseValue(type, authType);
                                    tpInfo = new ThirdPartyInfo(appUid, loginType, extra.getString("third_party_open_id"), extra.getString("third_party_access_token"));
                                }

                                if (extra.containsKey("user_extra")) {
                                    Bundle bundle = extra.getBundle("user_extra");
                                    if (bundle != null && !bundle.isEmpty()) {
                                        userExtra.putAll(bundle);
                                    }
                                }
                            }
                            LoginType loginType = LoginType.parseValue(type, authType);
                            User user = new User(appUid, appToken, loginType);
                            user.setName(userName);
                            user.userInfo.setNewReg(bNewReg);
                            if (!TextUtils.isEmpty(bindPhone)) {
                                user.userInfo.setAssociatePhone(bindPhone);
                            }
                            if (!TextUtils.isEmpty(bindEmail)) {
                                user.userInfo.setAssociateEmail(bindEmail);
                            }
                            // A mobile login drops one fixed type from the bound set before the
                            // set is stored on the user.
                            if (user.getLoginType() == LoginType.TYPE_MOBILE_LOGIN) {
                                loginTypes.remove(LoginType.TYPE_LILITH_LOGIN);
                            }
                            user.userInfo.addBoundLoginTypes(loginTypes);
                            user.userInfo.putUserExtra(userExtra);

                            final ThirdPartyInfo fInfo = tpInfo;
                            final long fPlatformID = platformID;
                            final String fplatformToken = platformToken;

                            BaseLoginStrategy strategy = getLoginStrategy();
                            // The strategy's callback ignores its success flag and retExtra, and
                            // finishes with the user it passes back.
                            BaseLoginStrategy.PostExecuteListener listener = new BaseLoginStrategy.PostExecuteListener() {
                                @Override
                                public void onResult(boolean success, User tuser, Bundle retExtra) {
                                    onUserLoginSuccess(tuser, fPlatformID, fplatformToken, fInfo, cmd, requestAttrs, data);
                                }
                            };
                            // With no strategy, or when executeAfterLogin returns false, the login
                            // finishes here. When it returns true, finishing waits on the
                            // listener, and nothing is reported if the listener is never called.
                            if (strategy == null || !strategy.executeAfterLogin(user, data, listener)) {
                                onUserLoginSuccess(user, fPlatformID, fplatformToken, fInfo, cmd, requestAttrs, data);
                            }
                        }
                        else {
                            notifyObservers(cmd, false, ErrorConstants.ERR_UNKNOWN, requestAttrs, data);
                        }
                    }
                    else {
                        notifyObservers(cmd, false, ErrorConstants.ERR_UNKNOWN, requestAttrs, data);
                    }
                }
                else {
                    onUserLoginFail(cmd, result, requestAttrs, extra, data);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Runs the success steps in order: the current user is set and the account stored before the
     * login and pay managers are invoked, and observers are notified last.
     */
    private void onUserLoginSuccess(User user, long platformID, String platformToken, ThirdPartyInfo info, int cmd, Map<String, String> requestAttrs, JSONObject data){
        // reset mStrategyRef
        if (mStrategyRef != null) {
            // After this clear, a later failure reply finds no strategy and skips the activation
            // retry.
            mStrategyRef.clear();
        }
        // set current user
        UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        usrMgr.setCurrentUser(user);

        // save user into database
        AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);

        // The platform id and token are stored only as a pair; if either is missing, the plain
        // user record is inserted.
        if (platformID > 0 && !TextUtils.isEmpty(platformToken)) {
            UserDetail userDetail = new UserDetail(user);
            userDetail.setPlatformID(platformID);
            userDetail.setPlatformToken(platformToken);
            dbHelper.insertAccount(userDetail);
        } else {
            dbHelper.insertAccount(user);
        }

        Map<String, String> userExtra = user.userInfo.getUserExtra();
        if(userExtra != null && !userExtra.isEmpty()) {
            dbHelper.insertUserExtra(user, userExtra, true);
        }

        // onReceive builds third-party info only when extra carried both the open id and the
        // access token.
        if(info != null) {
            dbHelper.insertThirdPartyInfo(info, true);
        }

        // 通知登录模块
        for (BaseManager mgr : SDKRuntime.getInstance().getManagerCenter().getLoginManagers()) {
            // Each non-null login manager is invoked by name with doAfterLogin, once the new user
            // is current and stored.
            if (mgr != null) {
                mgr.invoke("doAfterLogin");
            }
        }

        // reConsumePurchased
        for (BaseManager mgr : SDKRuntime.getInstance().getManagerCenter().getPayManagers()) {
            // Each non-null pay manager is invoked with reConsumePurchased after the login
            // managers.
            if (mgr != null) {
                mgr.invoke("reConsumePurchased");
            }
        }

        // login successful, notify observers
        notifyObservers(cmd, true, ErrorConstants.ERR_SUCCESS, requestAttrs, data);
    }

    /**
     * Chooses between a retry and reporting the failure. mark records that a retry dialog was
     * scheduled, and in that case observers hear nothing until the resent request answers.
     */
    private void onUserLoginFail(final int cmd, int errorCode, final Map<String, String> requestAttrs, final Bundle extra, JSONObject data){

        boolean mark = false;

        if (this.mStrategyRef != null) {

            // The strategy may already be collected, or cleared by an earlier success; then the
            // error is reported directly.
            BaseLoginStrategy strategy = this.mStrategyRef.get();
            if (strategy != null) {

                final Activity activity = strategy.getActivity();
                if (activity != null && !activity.isFinishing()) {

                    // wrong activation code: let the user enter it again and retry
                    if (errorCode == ErrorConstants.ERR_SERVER_ACTI_CODE_INCORRECT) {
                        mark = true;
                        // Posted to the main looper because the toast and dialog are UI work.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CommonToast.makeCommonText(SDKRuntime.getInstance().getApplicationContext(),
                                        CommonWidgetUtils.getLocalStringResource(SDKRuntime.getInstance().getApplicationContext(),
                                                SDKRuntime.getInstance().isForeign(),
                                                "lilith_sdk_abroad_err_acti_not_correct",
                                                "lilith_sdk_domestic_err_acti_not_correct"),
                                        0).showAtCenter();
                                new ActivateCodeDialog(activity, new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(CommonDialog dialog, int which) {
                                        dialog.dismiss();
                                        // The resend reuses the original request map plus the
                                        // activation code now held by the user manager, with the
                                        // same command and extra. Its reply comes back through
                                        // onReceive.
                                        Map<String, String> params = new HashMap<String, String>();
                                        if (requestAttrs != null) {
                                            params.putAll(requestAttrs);
                                        }
                                        UserManager mgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                                        if (mgr.containsKey("activate_code")) {
                                            params.put("activation_code", mgr.getStringExtra("activate_code"));
                                        }
                                        sendHttpsRequest(cmd, params, extra);
                                    }
                                }).show();
                            }
                        });
                    }
                }
            }
        }
        if (!mark) {
            LogUtils.re(TAG, "login failed, errCode = " + errorCode);
            // Observers receive the server's error code and the reply body unchanged.
            notifyObservers(cmd, false, errorCode, requestAttrs, data);
        }
    }

    private BaseLoginStrategy getLoginStrategy() {
        return mStrategyRef == null? null : mStrategyRef.get();
    }
}
