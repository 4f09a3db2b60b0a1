package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * Auto login strategy:
 * Only those who have previously created an account can log in directly,
 * which means the loginInfo has to be loaded with non-empty "player_id" and "pass" values.
 */
public class AutoLoginStrategy extends BaseLoginStrategy {

    protected AutoLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    @Override
    protected View getLoginButton(int marginPixel) {
        return null;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if(loginInfo != null
                && loginInfo.containsKey("player_id")
                && loginInfo.containsKey("pass")) {
            String usr = loginInfo.get("player_id");
            String pwd = loginInfo.get("pass");
            if(!TextUtils.isEmpty(usr) && !TextUtils.isEmpty(pwd)) {
                notifyPreLoginFinish(true, ErrorConstants.ERR_SUCCESS, loginInfo);
            } else {
                notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, loginInfo);
            }
        } else {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, loginInfo);
        }
    }
}
