/*
 * Routes CMD_RESET_PASS notifications with at least three payload entries to onSuccess or onFail
 * by the leading boolean. Each callback receives the command, the error code and the request map,
 * and both are empty hooks for subclasses.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

public class ResetPassObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if (cmd == Constants.ObserverConstants.CMD_RESET_PASS && data != null && data.length >= 3) {
            boolean bSuccess = (boolean) data[0];
            if (bSuccess) {
                onSuccess(cmd, (int) data[1], (Map<String, String>) data[2]);
            } else {
                onFail(cmd, (int) data[1], (Map<String, String>) data[2]);
            }
        }
    }

    protected void onSuccess(int cmd, int errCode, Map<String, String> request) {

    }

    protected void onFail(int cmd, int errCode, Map<String, String> request) {

    }

}
