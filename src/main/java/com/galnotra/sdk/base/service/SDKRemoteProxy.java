/*
 * Serves the SDK's remote service interface by handing each incoming call to SDKRuntime
 * singletons: the user manager, account database, reporter center, diagnoser, event recorder and
 * HTTPS engine. Synchronous queries return a Bundle, List, long or boolean. Work that runs
 * asynchronously answers through a RemoteCallback, using callbackRemote to build the result
 * Bundle. Several account, payment and game-service methods throw LilithSDKException here; a
 * concrete subclass must supply doOnBind and can override those methods.
 */
package com.galnotra.sdk.base.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.model.UserInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKRemoteProxy extends RemoteService.Stub {

    private static final String TAG = "SDKRemoteProxy";

    /**
     * Held weakly so the proxy never keeps the context alive. getContext returns null when no
     * context was given or it has been collected, and setLocale then does nothing.
     */
    private WeakReference<Context> mContextRef;

    protected SDKRemoteProxy(Context context) {
        if (context != null) {
            mContextRef = new WeakReference<>(context);
        }
    }

    private Context getContext() {
        return mContextRef == null ? null : mContextRef.get();
    }

    /**
     * 封装生成调用结果Bundle并回调
     */
    protected final void callbackRemote(RemoteCallback remoteCallback, boolean bSuccess,
                                        int repCode, String message, Bundle bundle) {
        // A null callback makes this a no-op. Otherwise the caller's bundle is copied into a fresh
        // one, and "errMsg" is added only for a non-empty message, so a null or empty message
        // leaves that key unset.
        if (remoteCallback != null) {
            Bundle resultData = new Bundle();
            if (bundle != null) {
                resultData.putAll(bundle);
            }
            if (!TextUtils.isEmpty(message)) {
                resultData.putString("errMsg", message);
            }

            // A RemoteException during delivery is logged and swallowed, so callers on worker
            // threads never see it; callbackRemoteWithException is the variant that lets it
            // propagate.
            try {
                remoteCallback.onResult(bSuccess, repCode, resultData);
            } catch (RemoteException e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
    }

    /**
     * 封装生成调用结果Bundle并回调，异常向上抛出
     */
    protected final void callbackRemoteWithException(RemoteCallback remoteCallback, boolean bSuccess,
                                                     int repCode, String message, Bundle bundle) throws RemoteException {
        if (remoteCallback != null) {
            Bundle resultData = new Bundle();
            if (bundle != null) {
                resultData.putAll(bundle);
            }
            if (!TextUtils.isEmpty(message)) {
                resultData.putString("errMsg", message);
            }
            remoteCallback.onResult(bSuccess, repCode, resultData);
        }
    }

    @Override
    public void quitSDKProcess(long delayMillis) throws RemoteException {
        SDKRuntime.getInstance().postKillProcess(delayMillis);
    }

    @Override
    public void setInitConfig(Bundle config) throws RemoteException {
        // SDK进程接收到新的配置信息
        SDKRuntime.getInstance().onNewOuterConfig(config);
    }

    @Override
    public void setLocale(String language, String region) throws RemoteException {
        if (!TextUtils.isEmpty(language)) {
            // An empty language leaves the locale unchanged, and an empty or null region becomes
            // "", so ("zh", null) gives a language-only locale while ("zh", "CN") gives zh_CN.
            Locale locale = new Locale(language, TextUtils.isEmpty(region) ? "" : region);

            Context context = getContext();
            if (context != null) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        configuration.locale = locale;
                        // Rewrites the configuration of this process's context resources, so
                        // strings loaded afterwards in this process follow the new locale.
                        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                    }
                }
            }
        }
    }

    @Override
    public void setOrientation(int orientation) throws RemoteException {
        BaseActivity.setOrientation(orientation);
    }

    @Override
    public Bundle queryCurrentUser() throws RemoteException {
        // USER_MANAGER is cast to UserManager. A different manager under that id would throw
        // ClassCastException.
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        // When nobody is logged in, this returns an empty Bundle rather than null, unlike
        // queryCurrentUserInfo.
        Bundle result = new Bundle();
        if (user != null) {
            result.putSerializable("User", user);
        }

        return result;
    }

    @Override
    public Bundle queryCurrentUserInfo() throws RemoteException {
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        // Stays null when no user is logged in, so callers must null-check the returned Bundle.
        Bundle result = null;
        if (user != null) {
            result = new Bundle();
            UserInfo copiedUserInfo = UserInfo.from(user.userInfo);

            AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
            // Extras read from the account database are added to the object returned by
            // UserInfo.from, not to user.userInfo, before it is stored under "UserInfo".
            copiedUserInfo.putUserExtra(dbHelper.queryUserExtra(user));

            result.putSerializable("UserInfo", copiedUserInfo);
        }

        return result;
    }

    @Override
    public void clearAutoLogin() throws RemoteException {
        SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);
        if (sp != null) {
            // commit writes synchronously, so the stored last login ID is gone before this binder
            // call returns.
            sp.edit().remove("last_login_ID").commit();
        }
    }

    @Override
    public void reportAll(String neededReport, String eventToken, String[] strParam) throws RemoteException {
        // Each reporting method passes its arguments unchanged to the reporter center; the
        // overloads with uniqueId pass it as an extra first argument.
        SDKRuntime.getInstance().getReporterCenter().report(neededReport, eventToken, strParam);
    }

    @Override
    public void report(int uniqueId, String neededReport, String eventToken, String[] strParam) throws RemoteException {
        SDKRuntime.getInstance().getReporterCenter().report(uniqueId, neededReport, eventToken, strParam);
    }

    @Override
    public void reportAllWithRevenue(String neededReport, String eventToken, String currencyCode, double revenue, String[] strParam) throws RemoteException {
        SDKRuntime.getInstance().getReporterCenter().reportWithRevenue(neededReport, eventToken, currencyCode, revenue, strParam);
    }

    @Override
    public void reportWithRevenue(int uniqueId, String neededReport, String eventToken, String currencyCode, double revenue, String[] strParam) throws RemoteException {
        SDKRuntime.getInstance().getReporterCenter().reportWithRevenue(uniqueId, neededReport, eventToken, currencyCode, revenue, strParam);
    }

    @Override
    public void reportResume() throws RemoteException {
        SDKRuntime.getInstance().getReporterCenter().reportResume();
    }

    @Override
    public void reportPause() throws RemoteException {
        SDKRuntime.getInstance().getReporterCenter().reportPause();
    }

    @Override
    public void logCrash(long threadId, String threadName, Bundle bundle) throws RemoteException {
        // Only a Throwable stored under "ex" is logged as a crash; any other value, or no value,
        // is ignored.
        Serializable serializable = bundle.getSerializable("ex");
        if (serializable != null && serializable instanceof Throwable) {
            Throwable throwable = (Throwable) serializable;
            LogUtils.crash(threadId, threadName, throwable);
        }
    }

    @Override
    public void log(String tag, String message, Map kvs) throws RemoteException {
        // Keys and values are turned into strings, and entries with a null key or null value are
        // skipped. For example, {"level": 3, "note": null} logs {"level":"3"}, and a null or empty
        // map logs {}.
        JSONObject jsonObject = new JSONObject();
        if (kvs != null && !kvs.isEmpty()) {
            Iterator iterator = kvs.keySet().iterator();

            Object key, value;

            while (iterator.hasNext()) {
                key = iterator.next();
                if (key != null) {
                    value = kvs.get(key);
                    if (value != null) {
                        try {
                            jsonObject.put(key.toString(), value.toString());
                        } catch (JSONException e) {
                            LogUtils.w(TAG, "warning:", e);
                        }
                    }
                }
            }
        }
        LogUtils.re(tag, message, jsonObject);
    }

    @Override
    public void setDefaultBackground(int resId) throws RemoteException {
        // A positive resource id is stored for the login background, while zero or a negative id
        // removes the stored value.
        if (resId > 0) {
            SDKRuntime.getInstance().getWritableConfigInfo().putInt("lilith_sdk_login_bg_res_id", resId);
        } else {
            SDKRuntime.getInstance().getWritableConfigInfo().remove("lilith_sdk_login_bg_res_id");
        }
    }

    @Override
    public void releaseQuickLoginAccount(final RemoteCallback remoteCallback) throws RemoteException {
        Map<String, String> params = new HashMap<>();

        // 获取正在登录的用户
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);

        // The checks run in order: no current user gives ERR_USER_NOT_LOGGED_IN, and a user
        // without the quick login type gives ERR_INCORRECT_LOGIN_TYPE. Each returns before any
        // request is built.
        User myUser = userManager.getCurrentUser();

        //判断是否有用户登录
        if (myUser == null) {
            callbackRemote(remoteCallback, false, RemoteConstants.ERR_USER_NOT_LOGGED_IN, "No user logged in", null);
            return;
        }

        //只有快速登录账号才可以释放quick账号
        if (!myUser.userInfo.containsLoginType(LoginType.TYPE_QUICK_LOGIN)) {

            callbackRemote(remoteCallback, false, RemoteConstants.ERR_INCORRECT_LOGIN_TYPE, "Incorrect login type", null);
            return;
        }

        // 用户ID
        params.put("app_uid", "" + myUser.getAppUid());
        // 用户token
        params.put("app_token", myUser.getAppToken());

        //包装SDK签名信息
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);

        // The request is posted from a fresh thread, so this binder call returns at once and the
        // outcome arrives only through remoteCallback.
        new Thread() {
            @Override
            public void run() {
                //清除数据的回调
                HttpsEngine.HttpRequestListener requestListener = new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int responseCode, String jsonString, Bundle bundle) {
                        // Unparseable JSON gives ERR_UNKNOWN, a parsed failure passes on the
                        // server's error code and message, and a parsed success gives ERR_SUCCESS
                        // with "Success".
                        HttpsEngine.JsonResponse jsonResponse = HttpsEngine.JsonResponse.parseData(jsonString);
                        if (jsonResponse == null) {
                            callbackRemote(remoteCallback, false, RemoteConstants.ERR_UNKNOWN, "Err unknown", null);
                        } else {
                            if (!jsonResponse.isSuccess()) {
                                //发送错误信息
                                callbackRemote(remoteCallback, false, jsonResponse.getErrCode(), jsonResponse.getErrMsg(), null);

                            } else {
                                callbackRemote(remoteCallback, true, RemoteConstants.ERR_SUCCESS, "Success", null);
                            }
                        }

                    }

                    // Every transport failure is reported as ERR_NETWORK, whatever the response
                    // code or exception.
                    @Override
                    public void onFail(int responseCode, Exception e, Bundle bundle) {
                        //发送出现网络问题
                        callbackRemote(remoteCallback, false, RemoteConstants.ERR_NETWORK, "Network err", null);
                    }
                };

                // The listener is wrapped in a ProxyCheckRequestListener built from the port, the
                // same request path and the same params map as the request itself.
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(
                        Constants.HttpsConstants.FILE_REQUEST_RELEASE_QUICK_LOGIN,
                        params,
                        new ProxyCheckRequestListener(requestListener, Constants.HttpsConstants.getPort(),
                                Constants.HttpsConstants.FILE_REQUEST_RELEASE_QUICK_LOGIN, params));
            }
        }.start();
    }

    @Override
    public List getUnHandledTransactions() throws RemoteException {
        List<String> pays = new ArrayList<>();
        Object transactions;
        // Each non-null pay manager is invoked by method name. Results that are Lists are appended
        // in manager order, and other results, including null, are skipped; elements are added
        // without type checks.
        for (BaseManager payManager : SDKRuntime.getInstance().getManagerCenter().getPayManagers()) {
            if (payManager != null) {
                transactions = payManager.invoke("getUnHandledTransactions");
                if (transactions != null && transactions instanceof List) {
                    pays.addAll((List) transactions);
                }
            }
        }

        return pays;
    }

    @Override
    public long onKeyUp(int keyCode, Bundle extra) throws RemoteException {
        // The result is a bitmask: bit 1 is set only when the event recorder accepts the key event
        // under mask 1L. A missing extra or a missing "key_event" entry returns 0.
        long accept = 0;

        if (extra != null && extra.containsKey("key_event")) {
            KeyEvent keyEvent = (KeyEvent) extra.getParcelable("key_event");

            if (SDKRuntime.getInstance().getEventRecorder().accept(1L, keyEvent, keyCode)) {
                accept |= 1L;
            }
        }

        return accept;
    }

    @Override
    public void addDiagnoseUrl(Bundle extra) throws RemoteException {
        if (extra != null && extra.containsKey("url")) {
            // The "url" entry is cast to URL as a Serializable before being queued on the
            // diagnoser; doDiagnose runs the diagnosis later.
            URL url = (URL) extra.getSerializable("url");
            SDKRuntime.getInstance().getDiagnoser().addDiagnoseUrl(url);
        }
    }

    @Override
    public boolean doDiagnose() throws RemoteException {
        return SDKRuntime.getInstance().getDiagnoser().doDiagnose();
    }

    @Override
    public String registerRemoteCallback(RemoteCallback remoteCallback) throws RemoteException {
        // Registration is handled by SDKRuntime, and the string it returns goes back to the caller
        // unchanged.
        return SDKRuntime.getInstance().registerRemoteCallback(remoteCallback);
    }

    @Override
    public void sendPhoneVerifyCode(String phone, RemoteCallback remoteCallback) throws RemoteException {
        // This and the other methods below that throw LilithSDKException fail on every call unless
        // a subclass overrides them.
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void sendEmailVerify(String email, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void associate(String account, String password, int loginType, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void dissociate(String accountType, int loginType, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void querySkuItems(String[] products, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void pullGameRequests(String requestType, int count, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void acquireThirdPartyUserInfo(Bundle extra, RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Called by the hosting service when a client binds, with the binding Intent, so a subclass
     * can act on it.
     */
    public abstract void doOnBind(Intent intent);

    @Override
    public boolean isGoogleGamesConnected() throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }

    @Override
    public void signOutGoogleGames(RemoteCallback remoteCallback) throws RemoteException {
        throw new LilithSDKException("Invalid method invocation...");
    }
}
