/*
 * Forwards analytics events to the AppsFlyer SDK. When the reporter is created in the SDK process,
 * it turns on device-ID collection, passes in the Android ID and the device ID, then starts
 * tracking with the dev key from config and reports a session. Plain events and purchases are both
 * sent through trackEvent, with a map copied from the caller's attributes. Entries with an empty
 * key or an empty value are left out of that map.
 */
package com.galnotra.sdk.base.report.appsflyer;

import android.app.Application;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AppsFlyerReporter extends BaseReporter {

    @Override
    protected void onCreateInSDKProcess() {
        // With no Application available, nothing is set up and tracking never starts.
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectMACAddress(true);
            // The collection flags and the ID data are set before startTracking so the library has
            // them when tracking begins.
            AppsFlyerLib.getInstance().setAndroidIdData(DeviceUtils.getAndroidId(application));
            AppsFlyerLib.getInstance().setImeiData(DeviceUtils.getDeviceId(application));
            // The dev key defaults to null when the config entry is missing.
            AppsFlyerLib.getInstance().startTracking(application, AppUtils.getConfigValue(application, "lilith_sdk_apps_flyer_token", String.class, null));
            AppsFlyerLib.getInstance().reportTrackSession(application.getApplicationContext());
        }
    }

    @Override
    protected void onCreateInMainProcess() {
    }

    @Override
    public void report(String eventName, String customAttribute, Map<String, String> attributeMap) {
        // Events with an empty name are dropped without sending anything.
        if (!TextUtils.isEmpty(eventName)) {
            // A LinkedHashMap keeps the attribute map's own iteration order in the sent payload.
            Map<String, Object> data = new LinkedHashMap<>();
            if (attributeMap != null && !attributeMap.isEmpty()) {
                for (String key : attributeMap.keySet()) {
                    String value = attributeMap.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        data.put(key, attributeMap.get(key));
                    }
                }
            }
            AppsFlyerLib.getInstance().trackEvent(SDKRuntime.getInstance().getApplicationContext(), eventName, data);
        }
    }

    /**
     * The event name is not read here, and every call is sent as "af_purchase".
     */
    @Override
    public void reportWithRevenue(String eventName, String customAttribute, String currencyType, double revenue, Map<String, String> attributeMap) {
        Map<String, Object> data = new LinkedHashMap<>();

        if (attributeMap != null && !attributeMap.isEmpty()) {
            for (String key : attributeMap.keySet()) {
                String value = attributeMap.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    data.put(key, attributeMap.get(key));
                }
            }
        }
        // The currency and revenue are put after the caller's attributes, so they replace any
        // entries with the same keys. For example, an attribute af_revenue of "5" sent with
        // revenue 9.99 goes out as the Double 9.99.
        data.put("af_currency", currencyType);
        String key = "af_revenue";
        data.put(key, revenue);
        AppsFlyerLib.getInstance().trackEvent(SDKRuntime.getInstance().getApplicationContext(),
                "af_purchase", data);
    }
}
