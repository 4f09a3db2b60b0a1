/*
 * Wraps a caller's listener around one request and, when that request fails, retries it through
 * other hosts before reporting an outcome. A 3xx or 4xx failure code or an IOException first asks
 * the engine's proxy for a JSON server list and tries each listed host in order over HTTPS. Any
 * other failure, a missing proxy, an unusable list or an exhausted list falls back to the main
 * host at the same port, and that request's result is reported to the caller. Every request is
 * posted to the proto thread handler.
 */
package com.galnotra.sdk.base.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.util.LogUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本类表示代理请求
 */
@SuppressWarnings("deprecation")
public class ProxyCheckRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "ProxyCheckRequestListener";

    /**
     * Receives the outcome; when null, outcomes are dropped.
     */
    private HttpsEngine.HttpRequestListener mProxy;
    /**
     * Path and body sent unchanged to each backup server and to the main host.
     */
    private String mFile;
    private String mBody;
    /**
     * Port for backup servers and the main host; the proxy's own port comes from the engine's
     * proxy pair.
     */
    private int mPort;
    private boolean mIsHttps;

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener proxy, int port, String file, Map<String, String> attrs) {
        // The body is built from attrs with the shared request-params helper.
        this(proxy, port, file, Constants.HttpsConstants.buildRequestParams(attrs));
    }

    public ProxyCheckRequestListener(HttpsEngine.HttpRequestListener proxy, int port, String file, String body) {
        mProxy = proxy;
        mFile = file;
        mBody = body;
        mPort = port;
        // HTTPS by default; setUseHttps affects only requestHost, because backup servers are
        // always reached over HTTPS.
        mIsHttps = true;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public ProxyCheckRequestListener setUseHttps(boolean use) {
        mIsHttps = use;
        return this;
    }

    /**
     * Calls the wrapped listener on the short-task executor rather than on the calling thread.
     */
    @Override
    public void onSuccess(final int errCode, final String response, final Bundle extra) {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                callProxyOnSuccess(errCode, response, extra);
            }
        });
    }

    @Override
    public void onFail(final int errCode, final Exception e, final Bundle extra) {
        SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Codes 300 to 499 or an IOException are treated as an address problem worth
                // trying other servers; other failures go straight to the main host.
                boolean ipError = (errCode >= 300 && errCode < 400) || (errCode >= 400 && errCode < 500)
                        || (e != null && e instanceof IOException);
                // checkServerList returns false when the engine has no usable proxy, so the main
                // host is tried instead.
                if (!ipError || !checkServerList(SDKRuntime.getInstance().getHttpsEngine().getProxy(), extra)) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                }
            }
        });
    }

    private void callProxyOnSuccess(int code, String str, Bundle extra) {
        if (mProxy == null) {
            return;
        }
        mProxy.onSuccess(code, str, extra);
    }

    private void callProxyOnFail(int code, Exception e, Bundle extra) {
        if (mProxy == null) {
            return;
        }
        mProxy.onFail(code, e, extra);
    }

    /**
     * With an empty target nothing is posted and the listener is never called; the two methods
     * below follow the same rule.
     */
    private final void sendHttpsRequest(final String host, final int port, final String target, final String body,
            final Bundle bundle, final HttpsEngine.HttpRequestListener listener) {
        if (!TextUtils.isEmpty(target)) {
            SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    SDKRuntime.getInstance().getHttpsEngine()
                            .postHttpsRequestAsync(host, port, target, body, bundle, listener);
                }
            });
        }
    }

    /**
     * Plain-HTTP request, used by requestHost when HTTPS is turned off.
     */
    private final void sendHttpRequest(final String host, final int port, final String target, final String body,
            final Bundle bundle, final HttpsEngine.HttpRequestListener listener) {
        if (!TextUtils.isEmpty(target)) {
            SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    SDKRuntime.getInstance().getHttpsEngine()
                            .postHttpRequestAsync(host, port, target, body, bundle, listener);
                }
            });
        }
    }

    /**
     * GET request, used here only to fetch the server list from the proxy.
     */
    private final void sendHttpGetRequest(final String host, final int port, final String target,
            final Map<String, String> params, final Bundle bundle, final HttpsEngine.HttpRequestListener listener) {
        if (!TextUtils.isEmpty(target)) {
            SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {

                @Override
                public void run() {
                    SDKRuntime.getInstance().getHttpsEngine()
                            .getHttpRequestAsync(host, port, target, params, bundle, listener);
                }
            });
        }
    }

    /**
     * Get backup server ip list form proxy, if failed return false.
     */
    private boolean checkServerList(Pair<String, Integer> address, final Bundle extra) {
        // A proxy without a host or with a non-positive port cannot be used; false sends the
        // caller to the main host.
        if (address == null || TextUtils.isEmpty(address.first) || address.second <= 0) {
            return false;
        }

        HttpsEngine.HttpRequestListener serverListListener = new HttpsEngine.HttpRequestListener() {

            @Override
            public void onSuccess(final int errCode, final String response, Bundle extra) {
                // A list that cannot be used sends the request to the main host, as a failed
                // list request does; the list is never the request's own answer.
                HttpsEngine.JsonResponse json = HttpsEngine.JsonResponse.parseData(response);
                if (json == null || !json.isSuccess()) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                    return;
                }
                JSONObject data = json.getData();
                if (!data.has("server_list")) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                    return;
                }
                // optJSONArray gives null when the value is not an array, which also falls back to
                // the main host.
                JSONArray serverArray = data.optJSONArray("server_list");
                if (serverArray == null || serverArray.length() == 0) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                    return;
                }

                // LinkedHashSet drops duplicates but keeps order, so hosts are tried in the order
                // the proxy listed them.
                Set<String> serverList = new LinkedHashSet<String>();
                for (int i = 0; i < serverArray.length(); i++) {
                    String h = serverArray.optString(i);
                    if (!TextUtils.isEmpty(h)) {
                        serverList.add(h);
                    }
                }

                if (serverList.isEmpty()) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                    return;
                }

                // False here means not even the first host could be sent, for example when mPort
                // is not positive.
                boolean b = requestBackupServer(serverList.iterator(), mPort, extra);
                if (!b) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                }
            }

            @Override
            public void onFail(int errCode, Exception e, Bundle extra) {
                requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
            }
        };
        sendHttpGetRequest(address.first, address.second, "/serverlist.txt", null, extra, serverListListener);
        // True means only that the list request was posted; its outcome arrives later through
        // serverListListener.
        return true;
    }

    /**
     * The iterator is shared across retries: each failure calls this again and consumes one more
     * host. With hosts [a, b], a fails, b is tried, b fails, hasNext is false, and the main host
     * is tried. Returns false when there is no next host, it is empty, or port is not positive.
     */
    private boolean requestBackupServer(final Iterator<String> iterator, final int port, final Bundle extra) {
        if (port <= 0 || iterator == null || !iterator.hasNext()) {
            return false;
        }

        final String host = iterator.next();
        if (TextUtils.isEmpty(host)) {
            return false;
        }

        HttpsEngine.HttpRequestListener backupListener = new HttpsEngine.HttpRequestListener() {

            @Override
            public void onSuccess(final int errCode, final String response, Bundle extra) {
                LogUtils.re(TAG, "backup server request to " + mFile + " succeed, host = " + host);
                callProxyOnSuccess(errCode, response, extra);
            }

            @Override
            public void onFail(final int errCode, final Exception e, final Bundle extra) {
                boolean b = requestBackupServer(iterator, port, extra);
                if (!b) {
                    requestHost(new Pair<String, Integer>(Constants.HttpsConstants.getHost(), mPort), extra);
                }
            }
        };
        sendHttpsRequest(host, port, mFile, mBody, extra, backupListener);
        return true;
    }

    /**
     * Last attempt: reports its outcome to the wrapped listener either way, with no further
     * fallback. An unusable address reports ERR_UNKNOWN with a null exception instead.
     */
    private boolean requestHost(final Pair<String, Integer> address, final Bundle extra) {
        if (address == null || TextUtils.isEmpty(address.first) || address.second <= 0) {
            callProxyOnFail(RemoteConstants.ERR_UNKNOWN, null, extra);
            return false;
        }
        HttpsEngine.HttpRequestListener proxyRequestListener = new HttpsEngine.HttpRequestListener() {

            @Override
            public void onSuccess(int errCode, String response, Bundle extra) {
                LogUtils.re(TAG, "proxy request to " + mFile + " succeed, proxy = " + address.first);
                callProxyOnSuccess(errCode, response, extra);
            }

            @Override
            public void onFail(int errCode, Exception e, Bundle extra) {
                callProxyOnFail(errCode, e, extra);
            }
        };
        if (mIsHttps) {
            sendHttpsRequest(address.first, address.second, mFile, mBody, extra, proxyRequestListener);
        } else {
            sendHttpRequest(address.first, address.second, mFile, mBody, extra, proxyRequestListener);
        }
        return true;
    }
}
