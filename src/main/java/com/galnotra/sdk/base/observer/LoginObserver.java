/*
 * Dispatches CMD_LOGIN notifications: entry zero chooses onSuccess or onFail, and both receive the
 * error code, the request map and a JSONObject taken from entry three. Other commands and payloads
 * shorter than three entries are ignored. Both callbacks do nothing unless overridden.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

import org.json.JSONObject;

public class LoginObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if (cmd == Constants.ObserverConstants.CMD_LOGIN && data != null && data.length >= 3) {
            boolean bSuccess = (boolean) data[0];
            if (bSuccess) {
                onSuccess(
                        (int) data[1],
                        (Map<String, String>) data[2],
                        (JSONObject) data[3]);
            } else {
                onFail(
                        (int) data[1],
                        (Map<String, String>) data[2],
                        (JSONObject) data[3]);
            }
        }
    }

    protected void onSuccess(int errCode, Map<String, String> request, JSONObject data) {

    }

    protected void onFail(int errCode, Map<String, String> request, JSONObject data) {

    }
}
