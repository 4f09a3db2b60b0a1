/*
 * Logs reported events into a local SQLite log and triggers batched uploads, and also sends a
 * one-time install report. On creation in the SDK process, it compares the version code and
 * channel ID stored in shared preferences with the current ones. If they differ, it gathers device
 * and app identifiers on the HTTP thread and sends them to the log server. It records the pair
 * only after a successful response, so a failed send is tried again on the next creation. report()
 * converts event_value1 to event_value5 into info1 to info5 in a JSON row, stores it, and starts
 * an upload. Revenue reports do nothing here.
 */
package com.galnotra.sdk.base.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.database.LogSQLiteHelper;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonReporter extends BaseReporter {

    @Override
    protected void onCreateInSDKProcess() {
        final Context context = SDKRuntime.getInstance().getApplicationContext();
        // The preferences check runs on the calling thread; only the data gathering and the
        // request are posted to the HTTP thread.
        boolean needReport = isReportNeeded(context);
        if (needReport) {
            SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    // putInfoToMap skips null or empty values, so identifiers that cannot be read
                    // are left out of the request rather than sent empty.
                    Map<String, String> map = new HashMap<>();
                    putInfoToMap(map, "media_source", AppUtils.getChannelID(context));
                    putInfoToMap(map, "device_brand", DeviceUtils.getDeviceBrand());
                    putInfoToMap(map, "device_carrier", DeviceUtils.getDeviceCarrier(context));
                    putInfoToMap(map, "device_model", DeviceUtils.getDeviceModel());
                    putInfoToMap(map, "device_type", DeviceUtils.getDeviceType(context));
                    putInfoToMap(map, "language", DeviceUtils.getLocalLanguage(context));
                    putInfoToMap(map, "os_name", "android");
                    putInfoToMap(map, "os_version", DeviceUtils.getOSVersion());
                    putInfoToMap(map, "app_version", AppUtils.getVersionCode(context) + "");
                    putInfoToMap(map, "package_name", context == null ? null : context.getPackageName());
                    // event_time is in seconds since the epoch, cast to int.
                    putInfoToMap(map, "event_time", ((int) (System.currentTimeMillis() / 1000L)) + "");
                    putInfoToMap(map, "android_id", DeviceUtils.getAndroidId(context));
                    putInfoToMap(map, "google_aid", DeviceUtils.getGoogleAdId(context));
                    putInfoToMap(map, "mac_address", DeviceUtils.getMacAddress(context));
                    putInfoToMap(map, "imei", DeviceUtils.getDeviceId(context));
                    putInfoToMap(map, "serial_number", DeviceUtils.getSerialNumber(context));
                    putInfoToMap(map, "imsi", DeviceUtils.getIMSI(context));

                    //wrap多类型id到Map<String, String>当中。
                    SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);

                    HttpsEngine.HttpRequestListener httpRequestListener = new HttpsEngine.HttpRequestListener() {

                        // Only a successful response writes the version and channel marker; a
                        // failure leaves it unwritten, so the next SDK-process creation sends the
                        // install report again.
                        @Override
                        public void onSuccess(int code, String response, Bundle extra) {
                            //写入SP，标识曾经上报过。
                            writeReportAppInfo(SDKRuntime.getInstance().getApplicationContext());
                        }

                        @Override
                        public void onFail(int code, Exception e, Bundle extra) {
                        }
                    };

                    String host = Constants.HttpsConstants.getLogURL();
                    String path = "/log/lilith_install";
                    SDKRuntime.getInstance().getHttpsEngine().getHttpRequestAsync(host, Constants.HttpsConstants.PORT_LOG, path, map, null, httpRequestListener);
                }
            });
        }

    }

    @Override
    protected void onCreateInMainProcess() {

    }

    @Override
    public void report(String eventName, String eventReportToken, Map<String, String> eventReportAttrs) {
        // Events with an empty or null name are dropped without being stored.
        if (!TextUtils.isEmpty(eventName)) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", eventName);
                // net_type records the network type at the moment report is called, not at upload
                // time.
                json.put("net_type", DeviceUtils.getNetworkType(SDKRuntime.getInstance().getApplicationContext()));

                // Only keys that are present are copied, so {event_value1=a, event_value3=c}
                // becomes info1=a and info3=c with no info2.
                if (eventReportAttrs != null && !eventReportAttrs.isEmpty()) {
                    if (eventReportAttrs.containsKey(KEY1)) {
                        json.put("info1", eventReportAttrs.get(KEY1));
                    }

                    if (eventReportAttrs.containsKey(KEY2)) {
                        json.put("info2", eventReportAttrs.get(KEY2));
                    }

                    if (eventReportAttrs.containsKey(KEY3)) {
                        json.put("info3", eventReportAttrs.get(KEY3));
                    }

                    if (eventReportAttrs.containsKey(KEY4)) {
                        json.put("info4", eventReportAttrs.get(KEY4));
                    }

                    if (eventReportAttrs.containsKey(KEY5)) {
                        json.put("info5", eventReportAttrs.get(KEY5));
                    }
                }

                LogSQLiteHelper helper = (LogSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.LOG_DB);
                // Each row is stamped with the current time in milliseconds, and an upload is
                // considered only if the insert succeeded.
                boolean result = helper.insertReport(System.currentTimeMillis(), json.toString());
                if (result) {
                    // The "immediate" token starts the upload task at once. Any other token,
                    // including null, starts it only when at least ten report rows are stored.
                    // Every further event then triggers it again while ten or more rows remain.
                    if ("immediate".equals(eventReportToken)) {
                        //立即上报
                        SDKRuntime.getInstance().startReportTask(1, true);
                    } else {
                        //定量上报
                        long count = helper.queryCountByType(Constants.LogConstants.LOG_TYPE_REPORT);
                        if (count >= 10L) {
                            //达到数量，要上报了。
                            SDKRuntime.getInstance().startReportTask(10, true);
                        }
                    }
                }

            } catch (Exception e) {
                // Any exception from building the JSON or from the database is printed and
                // swallowed, so report never throws to its caller.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportWithRevenue(String eventName, String eventReportToken,
                                  String currency, double revenue,
                                  Map<String, String> eventReportAttrs) {

    }

    private void putInfoToMap(Map<String, String> map, String key, String value) {
        // A null map, or an empty key or value, is skipped silently.
        if (map != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    private boolean isReportNeeded(Context context) {
        // Defaults to true, so a null context or a missing version marker means the install report
        // is sent.
        boolean isNeeded = true;

        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.SPConstants.SP_NAME_INSTALL_REPORT, Context.MODE_PRIVATE);
            // The contains check is needed because getInt would otherwise return its default 0,
            // which would match a current version code of 0.
            if (sharedPreferences.contains("install_report_version_code")
                    && sharedPreferences.getInt("install_report_version_code", 0) == AppUtils.getVersionCode(context)) {

                String oldChannelID = sharedPreferences.getString("install_report_channel_id", null);
                String currentChannelID = AppUtils.getChannelID(context);

                //渠道号也要匹配。
                if (TextUtils.isEmpty(oldChannelID)) {
                    //之前没有写入渠道号
                    if (TextUtils.isEmpty(currentChannelID)) {
                        //渠道号现在也是空，
                        //版本号和渠道号都符合条件，标识已经报过
                        isNeeded = false;
                    }
                } else {
                    //之前写入的渠道号不是空
                    if (oldChannelID.equals(currentChannelID)) {
                        //版本号和渠道号都符合条件，标识已经报过
                        isNeeded = false;
                    }
                }
            }
        }

        // Example: stored version 5 with channel "x", and current version 5 with channel "x",
        // gives false. A current version of 6, or a current channel of "y", gives true.
        return isNeeded;
    }

    /**
     * Stores the current version code, and the channel ID only when it is non-empty; this is the
     * pair that isReportNeeded later compares.
     */
    private void writeReportAppInfo(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(Constants.SPConstants.SP_NAME_INSTALL_REPORT, Context.MODE_PRIVATE).edit();
            editor.putInt("install_report_version_code", AppUtils.getVersionCode(context));
            String channelID = AppUtils.getChannelID(context);
            if (!TextUtils.isEmpty(channelID)) {
                editor.putString("install_report_channel_id", channelID);
            }

            // commit() writes synchronously and returns only after the preferences are saved.
            editor.commit();
        }
    }

}
