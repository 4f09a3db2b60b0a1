package com.galnotra.sdk.base.observer;

import java.util.Map;

/**
 * One observer serves commands 20, 21 and 22. The callbacks receive the command so they can tell
 * them apart.
 */
public class VerifyObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if ((cmd == 20
                || cmd == 21
                || cmd == 22)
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
