package com.galnotra.sdk;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;

/**
 * SDK观察者
 */
public abstract class SDKObserver extends BaseObserver {

    @Override
    protected void onUpdate(int cmd, Object[] data) {

        // Each cmd code has its own data layout. Senders must keep these index positions and
        // types, or the casts below throw.
        switch (cmd) {
            // 登录结果：第一个参数为false时表示登录失败
            case Constants.BroadcastConstants.TYPE_LOGIN:
                // For cmd 3, data[0] is either false for a failure or a long uid for a success.
                // Only a Boolean false counts as failure.
                if (data[0] instanceof Boolean && (boolean)data[0] == false) {
                    onLoginFailed((LoginType)data[1] , (int)data[2]);
                } else {
                    // The success layout is uid, token, loginType. A Boolean true here would fail
                    // the long cast.
                    onLoginFinish((long)data[0] , (String)data[1], (LoginType)data[2]);
                }
                break;
            // 绑定结果
            case Constants.BroadcastConstants.TYPE_BIND:
                // Binding uses one layout for both outcomes: success flag, uid, token, loginType.
                onBindFinish((boolean)data[0] , (long)data[1], (String)data[2], (LoginType)data[3]);
                break;
            // 支付结果
            case Constants.BroadcastConstants.TYPE_PAY:
                // Payment layout is success flag, price, item ID, payType.
                onPayFinish((boolean)data[0], (int)data[1], (String)data[2], (PayType)data[3]);
                break;
            // Any other command is ignored, so subclasses never see it.
            default:
                break;
        }
    }

    /**
     * 登录成功回调接口
     * @param appUid  平台UID
     * @param appToken  平台token
     * @param loginType 登录方式
     */
    protected void onLoginFinish(long appUid , String appToken, LoginType loginType) {
    }

    /**
     * 登录失败回调接口
     * @param loginType 登录方式
     * @param errCode 错误码
     */
    protected void onLoginFailed(LoginType loginType, int errCode) {

    }

    /**
     * 绑定结果回调接口
     * @param bSuccess 绑定是否成功
     * @param appUid  平台UID
     * @param appToken 平台token
     * @param loginType 登录方式
     */
    protected void onBindFinish(boolean bSuccess , long appUid, String appToken , LoginType loginType) {

    }

    /**
     * 支付结果回调接口
     * @param bSuccess 支付是否成功
     * @param price 支付价格
     * @param itemID 支付的商品ID
     * @param payType 支付方式
     */
    protected void onPayFinish(boolean bSuccess, int price, String itemID, PayType payType) {

    }
}
