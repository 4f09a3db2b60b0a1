/*
 * Base for handlers that each speak one set of server commands. A subclass builds a param map and
 * calls sendHttpsRequest with a cmd; the path is looked up, and the request goes through
 * SDKRuntime's HttpsEngine wrapped in a ProxyCheckRequestListener. Every outcome (unmapped cmd,
 * network failure, server error or success) ends in one onReceive call carrying the original cmd,
 * params and extra.
 */
package com.galnotra.sdk.base.handler;

import android.os.Bundle;
import android.os.Handler;

import com.galnotra.sdk.base.LifeCycleInterface;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.RemoteConstants;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the requests of one protocol to the SDK's server and hands each answer to onReceive.
 */
public abstract class BaseProtoHandler implements LifeCycleInterface {

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    protected final void sendHttpsRequest(int cmd, Map<String, String> params) {
        sendHttpsRequest(cmd, params, null);
    }

    /**
     * Posts the request of cmd, at the path CMD_FILE_MAP gives it, from the proto thread; the
     * answer reaches onReceive on that thread.
     */
    protected final void sendHttpsRequest(final int cmd, final Map<String, String> params, final Bundle extra) {
        // An unmapped cmd never goes out; onReceive runs at once on the caller's thread with
        // ERR_UNKNOWN instead of on the proto thread.
        final String path = Constants.HttpsConstants.CMD_FILE_MAP.get(cmd);
        if (path == null) {
            onReceive(cmd, params, extra, false, RemoteConstants.ERR_UNKNOWN, null);
            return;
        }

        final HttpsEngine.HttpRequestListener listener = new HttpsEngine.HttpRequestListener() {
            @Override
            public void onSuccess(int responseCode, String responseMsg, Bundle ex) {
                // On a server-side failure the server's own error code is passed on, on success
                // ERR_SUCCESS; the response data goes along either way.
                HttpsEngine.JsonResponse response = HttpsEngine.JsonResponse.parseData(responseMsg);
                boolean ok = response.isSuccess();
                onReceive(cmd, params, extra, ok, ok ? RemoteConstants.ERR_SUCCESS : response.getErrCode(), response.getData());
            }

            @Override
            public void onFail(int responseCode, Exception exception, Bundle ex) {
                // Every transport failure becomes ERR_NETWORK; the HTTP code and the exception are
                // not passed on.
                onReceive(cmd, params, extra, false, RemoteConstants.ERR_NETWORK, null);
            }
        };

        Handler handler = SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(path, params, extra,
                        new ProxyCheckRequestListener(listener, Constants.HttpsConstants.getPort(), path, params));
            }
        });
    }

    /**
     * requestAttrs is the same map that was sent, so implementations can read request fields such
     * as type back from it.
     */
    protected abstract void onReceive(int cmd, Map<String, String> requestAttrs, Bundle extra,
            boolean bOk, int result, JSONObject obj);

    protected final void notifyObservers(int cmd, Object... data) {
        SDKRuntime.getInstance().notifyObservers(cmd, data);
    }
}
