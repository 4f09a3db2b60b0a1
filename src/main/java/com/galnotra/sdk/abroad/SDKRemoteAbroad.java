/*
 * Serves the remote-service calls of the overseas SDK build, and each method answers the bound
 * client through a RemoteCallback. SKU queries are posted to the SDK sub-thread handler, which
 * asks every pay manager and merges the lists. Game-request paging runs on a new thread and posts
 * an HTTPS request carrying the logged-in user's uid and token, then turns the JSON reply into a
 * bundle. Google Games and Facebook operations are passed by name to managers fetched from
 * SDKRuntime, and their Callback results are relayed to the RemoteCallback. Bad arguments are
 * reported through the callback before any background work is queued.
 */
package com.galnotra.sdk.abroad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galnotra.sdk.Callback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.GameRequestResponse;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.service.RemoteCallback;
import com.galnotra.sdk.base.service.SDKRemoteProxy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SDKRemoteAbroad extends SDKRemoteProxy {

    private static final String TAG = "QQLoginStrategy";

    protected SDKRemoteAbroad(Context context){
        super(context);
    }

    /**
     * Nothing is prepared on bind; all work happens inside the individual calls.
     */
    @Override
    public void doOnBind(Intent intent) {

    }

    @Override
    public void querySkuItems(final String[] items, final RemoteCallback callback) throws RemoteException {
        // A null or empty array, such as new String[0], is rejected at once with ERR_PARAM and
        // nothing is posted to the handler.
        if (items == null || items.length <= 0){
            callbackRemote(callback, false, RemoteConstants.ERR_PARAM, "Invalid parameter", null);
            return;
        }
        // The work runs on the shared sub-thread handler, so this binder call returns immediately
        // and results arrive only through the callback.
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<SkuItem> skuItems = new ArrayList<SkuItem>();
                // Each non-null pay manager is asked through invoke("queryItems"), and the
                // returned lists are appended in manager order, so items reported by two managers
                // appear twice.
                for (BaseManager manager : SDKRuntime.getInstance().getManagerCenter().getPayManagers()){
                    if (manager != null){
                        Object obj = manager.invoke("queryItems", new Object[]{items});
                        // Only ArrayList results are merged; null or any other returned type is
                        // skipped without a warning.
                        if (obj != null && obj instanceof ArrayList<?>){
                            try {
                                skuItems.addAll((ArrayList<SkuItem>)obj);
                            }catch (ClassCastException e){
                                LogUtils.w(TAG, "warning:", e);
                            }
                        }
                    }
                }
                // Success is reported even when no manager returned anything, with an empty list
                // under "skus"; a null callback means the collected items are dropped.
                if (callback != null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("skus", skuItems);
                    try {
                        // A RemoteException here, for example when the client process is gone, is
                        // only logged.
                        callback.onResult(true, RemoteConstants.ERR_SUCCESS, bundle);
                    } catch (RemoteException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        });
    }

    @Override
    public void pullGameRequests(final String typeId, final int pageIndex, final RemoteCallback callback) throws RemoteException {
        // typeId must be non-empty and pages are numbered from 1, so pageIndex 0 yields ERR_PARAM
        // without starting a thread.
        if (TextUtils.isEmpty(typeId) || pageIndex < 1){
            callbackRemote(callback, false, RemoteConstants.ERR_PARAM, "Invalid parameter", null);
            return;
        }
        // Each call starts its own thread, unlike querySkuItems, which shares the sub-thread
        // handler.
        new Thread() {
            @Override
            public void run() {
                UserManager userManager = (UserManager)SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
                User currentUser = userManager.getCurrentUser();
                // The login check runs on the worker thread, so even the not-logged-in error
                // reaches the client asynchronously.
                if (currentUser == null){
                    callbackRemote(callback, false, RemoteConstants.ERR_USER_NOT_LOGGED_IN, "No user logged in", null);
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("req_id", typeId);
                    // Numbers are sent as strings; page 2 becomes "2", and the uid is converted
                    // the same way.
                    params.put("page", pageIndex + "");
                    params.put("app_uid", currentUser.getAppUid() + "");
                    params.put("app_token", currentUser.getAppToken());
                    // SDKRuntime adds its identifier fields to the same map before the request is
                    // built.
                    SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
                    HttpsEngine.HttpRequestListener listener = new HttpsEngine.HttpRequestListener() {
                        @Override
                        public void onSuccess(int code, String data, Bundle extra) {
                            // Three outcomes are possible: an unparsable body gives ERR_UNKNOWN, a
                            // server-side error forwards the server's code and message, and a
                            // success fills the bundle.
                            HttpsEngine.JsonResponse response = HttpsEngine.JsonResponse.parseData(data);
                            if (response == null){
                                callbackRemote(callback, false, RemoteConstants.ERR_UNKNOWN, "Err unknown", null);
                            }else if (!response.isSuccess()){
                                callbackRemote(callback, false, response.getErrCode(), response.getErrMsg(), null);
                            }else{
                                Bundle bundle = new Bundle();
                                GameRequestResponse requests = GameRequestResponse.parse(response.getData());
                                // The requested page number is stamped onto the parsed response;
                                // if parsing fails, the bundle holds null under the key but the
                                // call still reports success.
                                bundle.putSerializable("GameRequestResponse", requests == null ? null : requests.setPageIndex(pageIndex));
                                callbackRemote(callback, true, RemoteConstants.ERR_SUCCESS, "Success", bundle);
                            }
                        }

                        @Override
                        public void onFail(int errCode, Exception e, Bundle extra) {
                            // Every transport failure is mapped to ERR_NETWORK, and the original
                            // errCode and exception are discarded.
                            callbackRemote(callback, false, RemoteConstants.ERR_NETWORK, "Network err", null);
                        }
                    };
                    // The real listener is wrapped in ProxyCheckRequestListener, which is given
                    // the port, the same path and the same params.
                    SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync("/api/sdk/relation/get_requests", params,
                            new ProxyCheckRequestListener(listener, Constants.HttpsConstants.getPort(), "/api/sdk/relation/get_requests", params));
                }
            }
        }.start();
    }

    /**
     * @return true for Connected, false for not connected
     */
    @Override
    public boolean isGoogleGamesConnected() throws RemoteException {
        // If no Google Games manager is registered the answer is false; otherwise the Boolean
        // returned by invoke("isConnected") is unboxed.
        BaseManager manager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
        if (manager != null){
            return (Boolean) manager.invoke("isConnected");
        }
        return false;
    }

    /**
     * Just disconnect current games services
     */
    @Override
    public void signOutGoogleGames(final RemoteCallback callback) throws RemoteException {
        // When the manager is missing, ERR_UNKNOWN is sent directly on the calling thread and a
        // RemoteException propagates to the caller; in the relay path such an exception is caught
        // and printed.
        BaseManager manager = SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
        if (manager != null){
            manager.invoke("signOut", new com.galnotra.sdk.Callback(){

                @Override
                public void onCallback(boolean success, int errCode, Bundle data) {
                    if (callback != null) {
                        try {
                            callback.onResult(success, errCode, data);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else if (callback != null){
            callback.onResult(false, RemoteConstants.ERR_UNKNOWN, null);
        }
    }

    @Override
    public void acquireThirdPartyUserInfo(Bundle params, final RemoteCallback callback) throws RemoteException {
        // The login type comes from the Serializable extra "LoginType"; null params or a missing
        // key leave it null, which gives ERR_PARAM.
        LoginType loginType = null;
        if (params != null && params.containsKey("LoginType")){
            loginType = (LoginType)params.getSerializable("LoginType");
        }
        if (loginType == null){
            if (callback != null) {
                callback.onResult(false, RemoteConstants.ERR_PARAM, null);
            }
        }else{
            // Only the Facebook login type is handled; every other LoginType gets ERR_PARAM.
            switch(loginType){
                case TYPE_FACEBOOK_LOGIN:
                    BaseManager manager = SDKRuntime.getInstance().getManager(ManagerCenter.FACEBOOK_LOGIN_MANAGER);
                    if (manager != null){
                        // The Facebook manager answers through a Callback, whose success flag,
                        // code and data are passed on unchanged.
                        manager.invoke("acquireThirdPartyInfo", new com.galnotra.sdk.Callback(){

                            @Override
                            public void onCallback(boolean success, int errCode, Bundle data) {
                                if (callback != null) {
                                    try {
                                        callback.onResult(success, errCode, data);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }else if (callback != null){
                        // A missing Facebook manager is reported as ERR_UNKNOWN rather than as a
                        // parameter error.
                        callback.onResult(false, RemoteConstants.ERR_UNKNOWN, null);
                    }
                    break;
                default:
                    if (callback != null) {
                        callback.onResult(false, RemoteConstants.ERR_PARAM, null);
                    }
                    break;
            }
        }
    }

}
