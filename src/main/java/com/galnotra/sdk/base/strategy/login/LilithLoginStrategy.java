package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;
import android.text.TextUtils;

import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.EncryptUtils;

import java.util.Map;

/**
 * This is SDK's own login strategy with player id and password:
 * the pre-login phase requires non-empty "player_id" and "pass" values
 * and encrypts the plain password before the login continues.
 */
public abstract class LilithLoginStrategy extends BaseLoginStrategy {

    protected LilithLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        if(loginInfo != null
                && loginInfo.containsKey("player_id")
                && loginInfo.containsKey("pass")) {
            String playerId = loginInfo.get("player_id");
            String pwd = loginInfo.get("pass");
            if(!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(pwd)) {
                pwd = EncryptUtils.encrypt(pwd);
                loginInfo.put("pass", pwd);
                notifyPreLoginFinish(true, ErrorConstants.ERR_SUCCESS, loginInfo);
            } else {
                // An empty id or password fails with -1 and the password is left unencrypted.
                notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, loginInfo);
            }
        } else {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, loginInfo);
        }
    }

}
