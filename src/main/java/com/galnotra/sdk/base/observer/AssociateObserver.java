/*
 * Turns check-associate and associate notifications into typed onSuccess or onFail callbacks. The
 * payload after the command is read as a success flag, an error code and a request map. On success
 * with at least five entries, it also carries the bound phone and email. Other commands, or
 * payloads shorter than three entries, are ignored.
 */
package com.galnotra.sdk.base.observer;

import com.galnotra.sdk.common.constant.Constants;

import java.util.Map;

public abstract class AssociateObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if ((cmd == Constants.ObserverConstants.CMD_CHECK_ASSOCIATE || cmd == Constants.ObserverConstants.CMD_ASSOCIATE)
                && data != null && data.length >= 3) {
            boolean bSuccess = (boolean) data[0];
            if (bSuccess) {
                String phoneNum = null;
                String email = null;
                // Phone and email are optional trailing entries; with only three or four entries
                // both are passed as null.
                if (data.length >= 5) {
                    phoneNum = (String) data[3];
                    email = (String) data[4];
                }
                onSuccess(cmd, (int) data[1], (Map<String, String>) data[2], phoneNum, email);
            } else {
                onFail(cmd, (int) data[1], (Map<String, String>) data[2]);
            }
        }
    }

    protected void onSuccess(int cmd, int errCode, Map<String, String> request, String bindPhone, String bindEmail) {

    }

    protected void onFail(int cmd, int errCode, Map<String, String> request) {

    }

}
