/*
 * Resets a password using a verification code and reports the outcome to observers. resetPassword
 * calls sendHttpsRequest directly, without the device-field helper or an extra bundle. onReceive
 * turns the reply into either a success or the server's error code.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.EncryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPassHandler extends BaseProtoHandler {

    public void resetPassword(String playerId, String passWd, String verifyCode, int assocType) {

        // If the player id, password or verification code is empty, nothing is sent and observers
        // are not notified.
        if (!(TextUtils.isEmpty(playerId) || TextUtils.isEmpty(passWd) || TextUtils.isEmpty(verifyCode))) {

            final Map<String, String> params = new HashMap<>();
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
            params.put("player_id", playerId);
            params.put("pass", EncryptUtils.encrypt(passWd));
            params.put("code", verifyCode);
            // assocType is sent as its decimal string; for example, 2 becomes "2".
            params.put("assoc_type", "" + assocType);

            sendHttpsRequest(Constants.ObserverConstants.CMD_RESET_PASS, params);
        }
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject data) {

        switch (cmd) {

            case Constants.ObserverConstants.CMD_RESET_PASS: {
                // Neither branch passes the reply body, and failure carries the result code as
                // given.
                if (bOk) {
                    // reset succeed, notify observers
                    notifyObservers(cmd, true, ErrorConstants.ERR_SUCCESS, requestAttrs);
                }
                else {
                    // reset failed, notify observers
                    notifyObservers(cmd, false, result, requestAttrs);
                }
                break;
            }


            default: {
                break;
            }
        }
    }
}
