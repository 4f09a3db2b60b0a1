/*
 * Fetches the SDK version-check result from the server and caches it in a four-state machine:
 * invalid, processing, valid or failed. setVersionCheckListener stores a weakly held listener. It
 * answers at once from a cached valid or failed state, starts checkVersion when the state is
 * invalid, and only stores the listener while processing. checkVersion posts a task to the HTTP
 * thread handler that builds the request parameters. The response callbacks move the state to
 * valid or failed, then notify and clear the listener. Synchronized setters keep the state, result
 * and error fields consistent with listener registration.
 */
package com.galnotra.sdk.base.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionCheckManager extends BaseManager {

    private static final String TAG = "VersionCheckManager";

    /**
     * mState holds one of these four values; onCreate starts it at STATE_INVALID.
     */
    public static final int STATE_INVALID = 0;
    public static final int STATE_PROCESSING = 1;
    public static final int STATE_VALID = 2;
    public static final int STATE_FAILED = 3;

    /**
     * mResult is meaningful only in STATE_VALID, and mErrCode and mErrMsg only in STATE_FAILED;
     * the invalid and processing setters reset all three.
     */
    private VersionCheckResult mResult;
    /**
     * Written only inside synchronized setters and read under the same monitor in
     * setVersionCheckListener.
     */
    private volatile int mState;
    private int mErrCode;
    private String mErrMsg;

    /**
     * Weak so the manager does not keep a listener alive; if it is collected before the response
     * arrives, the outcome is only cached and replayed to the next registration.
     */
    private WeakReference<VersionCheckListener> mResultRef;

    @Override
    public void onCreate() {
        // Resetting to invalid makes the first setVersionCheckListener call trigger a server
        // check.
        setStateInvalid();
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Each call replaces any earlier listener, and only the latest one is notified. Callbacks for
     * cached states run synchronously on the caller's thread while the manager's monitor is held;
     * in STATE_PROCESSING the default branch only records the listener for the pending setter to
     * notify.
     */
    public synchronized void setVersionCheckListener(VersionCheckListener listener) {
        if (listener == null) {
            return;
        }

        mResultRef = new WeakReference<VersionCheckListener>(listener);
        switch (mState) {
            case STATE_VALID:
                listener.onCheckSuccess(mResult);
                break;

            case STATE_FAILED:
                LogUtils.re(TAG, "version check failed, errcode = " + mErrCode);
                listener.onError(mErrCode, mErrMsg);
                break;

            case STATE_INVALID:
                // checkVersion only posts work, so the state becomes PROCESSING when that task
                // runs on the HTTP thread, not before this method returns.
                checkVersion();
                break;

            default:

        }
    }

    /**
     * Null when no listener was ever registered, after a setter cleared the reference, or after
     * garbage collection.
     */
    private VersionCheckListener getListener() {
        return mResultRef != null ? mResultRef.get() : null;
    }

    private void setState(int state) {
        mState = state;
    }

    private synchronized void setStateInvalid() {
        setState(STATE_INVALID);

        mResult = null;
        mErrCode = 0;
        mErrMsg = null;
    }

    private synchronized void setStateProcessing() {
        setState(STATE_PROCESSING);

        mResult = null;
        mErrCode = 0;
        mErrMsg = null;
    }

    /**
     * The listener is cleared after one callback, so it hears this outcome once; later
     * registrations read the cached mResult through the STATE_VALID branch.
     */
    private synchronized void setStateValid(VersionCheckResult result) {
        setState(STATE_VALID);

        mResult = result;

        VersionCheckListener listener = getListener();
        if (listener != null) {
            listener.onCheckSuccess(result);
            mResultRef.clear();
        }
    }

    /**
     * Mirrors setStateValid: the error is cached for later registrations, and the current listener
     * is notified once and then dropped.
     */
    private synchronized void setStateFailed(int errCode, String errMsg) {
        setState(STATE_FAILED);

        mErrCode = errCode;
        mErrMsg = errMsg;

        VersionCheckListener listener = getListener();
        if (listener != null) {
            listener.onError(errCode, errMsg);
            mResultRef.clear();
        }
    }

    /**
     * Does not look at mState itself; a direct call always posts a fresh request, and the posted
     * task first resets the state to processing.
     */
    public void checkVersion() {

        SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {

            @Override
            public void run() {

                // Clears any earlier result, so a listener registered during the request waits for
                // the new outcome instead of getting stale data.
                setStateProcessing();

                String path = "/api/sdk/version";
                Map<String, String> map = new HashMap<String, String>();
                SDKRuntime.getInstance().wrapIdentifierInfoToParams(map);
                map.put("lang", "" + Constants.LocalConstants.parseLocal(AppUtils.getAppLocale(SDKRuntime.getInstance().getApplicationContext())));
                map.put("os_type", "1");
                map.put("version", "" + AppUtils.getVersionCode(SDKRuntime.getInstance().getApplicationContext()));

                String channelID = AppUtils.getChannelID(SDKRuntime.getInstance().getApplicationContext());
                // channel_id is sent only when the app reports a non-empty channel.
                if (!TextUtils.isEmpty(channelID)) {
                    map.put("channel_id", channelID);
                }

                ProxyCheckRequestListener listener = new ProxyCheckRequestListener(new HttpsEngine.HttpRequestListener() {

                    @Override
                    public void onSuccess(int requestId, String responseText, Bundle extraData) {
                        HttpsEngine.JsonResponse jsonRes = HttpsEngine.JsonResponse.parseData(responseText);
                        // An unparsable body or one with no data object maps to ERR_UNKNOWN with a
                        // null message.
                        if (jsonRes == null || jsonRes.getData() == null) {
                            setStateFailed(RemoteConstants.ERR_UNKNOWN, null);
                            return;
                        }

                        // A server-reported failure passes the server's own code and message
                        // through to the listener.
                        if (!jsonRes.isSuccess()) {
                            setStateFailed(jsonRes.getErrCode(), jsonRes.getErrMsg());
                            return;
                        }

                        JSONObject dataObj = jsonRes.getData();
                        boolean upgrade = false;
                        boolean notify = false;
                        String msg = null;
                        String url = null;
                        boolean activateCode = false;
                        String queryActivateCodeUrl = null;

                        // Each field is read only when present, so absent keys keep false or null;
                        // for example, a data object of just {"upgrade":true} yields upgrade true,
                        // notify false, a null url and activateCode false.
                        if (dataObj.has("upgrade")) {
                            upgrade = dataObj.optBoolean("upgrade");
                        }
                        if (dataObj.has("notify")) {
                            notify = dataObj.optBoolean("notify");
                        }
                        if (dataObj.has("msg")) {
                            msg = dataObj.optString("msg");
                        }
                        if (dataObj.has("url")) {
                            url = dataObj.optString("url");
                        }

                        if (dataObj.has("is_code_necessary")) {
                            activateCode = dataObj.optBoolean("is_code_necessary");
                        }
                        if (dataObj.has("code_url")) {
                            queryActivateCodeUrl = dataObj.optString("code_url");
                        }

                        VersionCheckResult result = new VersionCheckResult();
                        result.upgrade = upgrade;
                        result.notify = notify;
                        result.msg = msg;
                        result.url = url;
                        result.activateCode = activateCode;
                        result.queryActivateCodeUrl = queryActivateCodeUrl;
                        setStateValid(result);
                    }

                    @Override
                    public void onFail(int requestid, Exception e, Bundle extraData) {
                        // Every transport failure maps to ERR_NETWORK; the exception itself is not
                        // passed on.
                        setStateFailed(RemoteConstants.ERR_NETWORK, null);
                    }

                }, 443, path, map).setUseHttps(true);
                // Host comes from the engine, while the port 443, path and params match those
                // given to the proxy listener above.
                SDKRuntime.getInstance().getHttpsEngine().postHttpRequestAsync(
                        SDKRuntime.getInstance().getHttpsEngine().getFinalHost(),
                        443, path, map, null, listener);
            }
        });
    }

    /**
     * Fields are private but written by the enclosing manager when it parses the response; callers
     * can only read them.
     */
    public static class VersionCheckResult {
        private boolean upgrade;
        private boolean notify;
        private String msg;
        private String url;
        private boolean activateCode;
        private String queryActivateCodeUrl;

        public boolean isUpgrade() {
            return upgrade;
        }

        public boolean isNotify() {
            return notify;
        }

        public boolean isActivateCode() {
            return activateCode;
        }

        public String getMsg() {
            return msg;
        }

        public String getUrl() {
            return url;
        }

        public String getQueryActivateCodeUrl() {
            return queryActivateCodeUrl;
        }
    }

    /**
     * Called on the caller's thread when replaying a cached state, otherwise on whatever thread
     * delivers the HttpsEngine response.
     */
    public interface VersionCheckListener {
        public void onCheckSuccess(VersionCheckResult result);

        public void onError(int errCode, String errMsg);
    }
}
