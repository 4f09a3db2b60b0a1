package com.galnotra.sdk.base.handler;

import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to send a verification code.
 */
public class VerifyHandler extends BaseProtoHandler {

    /**
     * Sends the code that lets the player reset the password of playerId to the account's
     * associated address of assocType (1 e-mail).
     */
    public void sendFindPassRequest(String playerId, int assocType) {
        Map<String, String> params = new HashMap<>();
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
        params.put("player_id", playerId);
        // assoc_type is sent as a decimal string.
        params.put("assoc_type", "" + assocType);
        sendHttpsRequest(Constants.ObserverConstants.CMD_FIND_PASS_VERIFY, params);
    }

    @Override
    protected void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra, boolean bOk, int result, JSONObject obj) {
        // Payload: [bOk, result, params]. result is ERR_SUCCESS on success and otherwise the
        // failure's code.
        notifyObservers(cmd, bOk, bOk ? ErrorConstants.ERR_SUCCESS : result, requestAttrs);
    }
}
