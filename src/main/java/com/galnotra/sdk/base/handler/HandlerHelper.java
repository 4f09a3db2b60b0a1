/*
 * Fills a request parameter map with device and app details on a new background thread, then runs
 * a callback on that same thread. Callers put their own fields into the map first and send the
 * request from the callback. The map is only complete once the callback runs, so reading it
 * earlier from the caller's thread races with the worker's writes.
 */
package com.galnotra.sdk.base.handler;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

public class HandlerHelper {

    /**
     * Returns at once. The keys below are written later by the worker thread and replace any
     * caller value under the same name.
     */
    public static final void wrapLoginParams(final Map<String, String> params, final Context context, final Runnable runAfter) {
        new Thread() {
            @Override
            public void run() {
                // A null map skips all lookups, but runAfter still runs, so the caller's send
                // happens either way.
                if (params != null) {
                    // Without a context only os_version and device_model can be added. Inside this
                    // block an empty lookup leaves its key out, while os_type is set
                    // unconditionally.
                    if (context != null) {
                        String channelID = AppUtils.getChannelID(context);
                        String androidID = DeviceUtils.getAndroidId(context);
                        String googleAID = DeviceUtils.getGoogleAdId(context);
                        String versionName = AppUtils.getVersionName(context);
                        String sdkVersion = AppUtils.getSDKVersionName(context);
                        if (!TextUtils.isEmpty(channelID)) {
                            params.put("channel_id", channelID);
                        }
                        if (!TextUtils.isEmpty(androidID)) {
                            params.put("android_id", androidID);
                        }
                        if (!TextUtils.isEmpty(googleAID)) {
                            params.put("google_aid", googleAID);
                        }
                        params.put("os_type", "android");
                        if (!TextUtils.isEmpty(versionName)) {
                            params.put("app_version", versionName);
                        }
                        if (!TextUtils.isEmpty(sdkVersion)) {
                            params.put("sdk_version", sdkVersion);
                        }
                    }
                    String osVersion = DeviceUtils.getOSVersion();
                    String deviceModel = DeviceUtils.getDeviceModel();
                    if (!TextUtils.isEmpty(osVersion)) {
                        params.put("os_version", osVersion);
                    }
                    if (!TextUtils.isEmpty(deviceModel)) {
                        params.put("device_model", deviceModel);
                    }
                }

                // Runs on the worker thread, not on the caller's.
                if (runAfter != null) {
                    runAfter.run();
                }
            }
        }.start();
    }
}
