package com.galnotra.sdk.common.constant;

import java.io.Serializable;

/**
 * Each constant is keyed by the pair (loginType, authType); authType -1 means the login type has
 * no sub-type.
 */
public enum LoginType  implements Serializable {

    // quick login entry
    TYPE_NONE(-1, -1),
    /**
     * TYPE_NONE and TYPE_QUICK_LOGIN share authType -1 but differ in loginType, so parseValue
     * still tells them apart.
     */
    TYPE_QUICK_LOGIN(0, -1),

    // login with lilith platform
    TYPE_COMMON_PLATFORM_LOGIN(1, -1),

    // login with lilith account
    TYPE_LILITH_LOGIN(TYPE_COMMON_PLATFORM_LOGIN.getLoginType(), 0),
    // login with mobile
    TYPE_MOBILE_LOGIN(TYPE_COMMON_PLATFORM_LOGIN.getLoginType(), 1),

    // login with facebook
    TYPE_FACEBOOK_LOGIN(2, -1),

    // login with google+ or google play games
    TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN(4, -1),

    // login with wechat
    TYPE_WECHAT_LOGIN(5, -1),

    // login with qq
    TYPE_QQ_LOGIN(6, -1),

    // login with platform server, auto login
    TYPE_AUTO_LOGIN(7, -1),

    // login with vk
    TYPE_VK_LOGIN(8, -1),

    // login with google account
    TYPE_GOOGLE_LOGIN(9, -1),
    ;

    /**
     * Values 1 to 9 are used with 3 skipped; a new constant needs a pair no other constant holds,
     * or parseValue returns the earlier one.
     */
    private int loginType;

    private int authType;

    LoginType(int loginType, int authType) {
        this.loginType = loginType;
        this.authType = authType;
    }

    public int getLoginType() {
        return loginType;
    }

    public int getAuthType() {
        return authType;
    }

    /**
     * Matches on both fields; returns null when no constant has this exact pair, for example (1,
     * -1) gives TYPE_COMMON_PLATFORM_LOGIN but (1, 5) gives null.
     */
    public static LoginType parseValue(int loginType, int authType) {
        LoginType[] vals = LoginType.values();
        if(vals != null) {
            for (LoginType v: vals) {
                if(v.getLoginType() == loginType && v.getAuthType() == authType) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * True for TYPE_COMMON_PLATFORM_LOGIN, TYPE_LILITH_LOGIN and TYPE_MOBILE_LOGIN, since all
     * three share loginType 1.
     */
    public boolean isPlatformLogin() {
        return loginType == TYPE_COMMON_PLATFORM_LOGIN.getLoginType();
    }

}
