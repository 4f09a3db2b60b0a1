/*
 * Binds clients to a region-specific remote implementation. onBind reads a boolean config flag to
 * pick one of two class names, then builds that class reflectively through its Context constructor
 * and returns it as the binder. Any reflection or cast failure is logged, and the service returns
 * a null binder.
 */
package com.galnotra.sdk.base.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;

public class SDKRemoteService extends Service {
    private static final String TAG = "SDKRemoteService";
    @Override
    public IBinder onBind(Intent intent) {
        String clsName;
        if(AppUtils.getConfigValue(this, "lilith_sdk_is_foreign", false)) {
            clsName = "com.galnotra.sdk.abroad.SDKRemoteAbroad";
        } else {
            clsName = "com.galnotra.sdk.domestic.SDKRemoteDomestic";
        }
        if(!TextUtils.isEmpty(clsName)) {
            try {
                Class<?> cls = Class.forName(clsName);
                Constructor<?> cs = cls.getDeclaredConstructor(Context.class);
                cs.setAccessible(true);
                // The cast requires the loaded class to extend SDKRemoteProxy. doOnBind runs
                // before the proxy is returned, so the proxy sees the bind intent first.
                SDKRemoteProxy proxy = (SDKRemoteProxy) cs.newInstance(this);
                proxy.doOnBind(intent);
                return proxy;
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        return null;
    }
}
