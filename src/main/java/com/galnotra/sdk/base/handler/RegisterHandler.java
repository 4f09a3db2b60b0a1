/*
 * Registers a new account with a player id and password and, on success, makes it the current
 * user. register checks its input, encrypts the password and adds the activation code and device
 * fields. It sends from a background thread and keeps the user name and login type in extra for
 * the reply. onReceive builds the User, stores it, records it as the last login, invokes the login
 * and pay managers and notifies observers. A wrong activation code instead reopens the activation
 * dialog on the top activity and resends.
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
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserDetail;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.EncryptUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterHandler extends BaseProtoHandler {

    private static final String TAG = "RegisterHandler";

    //wrapper specific info into params and send https request
    public void register(String playerId, String passWd, LoginType loginType) {

        // An empty player id or password returns silently: nothing is sent and observers are not
        // told.
        if (!(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(passWd))) {

            final Map<String, String> params = new HashMap<>();
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
            // A null loginType sends -1 for both auth_type and the type kept in extra.
            params.put("auth_type", "" + (loginType == null? -1 : loginType.getAuthType()));
            params.put("player_id", playerId);
            // Only the encrypted form of the password is placed in the request.
            params.put("pass", EncryptUtils.encrypt(passWd));

            // Holds the user_name and type that onReceive reads back from its extra argument.
            final Bundle extra = new Bundle();
            extra.putString("user_name", playerId);
            extra.putString("type", "" + (loginType != null ? loginType.getLoginType() : -1));

            UserManager mgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            if (mgr.containsKey("activate_code")) {
                String actiCode = mgr.getStringExtra("activate_code");
                if (!TextUtils.isEmpty(actiCode)) {
                    params.put("activation_code", actiCode);
                }
            }
            // Device fields are added and the request is sent on the helper's worker thread, so
            // register returns first.
            HandlerHelper.wrapLoginParams(params, SDKRuntime.getInstance().getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    sendHttpsRequest(Constants.ObserverConstants.CMD_REGISTER, params, extra);
                }
            });
        }
    }

    // handle the received http response
    @Override
    protected void onReceive(int cmd, final Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject obj) {

        final JSONObject data = obj;
        switch (cmd) {

            case Constants.ObserverConstants.CMD_REGISTER: {
                if (bOk) {
                    // A success with no body or no request map is reported as ERR_UNKNOWN.
                    if (data != null && requestAttrs != null) {
                        long appUid    = data.optLong("app_uid");
                        String appToken = data.optString("app_token");
                        // A missing uid gives 0 and a missing access_token an empty string, and
                        // then no database row is written below.
                        long platformID = data.optLong("uid");
                        String platformToken = data.optString("access_token");

                        // A user is only created when app_token is non-empty and app_uid is above
                        // 0.
                        if (!TextUtils.isEmpty(appToken) && appUid > 0) {

                            String userName = null;
                            int type = Constants.LoginConstants.TYPE_VALUE_NONE;
                            int authType = Constants.LoginConstants.AUTH_TYPE_VALUE_NONE;

                            if (extra != null) {
                                if (extra.containsKey("user_name")) {
                                    userName = extra.getString("user_name");
                                }
                                if (extra.containsKey("type")) {
                                    // type comes only from extra, and auth_type only from the
                                    // request map. A non-numeric value makes parseInt throw.
                                    type = Integer.parseInt(extra.getString("type"));
                                }
                            }
                            if (requestAttrs.containsKey("auth_type")) {
                                authType = Integer.parseInt(requestAttrs.get("auth_type"));
                            }

                            // set current user
                            LoginType loginType = LoginType.parseValue(type, authType);
                            User user = new User(appUid, appToken, loginType);
                            user.setName(userName);
                            // Every successful registration marks the user as newly registered.
                            user.userInfo.setNewReg(true);

                            UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                            // The current user is set before the database write and the manager
                            // calls, so it is set even when nothing is stored.
                            usrMgr.setCurrentUser(user);

                            // save user into database
                            AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
                            // Unlike login, the account row is written only when the reply carries
                            // both a platform id above 0 and a non-empty platform token.
                            if (platformID > 0 && !TextUtils.isEmpty(platformToken)) {
                                UserDetail ud = new UserDetail(user);
                                ud.setPlatformID(platformID);
                                ud.setPlatformToken(platformToken);
                                dbHelper.insertAccount(ud);
                            }

                            // 将最后一次成功登录的用户ID存入SP
                            SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
                            if (sp != null) {
                                // commit writes synchronously, so the last-login id is saved
                                // before the managers run.
                                sp.edit().putLong("last_login_ID", appUid).commit();
                            }

                            // 通知登录模块
                            for (BaseManager mgr : SDKRuntime.getInstance().getManagerCenter().getLoginManagers()) {
                                // Each non-null login manager gets doAfterLogin with the new user
                                // already current, and pay managers then get reConsumePurchased.
                                if (mgr != null) {
                                    mgr.invoke("doAfterLogin");
                                }
                            }

                            // reConsumePurchased
                            for (BaseManager mgr : SDKRuntime.getInstance().getManagerCenter().getPayManagers()) {
                                if (mgr != null) {
                                    mgr.invoke("reConsumePurchased");
                                }
                            }

                            // register successful, notify observers
                            notifyObservers(cmd, true, ErrorConstants.ERR_SUCCESS, requestAttrs);
                        }
                        else {
                            // Like the success notice, these failure notices omit the reply body.
                            // A missing token or a uid of 0 is reported as ERR_UNKNOWN.
                            notifyObservers(cmd, false, ErrorConstants.ERR_UNKNOWN, requestAttrs);
                        }
                    }
                    else {
                        notifyObservers(cmd, false, ErrorConstants.ERR_UNKNOWN, requestAttrs);
                    }
                }
                else {
                    onUserRegisterFail(cmd, result, requestAttrs, extra, data);
                }
                break;
            }


            default: {
                break;
            }
        }
    }

    /**
     * Uses the top activity from the activity record rather than a login strategy, so the retry
     * only needs some live, non-finishing activity.
     */
    private void onUserRegisterFail(final int cmd, int errorCode, final Map<String, String> requestAttrs, final Bundle extra, JSONObject data) {

        boolean mark = false;

        final Activity activity = SDKRuntime.getInstance().getActivityRecord().getTopActivity();
        if (activity != null && !activity.isFinishing()) {

            // wrong activation code: let the user enter it again and retry
            if (errorCode == ErrorConstants.ERR_SERVER_ACTI_CODE_INCORRECT) {
                // Only a wrong activation code triggers the retry. mark then suppresses the
                // failure notice, and observers hear only the result of the resent request.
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
                                // The resend copies the original request map, including the
                                // encrypted password, and adds the activation code now held by the
                                // user manager. It reuses the same command and extra.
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

        if (!mark) {
            // Any other error, or the lack of a usable activity, is logged and sent to observers
            // with the server code and reply body.
            LogUtils.re(TAG, "register failed, errCode = " + errorCode);
            // register failed, notify observers
            notifyObservers(cmd, false, errorCode, requestAttrs, data);
        }
    }
}
