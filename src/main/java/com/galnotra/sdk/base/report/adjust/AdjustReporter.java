/*
 * Sends events to Adjust. onCreateInSDKProcess starts the Adjust SDK in production mode with the
 * configured app token and caches device identifiers, while onCreateInMainProcess does nothing.
 * Both report methods build an AdjustEvent keyed by the old event name, copy the new name and the
 * extra map entries in as callback parameters, append the identifiers and track the event. Resume
 * and pause forward to Adjust's session callbacks.
 */
package com.galnotra.sdk.base.report.adjust;

import android.app.Application;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.Map;

/**
 * Adjust上报渠道
 */
public class AdjustReporter extends BaseReporter {

    /**
     * Cached at setup and attached to every tracked event by wrapEvent. They stay null if setup
     * found no Application.
     */
    private String mAndroidId;
    private String mMacAddr;

    @Override
    protected void onCreateInMainProcess() {

    }

    @Override
    protected void onCreateInSDKProcess() {
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            String adjustToken = AppUtils.getConfigValue(application, "lilith_sdk_adjust_app_token", String.class, null);
            AdjustConfig config = new AdjustConfig(application, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            // Only error-level messages from the Adjust SDK are logged.
            config.setLogLevel(LogLevel.ERROR);
            Adjust.onCreate(config);
            mAndroidId = DeviceUtils.getAndroidId(application);
            mMacAddr = DeviceUtils.getMacAddress(application);
        }
    }

    @Override
    public void report(String newEventName, String oldEventName, Map<String, String> additionInfo) {
        // Both names must be non-empty or nothing is sent. The old name becomes the Adjust event
        // token, and the new name travels as the new_event_name callback parameter.
        if (!TextUtils.isEmpty(newEventName) && !TextUtils.isEmpty(oldEventName)) {
            AdjustEvent adjustEvent = new AdjustEvent(oldEventName);
            adjustEvent.addCallbackParameter("new_event_name", newEventName);
            if (additionInfo != null && !additionInfo.isEmpty()) {
                for (String key : additionInfo.keySet()) {
                    String value = additionInfo.get(key);
                    // Entries with an empty key or value are dropped: {level=5, zone=} adds only
                    // level.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
            wrapEvent(adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    @Override
    public void reportWithRevenue(String newEventName, String oldEventName, String revenueType, double revenue, Map<String, String> additionInfo) {
        if (!TextUtils.isEmpty(newEventName) && !TextUtils.isEmpty(oldEventName)) {
            AdjustEvent adjustEvent = new AdjustEvent(oldEventName);
            adjustEvent.addCallbackParameter("new_event_name", newEventName);
            if (additionInfo != null && !additionInfo.isEmpty()) {
                for (String key : additionInfo.keySet()) {
                    String value = additionInfo.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        adjustEvent.addCallbackParameter(key, value);
                    }
                }
            }
            // revenueType is the currency code handed to Adjust along with the amount.
            adjustEvent.setRevenue(revenue, revenueType);
            wrapEvent(adjustEvent);
            Adjust.trackEvent(adjustEvent);
        }
    }

    @Override
    public void reportResume() {
        Adjust.onResume();
    }

    @Override
    public void reportPause() {
        Adjust.onPause();
    }

    /**
     * 为事件附加设备标识参数（android_id、mac_address）
     */
    private void wrapEvent(AdjustEvent adjustEvent) {
        // Called just before trackEvent in both report paths, so every tracked event carries the
        // cached identifiers.
        if (adjustEvent != null) {
            adjustEvent.addCallbackParameter("android_id", mAndroidId);
            adjustEvent.addCallbackParameter("mac_address", mMacAddr);
        }
    }
}
