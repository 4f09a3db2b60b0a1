/*
 * Base for event reporters that filters lifecycle and reporting calls by the current process
 * before handing them to subclass hooks. onCreate and onDestroy run the SDK-process hook in the
 * SDK process, or the main-process hook in the main process. report, reportWithRevenue and the
 * resume and pause hooks act only in the SDK process. The varargs overloads fold up to five string
 * attributes into a map keyed event_value1 to event_value5, then pass it to the abstract map-based
 * overloads.
 */
package com.galnotra.sdk.base.report;

import android.text.TextUtils;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.base.LifeCycleInterface;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseReporter implements LifeCycleInterface {

    protected static final String KEY0 = "new_event_name";
    /**
     * Each attribute is keyed by its position: the first attribute goes under KEY1, the fifth
     * under KEY5.
     */
    protected static final String KEY1 = "event_value1";
    protected static final String KEY2 = "event_value2";
    protected static final String KEY3 = "event_value3";
    protected static final String KEY4 = "event_value4";
    protected static final String KEY5 = "event_value5";

    @Override
    public final void onCreate() {
        // The SDK-process check is tested first, so if both checks held only the SDK-process hook
        // would run; in any other process neither hook runs.
        if (LilithSDK.getInstance().isSDKProcess()) {
            onCreateInSDKProcess();
        } else if (LilithSDK.getInstance().isMainProcess()) {
            onCreateInMainProcess();
        }
    }

    @Override
    public final void onDestroy() {
        if (LilithSDK.getInstance().isSDKProcess()) {
            onDestroyInSDKProcess();
        } else if (LilithSDK.getInstance().isMainProcess()) {
            onDestroyInMainProcess();
        }
    }

    protected void onDestroyInSDKProcess() {
    }

    protected void onDestroyInMainProcess() {
    }

    protected abstract void onCreateInSDKProcess();

    protected abstract void onCreateInMainProcess();

    /**
     * @param eventName
     * @param eventReportToken
     * @param eventReportAttrs 可以放0个、1个、2个、3个、4个、5个，多余的会被忽略。
     */
    public final void report(String eventName, String eventReportToken, String... eventReportAttrs) {

        // Outside the SDK process the event is dropped without any error.
        if (LilithSDK.getInstance().isSDKProcess()) {
            // A LinkedHashMap keeps the attributes in positional order for the subclass.
            Map<String, String> map = new LinkedHashMap<>();

            // Empty attributes leave their key absent rather than shifting later ones down. For
            // example, ("a", "", "c") gives {event_value1=a, event_value3=c}, and a sixth or later
            // attribute falls to default and is ignored. A null or empty varargs array still
            // reports with an empty map.
            if (eventReportAttrs != null && eventReportAttrs.length > 0) {
                for (int i = 0; i < eventReportAttrs.length; i++) {
                    String value = eventReportAttrs[i];
                    switch (i) {
                        case 0:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY1, value);
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY2, value);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY3, value);
                            }
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY4, value);
                            }
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY5, value);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            report(eventName, eventReportToken, map);
        }
    }

    /**
     * 带利润统计的上报
     *
     * @param eventName        事件名称
     * @param eventReportToken 事件上报标记
     * @param currency         货币标志
     * @param revenue          利润收益
     * @param eventReportAttrs 自定义上报参数
     */
    public final void reportWithRevenue(String eventName, String eventReportToken,
                                        String currency, double revenue,
                                        String... eventReportAttrs) {
        // Uses the same positional mapping as report; currency and revenue are passed through
        // unchanged.
        if (LilithSDK.getInstance().isSDKProcess()) {
            Map<String, String> map = new LinkedHashMap<>();
            if (eventReportAttrs != null && eventReportAttrs.length > 0) {
                for (int i = 0; i < eventReportAttrs.length; i++) {
                    String value = eventReportAttrs[i];
                    switch (i) {
                        case 0:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY1, value);
                            }
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY2, value);
                            }
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY3, value);
                            }
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY4, value);
                            }
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(value)) {
                                map.put(KEY5, value);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            reportWithRevenue(eventName, eventReportToken, currency, revenue, map);
        }
    }

    /**
     * 带利润统计的上报
     *
     * @param eventName        事件名称
     * @param eventReportToken 事件上报标记
     * @param currency         货币标志
     * @param revenue          利润收益
     * @param eventReportAttrs 自定义上报参数
     */
    public abstract void reportWithRevenue(String eventName, String eventReportToken,
                                           String currency, double revenue,
                                           Map<String, String> eventReportAttrs);

    /**
     * @param eventName        事件名称
     * @param eventReportToken 事件上报标记（字符串，如果是"immediate"，则会立即发出起来）
     * @param eventReportAttrs 自定义上报参数
     */
    public abstract void report(String eventName, String eventReportToken,
                                Map<String, String> eventReportAttrs);

    /**
     * Resume and pause reporting happen only in the SDK process; reportResume and reportPause are
     * no-ops unless a subclass overrides them.
     */
    public final void doOnResume() {
        if (LilithSDK.getInstance().isSDKProcess()) {
            reportResume();
        }
    }

    public final void doOnPause() {
        if (LilithSDK.getInstance().isSDKProcess()) {
            reportPause();
        }
    }

    protected void reportResume() {
    }

    protected void reportPause() {
    }
}
