/*
 * Forwards SDK reporting calls to a MobileAppTracker instance and does all tracker work as tasks
 * on the SDK short-task executor. onCreateInSDKProcess reads the ad id and key from app config,
 * then builds and configures the tracker and measures one session. report, reportWithRevenue and
 * reportResume each queue a task that uses that same tracker. Every task locks on the reporter
 * instance, so none sees a half-configured tracker. A task that runs before the init task has
 * assigned mAppTracker finds it null and drops its work, and nothing runs in the main process.
 */
package com.galnotra.sdk.base.report.mat;

import android.app.Application;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MobileAppTracker;

import java.util.Map;

public class MATReporter extends BaseReporter {
    /**
     * Written only by the init task and read only inside tasks that hold the reporter's lock. It
     * stays null until init runs, and stays null for good if the application was null at that
     * moment, so every later event is then dropped.
     */
    private MobileAppTracker mAppTracker;

    /**
     * 初始化具体上报器
     */
    @Override
    protected void onCreateInSDKProcess() {

        //在分线程中延迟初始化
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (MATReporter.this) {
                    Application context = LilithSDK.getInstance().getApplication();
                    if (context != null) {
                        // Both config values default to null when the key is missing, and they
                        // reach MobileAppTracker.init without any check.
                        final String appId = AppUtils.getConfigValue(context, "lilith_sdk_mat_ad_id",
                                String.class, null);
                        final String key = AppUtils.getConfigValue(context, "lilith_sdk_mat_conversation_key",
                                String.class, null);
                        // The tracker is assigned before it is configured, but this is harmless
                        // because report tasks wait on the same lock until the whole block,
                        // including the first measureSession, has finished.
                        mAppTracker = MobileAppTracker.init(context, appId, key);
                        //关闭调试模式
                        mAppTracker.setDebugMode(false);

                        //设置android id
                        mAppTracker.setAndroidId(DeviceUtils.getAndroidId(context));
                        //设置谷歌广告id
                        mAppTracker.setGoogleAdvertisingId(DeviceUtils.getGoogleAdId(context),
                                DeviceUtils.isLimitAdTrackingEnabled(context));
                        //设置mac地址
                        mAppTracker.setMacAddress(DeviceUtils.getMacAddress(context));

                        //上报一次会话
                        mAppTracker.measureSession();
                    }
                }
            }
        });
    }

    /**
     * 在主进程中初始化上报器
     */
    @Override
    protected void onCreateInMainProcess() {
        // ignore
    }

    private void wrapEvent(MATEvent event) {
    }

    /**
     * 事件上报
     */
    @Override
    public void report(final String neededReport, String eventToken, final Map<String, String> parameters) {

        //非空判断
        if (!TextUtils.isEmpty(neededReport)) {

            //在分线程中上报
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MATReporter.this) {
                        // A null tracker means init has not run yet or had no application; the
                        // event is discarded, not queued for later.
                        if (mAppTracker != null) {
                            // The event is named by neededReport; eventToken is accepted but never
                            // read by this reporter.
                            MATEvent event = new MATEvent(neededReport);

                            if (parameters != null && !parameters.isEmpty()) {
                                // Only the keys event_value1, event_value2 and event_value3 are
                                // read, mapped to attributes 1, 2 and 3, and any other key is
                                // ignored. For example, {event_value1: "lvl5", extra: "x"} sets
                                // only attribute 1 to "lvl5".
                                if (parameters.containsKey("event_value1")) {
                                    event.withAttribute1(parameters.get("event_value1"));
                                }

                                if (parameters.containsKey("event_value2")) {
                                    event.withAttribute2(parameters.get("event_value2"));
                                }

                                if (parameters.containsKey("event_value3")) {
                                    event.withAttribute3(parameters.get("event_value3"));
                                }
                            }

                            //包装事件
                            wrapEvent(event);

                            mAppTracker.measureEvent(event);
                        }
                    }
                }
            });
        }
    }

    /**
     * 携带支付相关信息的上报
     */
    @Override
    public void reportWithRevenue(final String neededReport, String eventToken, final String currencyCode, final double revenue, final Map<String, String> parameters) {
        //非空判断
        if (!TextUtils.isEmpty(neededReport)) {

            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (MATReporter.this) {
                        if (mAppTracker != null) {
                            MATEvent event = new MATEvent(neededReport);

                            if (parameters != null && !parameters.isEmpty()) {
                                if (parameters.containsKey("event_value1")) {
                                    event.withAttribute1(parameters.get("event_value1"));
                                }

                                if (parameters.containsKey("event_value2")) {
                                    event.withAttribute2(parameters.get("event_value2"));
                                }

                                if (parameters.containsKey("event_value3")) {
                                    event.withAttribute3(parameters.get("event_value3"));
                                }

                            }

                            //包装事件
                            wrapEvent(event);

                            // Currency and revenue are set after the same attribute mapping that
                            // report uses, and they are set even when currencyCode is null.
                            event.withCurrencyCode(currencyCode);
                            event.withRevenue(revenue);

                            mAppTracker.measureEvent(event);
                        }
                    }
                }
            });
        }
    }

    /**
     * 通知恢复，在分线程中上报一次会话
     */
    @Override
    protected void reportResume() {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Takes the init task's lock, so a resume waits for a fully configured tracker; one
                // that arrives before init starts reads a null tracker and skips the session.
                synchronized (MATReporter.this) {
                    if (mAppTracker != null) {
                        mAppTracker.measureSession();
                    }
                }
            }
        });
    }
}
