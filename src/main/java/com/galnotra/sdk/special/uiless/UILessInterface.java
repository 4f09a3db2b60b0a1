package com.galnotra.sdk.special.uiless;

import android.app.Activity;

import com.galnotra.sdk.SDKRemoteCallback;

/**
 * Optional extra calls available to UI-less integrations.
 */
public interface UILessInterface {
    /**
     * 可选接口：判断 google games 服务是否已经连接成功
     */
    boolean isGoogleGamesConnected();

    /**
     * 可选接口：用户退出 google games 服务
     */
    void signOutGoogleGames(final SDKRemoteCallback callback);

    /**
     * 可选接口：释放快速登录帐号
     */
    void releaseQuickLoginAccount(SDKRemoteCallback callback);

    /**
     * 可选接口：切换或绑定第三方帐号
     */
    void switchOrLinkAccount(Activity activity);

}
