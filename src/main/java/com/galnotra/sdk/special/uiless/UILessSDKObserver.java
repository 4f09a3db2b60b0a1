/*
 * Adds a switch-account callback pair on top of SDKObserver: onUpdate splits TYPE_SWITCH_ACCOUNT
 * updates into success and failure, and subclasses override the two empty hooks.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;

public abstract class UILessSDKObserver extends SDKObserver {

    @Override
    protected void onUpdate(int type, Object[] params) {
        super.onUpdate(type, params);
        switch (type) {
            // Only a Boolean false in params[0] counts as failure, taking login type from
            // params[1] and error code from params[2]; anything else is read as uid, token and
            // login type in the first three slots.
            case Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT:
                // 切换和绑定帐号
                if (!(params[0] instanceof Boolean)
                        || ((boolean) params[0] != false)) {
                    onSwitchAccountFinish((long) params[0], (String) params[1], (LoginType) params[2]);

                } else {
                    onSwitchAccountFailed((LoginType) params[1], (int) params[2]);
                }
                break;

            default:
                // do nothing
                break;
        }
    }

    protected void onSwitchAccountFinish(long appUid, String accessToken, LoginType loginType) {

    }

    protected void onSwitchAccountFailed(LoginType type, int errCode) {

    }
}
