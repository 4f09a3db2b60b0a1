package com.galnotra.sdk;

import android.os.Bundle;

/**
 * SDK远程服务回调接口
 */
public interface Callback {

    /**
     *
     * @param isSuccess true表示成功执行callback，false表示错误
     * @param resIDCompletedFun 结果码
     * @param remoteCallView 回调数据
     */
    public void onCallback(boolean isSuccess, int resIDCompletedFun, Bundle remoteCallView);

}
