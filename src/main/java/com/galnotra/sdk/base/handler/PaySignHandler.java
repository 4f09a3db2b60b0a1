/*
 * Sends a pay-sign request for the current user and passes the result to observers. The caller's
 * fields are copied and the user's credentials and device ids are added. The request is then sent
 * from a background thread after the advertising id lookup. With no current user, the failure is
 * reported straight through onReceive.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PaySignHandler extends BaseProtoHandler {

   public void sendPaySignRequest(final Map<String, String> info, final Bundle extra) {

       final Map<String, String> params = new HashMap<>();
       if (info != null) {
           params.putAll(info);
       }
       UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
       // Without a current user no request is made, and observers get ERR_LOGIN_STATE_INVALID on
       // the calling thread.
       User user = usrMgr.getCurrentUser();
       if (user != null) {

           // Put after the caller's fields, so these credentials replace any app_uid or app_token
           // the caller passed.
           params.put("app_uid", "" + user.getAppUid());
           params.put("app_token", user.getAppToken());

           SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
           params.put("plat_type", "1");
           final String androidID = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
           if (!TextUtils.isEmpty(androidID)) {
               params.put("device_id2", androidID);
           }

           // Only the advertising id is read on the worker. The send also happens there, so this
           // method returns before the request goes out.
           new Thread() {
               @Override
               public void run() {
                   String googleID = DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext());
                   if (!TextUtils.isEmpty(googleID)) {
                       params.put("device_id1", googleID);
                   }
                   sendHttpsRequest(Constants.ObserverConstants.CMD_PAY_SIGN, params, extra);
               }
           }.start();

       }
       else {
           // Passes the caller's original map, not params, as the request attributes, with null
           // data.
           onReceive(Constants.ObserverConstants.CMD_PAY_SIGN, info, extra, false, ErrorConstants.ERR_LOGIN_STATE_INVALID, null);
       }
   }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject data) {
        switch (cmd) {
            case Constants.ObserverConstants.CMD_PAY_SIGN: {
                if (bOk) {
                    // Success passes on the reply body, while failure passes the result code
                    // through a different notifyObservers overload.
                    notifyObservers(cmd, true, requestAttrs, extra, data);
                }
                else {
                    notifyObservers(cmd, false, requestAttrs, extra, result);
                }
                break;
            }

            default:
                break;
        }
    }
}
