/*
 * Forwards CMD_NETWORK_CHANGE notifications with at least two payload entries to onNetworkChange,
 * as previous and current NetworkInfo; other commands are ignored.
 */
package com.galnotra.sdk.base.observer;

import android.net.NetworkInfo;

import com.galnotra.sdk.common.constant.Constants;

public abstract class NetworkInfoChangeObserver extends BaseObserver {

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        if (cmd == Constants.ObserverConstants.CMD_NETWORK_CHANGE && data != null && data.length >= 2) {
            onNetworkChange((NetworkInfo) data[0], (NetworkInfo) data[1]);
        }
    }

    /**
     * 网络状态改变的事件
     *
     * @param previous 上一个网络状态
     * @param current  当前网络状态
     */
    protected abstract void onNetworkChange(NetworkInfo previous, NetworkInfo current);

}
