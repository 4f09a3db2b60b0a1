package com.galnotra.sdk;

import android.os.Bundle;

/**
 * SDK远程服务回调接口
 */
public interface Callback {

    /**
     *
     * @param isSuccess true表示成功执行callback，false表示错误
     * @param errCode 结果码
     * @param data 回调数据
     */
    public void onCallback(boolean isSuccess, int errCode, Bundle data);

}
