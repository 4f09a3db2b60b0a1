/*
 * Builds a plain-text diagnostic report, posts it to the report server and returns whether the
 * server answered "success". doDiagnose assembles four sections: device and app info, network
 * checks, recent log lines, and recent log and crash rows from the database. The network checks
 * cover the proxy host, the main host and any added URLs. Items within a section are joined with
 * '|', and the sections are joined with newlines. Create and destroy calls are forwarded to the
 * three sub-diagnosers in the same order.
 */
package com.galnotra.sdk.base.diagnose;

import android.content.Context;
import android.text.TextUtils;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.DeviceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 诊断者：收集设备、网络与日志信息并上报
 */
public class Diagnoser implements LifeCycleInterface {

    /**
     * Extra URLs from addDiagnoseUrl. They are checked after the built-in hosts on every later
     * diagnose, and nothing in this class removes them.
     */
    private final List<URL> mUrlList = new ArrayList<URL>();

    private NetworkDiagnoser mNetworkDiagnoser = new NetworkDiagnoser();

    private LogDiagnoser mLogDiagnoser = new LogDiagnoser();

    private LogDBDiagnoser mLogDBDiagnoser = new LogDBDiagnoser();

    @Override
    public void onCreate() {
        mNetworkDiagnoser.onCreate();
        mLogDiagnoser.onCreate();
        mLogDBDiagnoser.onCreate();
    }

    @Override
    public void onDestroy() {
        mNetworkDiagnoser.onDestroy();
        mLogDiagnoser.onDestroy();
        mLogDBDiagnoser.onDestroy();
    }

    public void addDiagnoseUrl(URL url) {
        mUrlList.add(url);
    }

    public boolean doDiagnose() {
        Context context = SDKRuntime.getInstance().getApplicationContext();

        //基础信息
        List<URL> urlList = new ArrayList<URL>();
        String proxyHost = SDKRuntime.getInstance().getHttpsEngine().getProxyHost();
        if (!TextUtils.isEmpty(proxyHost)) {
            try {
                // The proxy host, when set, is checked first. A malformed host is only printed,
                // and the remaining URLs are still checked.
                urlList.add(new URL("https", proxyHost, ""));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        try {
            urlList.add(new URL("https", Constants.HttpsConstants.getHost(), ""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        urlList.addAll(mUrlList);

        // Fields are separated by '|' in this fixed order. The trailing empty string adds one more
        // '|', so the line ends with two.
        String infoResult = parseLinesToString(Arrays.asList("android",
                DeviceUtils.getOSVersion(),
                AppUtils.getVersionName(context),
                AppUtils.getVersionCode(context) + "",
                AppUtils.getSDKVersionCode(context) + "",
                DeviceUtils.getLocalLanguage(context),
                DeviceUtils.getDeviceModel(),
                DeviceUtils.getAndroidId(context),
                DeviceUtils.getGoogleAdId(context),
                ""), '|');

        //网络
        String networkResult = parseLinesToString(mNetworkDiagnoser.diagnose(context, urlList), '|');

        //日志
        String logResult = parseLinesToString(mLogDiagnoser.diagnose(), '|');
        String logdbResult = parseLinesToString(mLogDBDiagnoser.diagnose(), '|');

        //合并
        String result = parseLinesToString(Arrays.asList(infoResult, networkResult, logResult, logdbResult),
                '\n');

        //上报
        JSONObject params = new JSONObject();
        try {
            SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            // app_uid is sent only when both a user manager and a current user exist.
            if (userManager != null) {
                User currentUser = userManager.getCurrentUser();
                if (currentUser != null) {
                    params.put("app_uid", currentUser.getAppUid() + "");
                }
            }

            // If a put throws, the puts after it are skipped, but the request is still sent with
            // whatever was added.
            params.put("context", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is sent as the body to /log/debug on the report host and port, and the result
        // is read straight from the returned response.
        HttpsEngine.Response response = SDKRuntime.getInstance().getHttpsEngine().postHttpRequestSync(Constants.HttpsConstants.getReportHost(),
                Constants.HttpsConstants.getReportPort(), "/log/debug", params.toString(), null,
                1, true);
        // Success needs a successful response whose body, trimmed and compared ignoring case, is
        // exactly "success". A null response or an empty body counts as failure.
        return response != null
                && response.isSuccess()
                && !TextUtils.isEmpty(response.getResponseMsg())
                && "success".equalsIgnoreCase(response.getResponseMsg().trim()); //上报成功
    }

    /**
     * Appends the separator after every item, the last one included: ["a","b"] with '|' gives
     * "a|b|". A null or empty list gives an empty string, and a null item is written as "null".
     */
    private String parseLinesToString(List<String> lines, char separator) {
        StringBuilder stringBuilder = new StringBuilder();
        if (lines != null && (!lines.isEmpty())) {
            for (String line: lines) {
                stringBuilder.append(line).append(separator);
            }
        }
        return stringBuilder.toString();
    }
}
