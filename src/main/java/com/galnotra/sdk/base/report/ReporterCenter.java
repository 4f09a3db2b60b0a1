/*
 * Keeps a registry from reporter type ids to reporter classes and, as a ComponentCenter, builds
 * reporters and fans events out to them. The static block fills the registry once. Every reporter
 * except CommonReporter is resolved by class name, so a class that cannot be loaded is simply
 * absent. createComponent builds a reporter only when isReporterValid finds its config values
 * through the SDK's Application. The broadcast methods walk every id from REPORTER_START to
 * REPORTER_END and skip ids whose component is null.
 */
package com.galnotra.sdk.base.report;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.common.constant.ReporterConstants;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 管理上报的中心<br>
 * <p>
 * 内置的渠道：<br>
 * <li>{@code CommonReporter}：通用上报渠道</li>
 * <li>{@code AppsFlyerReporter}：AppsFlyer服务器上报</li>
 * <li>{@code PlayPhoneReporter}：playphone服务器上报</li>
 * <li>{@code FacebookReporter}：facebook服务器上报</li>
 * <li>{@code MATReporter}：MAT服务器上报</li>
 * <li>{@code AdjustReporter}：Adjust服务器上报</li>
 * <li>{@code AdwordsReporter}：Google服务器上报</li>
 * 
 */
public class ReporterCenter extends ComponentCenter<BaseReporter> {

    /**
     * Filled only by the static block. An id has no entry when its class could not be loaded, and
     * a later put for the same id would replace the earlier class.
     */
    private static final Map<Integer, Class<? extends BaseReporter>> sReporterMap = new HashMap<Integer, Class<? extends BaseReporter>>();

    static {
        // 除CommonReporter外，其余的Reporter用字符串动态加载类。
        addReporterClass(ReporterConstants.COMMON_REPORTER, CommonReporter.class);
        // If the named class is not on the classpath, Class.forName fails, the stack trace is
        // printed and this id stays out of the map while class initialization carries on.
        addReporterClass(ReporterConstants.MAT_REPORTER, "com.galnotra.sdk.base.report.mat.MATReporter");
        addReporterClass(ReporterConstants.ADJUST_REPORTER, "com.galnotra.sdk.base.report.adjust.AdjustReporter");
        addReporterClass(ReporterConstants.FACEBOOK_REPORTER, "com.galnotra.sdk.base.report.facebook.FacebookReporter");
        addReporterClass(ReporterConstants.APPS_FLYER_REPORTER, "com.galnotra.sdk.base.report.appsflyer.AppsFlyerReporter");
        addReporterClass(ReporterConstants.PLAY_PHONE_REPORTER, "com.galnotra.sdk.base.report.playphone.PlayPhoneReporter");
        addReporterClass(ReporterConstants.ADWORDS_REPORTER, "com.galnotra.sdk.base.report.adwords.AdwordsReporter");
    }

    /**
     * Resolves className reflectively. An empty name is ignored, and any load failure is caught
     * and printed, leaving the map unchanged for that type.
     */
    private static void addReporterClass(int type, String className) {
        if (!TextUtils.isEmpty(className)) {
            try {
                addReporterClass(type, (Class<? extends BaseReporter>) Class.forName(className));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null class is dropped, so getReporterClass later returns null for that type.
     */
    private static void addReporterClass(final int type, Class<? extends BaseReporter> reporterClass) {
        if (reporterClass != null) {
            sReporterMap.put(type, reporterClass);
        }
    }

    /**
     * Returns null for any type that was never registered or whose class failed to load.
     */
    public static final Class<? extends BaseReporter> getReporterClass(int type) {
        return sReporterMap.get(type);
    }

    /**
     * Decides whether a reporter type has the configuration it needs, reading string values by key
     * through AppUtils.getConfigValue with a null default. It returns false when the SDK has no
     * Application or the type is unknown, and CommonReporter needs nothing beyond the Application.
     * A type with several keys needs every one of them non-empty: Adwords with three labels set
     * but an empty launch label is invalid.
     */
    public static boolean isReporterValid(int reporterType) {
        boolean valid = false;
        Application application = LilithSDK.getInstance().getApplication();
        if (application != null) {
            switch (reporterType) {
                case ReporterConstants.COMMON_REPORTER:
                    valid = true;
                    break;
                case ReporterConstants.MAT_REPORTER:
                    valid = !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_mat_ad_id",
                            String.class, null))
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application,
                                    "lilith_sdk_mat_conversation_key", String.class, null));
                    break;
                case ReporterConstants.ADJUST_REPORTER:
                    valid = !TextUtils.isEmpty(AppUtils.getConfigValue(application,
                            "lilith_sdk_adjust_app_token", String.class, null));
                    break;
                case ReporterConstants.FACEBOOK_REPORTER:
                    // Facebook also requires the device API level to be at least
                    // ICE_CREAM_SANDWICH_MR1, and that is checked before the app id.
                    valid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application,
                                    "lilith_sdk_facebook_app_id", String.class, null));
                    break;
                case ReporterConstants.APPS_FLYER_REPORTER:
                    valid = !TextUtils.isEmpty(AppUtils.getConfigValue(application,
                            "lilith_sdk_apps_flyer_token", String.class, null));
                    break;
                case ReporterConstants.ADWORDS_REPORTER:
                    valid = !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adwords_conversion_id", String.class, null))
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adwords_install_label", String.class, null))
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adwords_launch_label", String.class, null))
                            && !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_adwords_purchase_label", String.class, null));
                    break;
                case ReporterConstants.PLAY_PHONE_REPORTER:
                    valid = !TextUtils.isEmpty(AppUtils.getConfigValue(application, "lilith_sdk_playphone_secret_key", String.class, null));
                    break;
                default:
                    break;
            }
        }
        return valid;
    }

    /**
     * 初始化所有Reporter
     */
    public void initReporters() {
        // Walks the inclusive id range and calls onCreate on each reporter that getComponent
        // supplies. Ids with no component, because of missing config or an unloaded class, are
        // skipped.
        for (int reporter = ReporterConstants.REPORTER_START; reporter <= ReporterConstants.REPORTER_END; reporter++) {
            BaseReporter component = getComponent(reporter);
            if (component != null){
                component.onCreate();
            }
        }
    }

    /**
     * 向除CommonReporter外所有渠道发送上报事件
     */
    public void report(String newEventName, String oldEventName, String... values) {
        for (int reporter = ReporterConstants.REPORTER_START; reporter <= ReporterConstants.REPORTER_END; reporter++) {
            // CommonReporter is left out of broadcast reports, so it can only be reached through
            // the overload that takes an id.
            if (reporter != ReporterConstants.COMMON_REPORTER) {
                BaseReporter component = getComponent(reporter);
                if (component != null) {
                    component.report(newEventName, oldEventName, values);
                }
            }
        }
    }

    /**
     * 向指定渠道发送上报事件
     */
    public void report(final int reporterId, String newEventName, String oldEventName, String... additionInfo) {
        // Any id, COMMON_REPORTER included, may be targeted. An id with no component makes this
        // call a no-op.
        BaseReporter component = getComponent(reporterId);
        if (component != null) {
            component.report(newEventName, oldEventName, additionInfo);
        }
    }

    /**
     * 向除CommonReporter外所有渠道发送上报事件
     *
     * @param currency     货币类型
     * @param revenue      金额
     */
    public void reportWithRevenue(String newEventName, String oldEventName, String currency, double revenue, String... values) {
        // Same fan-out as report, with currency and revenue passed unchanged to each reporter.
        for (int reporter = ReporterConstants.REPORTER_START; reporter <= ReporterConstants.REPORTER_END; reporter++) {
            if (reporter != ReporterConstants.COMMON_REPORTER) {
                BaseReporter component = getComponent(reporter);
                if (component != null) {
                    component.reportWithRevenue(newEventName, oldEventName, currency, revenue, values);
                }
            }
        }
    }

    /**
     * 向指定渠道发送上报事件
     *
     * @param currency     货币类型
     * @param revenue      金额
     */
    public void reportWithRevenue(final int reporterId, String newEventName, String oldEventName, String currency, double revenue, String... additionInfo) {
        BaseReporter component = getComponent(reporterId);
        if (component != null) {
            component.reportWithRevenue(newEventName, oldEventName, currency, revenue, additionInfo);
        }
    }

    /**
     * Unlike the broadcast reports, resume and pause reach every component in the range,
     * CommonReporter included.
     */
    public void reportResume(){
        for (int reporter = ReporterConstants.REPORTER_START; reporter <= ReporterConstants.REPORTER_END; reporter++) {
            BaseReporter component = getComponent(reporter);
            if(component != null){
                component.doOnResume();
            }
        }
    }

    public void reportPause(){
        for (int reporter = ReporterConstants.REPORTER_START; reporter <= ReporterConstants.REPORTER_END; reporter++) {
            BaseReporter component = getComponent(reporter);
            if(component != null){
                component.doOnPause();
            }
        }
    }

    /**
     * Hook through which ComponentCenter builds a reporter for a type. Validity is checked first,
     * so a reporter whose config keys are missing is never instantiated. CommonReporter is built
     * directly, and every other type goes through the reflective registry.
     */
    @Override
    protected BaseReporter createComponent(final int type) {
        BaseReporter component = null;
        if (isReporterValid(type)) {
            switch (type) {
                case ReporterConstants.COMMON_REPORTER:
                    component = new CommonReporter();
                    break;
                default:
                    component = createReporter(sReporterMap.get(type));
                    break;
            }
        }
        return component;
    }

    /**
     * Instantiates through the public no-argument constructor. A null class yields null, and any
     * reflective failure is printed and also yields null instead of propagating.
     */
    private static final BaseReporter createReporter(Class<? extends BaseReporter> reporterClass) {
        BaseReporter reporter = null;
        try {
            reporter = reporterClass == null ? null : reporterClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reporter;
    }
}
