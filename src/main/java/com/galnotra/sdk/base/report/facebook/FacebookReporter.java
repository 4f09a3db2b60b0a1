/*
 * Sends analytics events to the Facebook app-events logger as one BaseReporter. Each
 * process-specific create hook initializes the Facebook SDK only if it is not yet initialized. The
 * main-process hook then just activates app tracking, while the SDK-process hook creates the
 * logger. Both report methods copy non-empty string parameters into a Bundle and log through that
 * logger, so they do nothing in an instance where onCreateInSDKProcess has not set it.
 */
package com.galnotra.sdk.base.report.facebook;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.report.BaseReporter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Set;

public class FacebookReporter extends BaseReporter {

    /**
     * Null until onCreateInSDKProcess runs with a non-null Application; while it is null, every
     * report call is dropped.
     */
    private AppEventsLogger mEventsLogger;

    @Override
    protected void onCreateInMainProcess() {
        Application application = LilithSDK.getInstance().getApplication();
        // Without an Application nothing is initialized, so the main process is never activated.
        if (application != null) {
            boolean isInit = FacebookSdk.isInitialized();
            if (!isInit) {
                /** 初始化 Facebook */
                FacebookSdk.sdkInitialize(application);
            }
            /** 激活 */
            AppEventsLogger.activateApp(application);
        }
    }

    @Override
    protected void onCreateInSDKProcess() {
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            boolean isInit = FacebookSdk.isInitialized();
            if (!isInit) {
                /** 初始化 Facebook */
                FacebookSdk.sdkInitialize(application);
            }
            /** 创建事件记录器 */
            mEventsLogger = AppEventsLogger.newLogger(application);
        }
    }

    @Override
    public void report(String event, String value, Map<String, String> param) {
        if (!TextUtils.isEmpty(event) && mEventsLogger != null) {
            Bundle bundle = new Bundle();
            if (param != null && !param.isEmpty()) {
                Set<String> keys = param.keySet();
                for (String key : keys) {
                    String v = param.get(key);
                    // Entries with an empty key or value are skipped, so {"level":"5","note":""}
                    // yields a bundle holding only level.
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v)) {
                        bundle.putString(key, param.get(key));
                    }
                }
            }
            // The event is logged even when the bundle is empty, since the parameters are
            // optional.
            mEventsLogger.logEvent(event, bundle);
        }
    }

    @Override
    public void reportWithRevenue(String event, String value, String currency, double revenue, Map<String, String> param) {
        // Uses the same guards and parameter copying as report, so a purchase with no parameters
        // is still logged with an empty bundle.
        if (!TextUtils.isEmpty(event) && mEventsLogger != null) {
            Bundle bundle = new Bundle();
            if (param != null && !param.isEmpty()) {
                Set<String> keys = param.keySet();
                for (String key : keys) {
                    String v = param.get(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(v)) {
                        bundle.putString(key, param.get(key));
                    }
                }
            }
            // Currency.getInstance throws for a null or non-ISO 4217 code; such a purchase cannot
            // be logged, and the other reporters still get it. BigDecimal.valueOf goes through
            // Double.toString, so 0.99 is logged as 0.99, not its binary expansion.
            try {
                mEventsLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currency), bundle);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
