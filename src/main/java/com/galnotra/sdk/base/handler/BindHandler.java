/*
 * Binds a third-party account to the current user through CMD_BIND. bind merges identifier info
 * and the caller's login info into the params, lets HandlerHelper add login params, then sends. On
 * success onReceive records the bound login type on the user, stores the open id and token in the
 * account database when extra holds both, runs doAfterLogin on each login manager and notifies
 * observers; on failure it only notifies them with the error code.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a third-party account to the logged-in user.
 */
public class BindHandler extends BaseProtoHandler {

    public void bind(Map<String, String> loginInfo, final Bundle extra) {
        final Map<String, String> params = new HashMap<>();
        // Identifiers go in first, so a loginInfo entry with the same key overrides them.
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        if (loginInfo != null) {
            params.putAll(loginInfo);
        }
        // The request is sent from this Runnable, so it goes out only when HandlerHelper runs it
        // after adding the login params.
        HandlerHelper.wrapLoginParams(params, SDKRuntime.getInstance().getApplicationContext(), new Runnable() {
            @Override
            public void run() {
                sendHttpsRequest(Constants.ObserverConstants.CMD_BIND, params, extra);
            }
        });
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject obj) {
        // Answers for any other cmd are ignored.
        if (cmd != Constants.ObserverConstants.CMD_BIND) {
            return;
        }
        if (!bOk) {
            // Observers get (success flag, result code, request params) on both paths.
            notifyObservers(cmd, false, result, requestAttrs);
            return;
        }

        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        // With no current user nothing is recorded locally, yet the managers still run and
        // observers still get success.
        if (user != null) {
            // type and auth_type are read from the request params; a missing one becomes -1.
            LoginType bound = LoginType.parseValue(parseInt(requestAttrs.get("type")), parseInt(requestAttrs.get("auth_type")));
            user.userInfo.addBoundLoginType(bound);
            if (extra != null && extra.containsKey("third_party_open_id") && extra.containsKey("third_party_access_token")) {
                AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
                dbHelper.insertThirdPartyInfo(new ThirdPartyInfo(user.getAppUid(), bound,
                        extra.getString("third_party_open_id"), extra.getString("third_party_access_token")), true);
            }
        }

        for (BaseManager mgr : SDKRuntime.getInstance().getManagerCenter().getLoginManagers()) {
            if (mgr != null) {
                mgr.invoke("doAfterLogin");
            }
        }
        notifyObservers(cmd, true, ErrorConstants.ERR_SUCCESS, requestAttrs);
    }

    /**
     * Null or empty gives -1; a non-numeric value throws NumberFormatException.
     */
    private static int parseInt(String value) {
        return TextUtils.isEmpty(value) ? -1 : Integer.parseInt(value);
    }
}
