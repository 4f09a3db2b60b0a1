/*
 * Login strategy for account-based login. Before handing pre-login to its parent, it copies the
 * "player_id" entry of the login info into the extra info as "user_name", and it supplies no login
 * button view of its own.
 */
package com.galnotra.sdk.abroad.strategy.login;

import android.app.Activity;
import android.view.View;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.base.strategy.login.LilithLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;

/**
 * 一般登录策略，用户输入账号进行登录。
 */
public class AbroadLilithLoginStrategy extends LilithLoginStrategy
{
    protected AbroadLilithLoginStrategy(Activity activity, LoginType loginType, BaseLoginStrategy.PreLoginListener l)
    {
        super(activity, loginType, l);
    }

    /**
     * 登录前将玩家ID作为用户名写入额外信息。
     *
     * @param info 登录信息
     */
    @Override
    protected void doPreLogin(Map<String, String> info)
    {
        // 以"player_id"的值作为"user_name"
        mExtraInfo.putString("user_name", info.get("player_id"));

        // Delegates only after user_name is written, so the entry is already in mExtraInfo for the
        // rest of the pre-login.
        super.doPreLogin(info);
    }

    @Override
    protected View getLoginButton(int layoutId)
    {
        // Returning null means this strategy builds no button view, whatever layout id is passed.
        return null;
    }
}
