/*
 * Handles CMD_PAY_SIGN notifications: entry zero picks the branch, entry one is the request map
 * and entry two is a Bundle result. The fourth entry differs by outcome: a JSONObject response on
 * success and an int error code on failure. The sender's payload layout must match the outcome it
 * reports.
 */
package com.galnotra.sdk.base.observer;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

import org.json.JSONObject;

public class PaySignObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if (cmd == Constants.ObserverConstants.CMD_PAY_SIGN && data != null && data.length >= 3) {
            boolean bSuccess = (boolean) data[0];
            if (bSuccess) {
                onSuccess((Map<String, String>) data[1],
                        (Bundle) data[2],
                        (JSONObject) data[3]);
            } else {
                onFail((Map<String, String>) data[1],
                        (Bundle) data[2],
                        (int) data[3]);
            }
        }
    }

    protected void onSuccess(Map<String, String> request, Bundle payResult, JSONObject response) {

    }

    protected void onFail(Map<String, String> request, Bundle payResult, int errCode) {

    }

}
