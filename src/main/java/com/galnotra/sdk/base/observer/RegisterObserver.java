/*
 * Turns CMD_REGISTER notifications into onSuccess or onFail, chosen by the leading boolean. Each
 * callback is given the error code and request map from the next two entries; shorter payloads and
 * other commands do nothing.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

public class RegisterObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if (cmd == Constants.ObserverConstants.CMD_REGISTER && data != null && data.length >= 3) {
            boolean bSuccess = (boolean) data[0];
            if (bSuccess) {
                onSuccess((int) data[1], (Map<String, String>) data[2]);
            } else {
                onFail((int) data[1], (Map<String, String>) data[2]);
            }
        }
    }

    protected void onSuccess(int errCode, Map<String, String> request) {
    }

    protected void onFail(int errCode, Map<String, String> request) {
    }

}
