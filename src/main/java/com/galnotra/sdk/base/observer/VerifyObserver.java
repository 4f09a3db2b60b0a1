/*
 * Serves three verification commands with one pair of callbacks: SMS login, find-password and
 * associate. The command is passed through so subclasses can tell them apart. The leading boolean
 * selects onSuccess or onFail, followed by the error code and request map; payloads shorter than
 * three entries are ignored.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

public class VerifyObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if ((cmd == Constants.ObserverConstants.CMD_SMS_LOGIN_VERIFY
                || cmd == Constants.ObserverConstants.CMD_FIND_PASS_VERIFY
                || cmd == Constants.ObserverConstants.CMD_ASSOCIATE_VERIFY)
                && data != null && data.length >= 3) {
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
