/*
 * Handles two Facebook follow-up tasks, chosen by name through invoke. doAfterLogin reads the
 * Facebook token stored for the current user and posts it to the relation endpoint on the HTTP
 * thread, keeping the outcome in mResult. acquireThirdPartyInfo takes the live Facebook SDK token,
 * or falls back to the stored record, then fetches the Graph "me" profile on the HTTP thread. It
 * hands a ThirdPartyUserInfo in a Bundle to the caller's Callback. Both paths read from the
 * account database, so the current user's Facebook record must already be saved there.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.galnotra.sdk.Callback;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginManager extends BaseManager {
    private static final String TAG = "FacebookLoginManager";

    /**
     * Holds the outcome of the latest relation request. Each response, success or failure,
     * replaces it with a new instance, and it is written on whatever thread runs the listener.
     */
    private Result mResult;

    @Override
    public void onCreate() {
    }

    @Override
    public Object invoke(String methodName, Object... params) {
        // Names must match exactly. An unknown name does nothing, and the return value is always
        // null, so results reach callers only through the Callback.
        if ("doAfterLogin".equals(methodName)) {
            doAfterLogin();
        } else if ("acquireThirdPartyInfo".equals(methodName)) {
            // params[0] must be a Callback or null. Any other type throws ClassCastException, and
            // an empty params array throws ArrayIndexOutOfBoundsException.
            acquireThirdPartyInfo((Callback)params[0]);
        }
        return null;
    }

    @Override
    public void onDestroy() {
    }


    private void doAfterLogin() {
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
        // 获取第三方登录信息
        ThirdPartyInfo thirdPartyInfo = dbHelper.queryThirdPartyInfo(userManager.getCurrentUser(), LoginType.TYPE_FACEBOOK_LOGIN);
        // With no stored record or an empty token, nothing is sent and mResult keeps its previous
        // value.
        if (thirdPartyInfo != null && !TextUtils.isEmpty(thirdPartyInfo.getAccessToken())) {

            // 登陆后relation接口
            final Map<String, String> urlParams = new HashMap<>();
            urlParams.put("token", thirdPartyInfo.getAccessToken());

            final HttpsEngine.HttpRequestListener httpRequestListener = new HttpsEngine.HttpRequestListener() {
                @Override
                public void onSuccess(int statusCode, String result, Bundle extras) {
                    // A new Result per response keeps a flag from one call from being paired with
                    // an error code from another.
                    mResult = new Result();
                    HttpsEngine.JsonResponse response = HttpsEngine.JsonResponse.parseData(result);
                    // An unparseable body is recorded as ERR_UNKNOWN. A parsed but unsuccessful
                    // response keeps the server's own error code.
                    if (response == null) {
                        mResult.setValues(false, RemoteConstants.ERR_UNKNOWN);
                    } else {
                        if (!response.isSuccess()) {
                            mResult.setValues(false, response.getErrCode());
                        } else {
                            LogUtils.d(TAG, "login token sent success");
                            mResult.setValues(true, RemoteConstants.ERR_SUCCESS);
                        }
                    }
                }

                @Override
                public void onFail(int statusCode, Exception ex, Bundle extras) {
                    mResult = new Result();
                    mResult.setValues(false, RemoteConstants.ERR_NETWORK);

                }
            };

            // The request is started from the HTTP thread handler, so the calling thread never
            // waits on the network.
            SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync("/api/sdk/relation/app_requests"
                            , urlParams, new ProxyCheckRequestListener(httpRequestListener,
                                    Constants.HttpsConstants.getPort(), "/api/sdk/relation/app_requests", urlParams));

                }
            });

        }
    }

    /**
     * Gathers the Facebook open id and token, then fetches name, gender, email and avatar, and
     * reports through the callback. The callback runs on the engine's listener thread.
     */
    private void acquireThirdPartyInfo(final Callback callback) {
        String openId = null;
        String accessToken = null;
        // Any exception while reading the SDK token counts as having no token, so the stored
        // record is tried next.
        try {
            AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
            if (fbAccessToken != null) {
                openId = fbAccessToken.getUserId();
                accessToken = fbAccessToken.getToken();
            }
        } catch (Exception ignored) {
        }

        // If either value is empty, both are replaced from the stored record. For example, SDK
        // values id "A" with token "" become the record's id and token, so the two are never mixed
        // from different sources. With no record, the partial SDK values remain and fail the next
        // check.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
            // 获取第三方登录信息
            ThirdPartyInfo thirdPartyInfo = dbHelper.queryThirdPartyInfo(userManager.getCurrentUser(), LoginType.TYPE_FACEBOOK_LOGIN);
            if (thirdPartyInfo != null) {
                openId = thirdPartyInfo.getOpenID();
                accessToken = thirdPartyInfo.getAccessToken();
            }
        }

        // A missing id or token ends the call with ERR_AUTH_INVALID and a null bundle. A null
        // callback means the failure goes unreported.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            if (callback != null) {
                callback.onCallback(false, RemoteConstants.ERR_AUTH_INVALID, null);
            }

            return;
        }

        // The info object is filled before the request, so every outcome below returns at least
        // the open id and token.
        final ThirdPartyUserInfo info = new ThirdPartyUserInfo();
        info.setOpenId(openId);
        info.setAccessToken(accessToken);
        final Map<String, String> params = new HashMap<>();
        // Fields absent from the reply simply leave the matching info properties unset.
        params.put("fields", "name,picture,email,gender");
        params.put("access_token", accessToken);
        SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // the config's lilith_sdk_server_host, when set, stands in for Facebook's graph host
                String graphHost = Constants.HttpsConstants.getServerHostSetting();
                // Port 443 is fixed whichever host is used.
                SDKRuntime.getInstance().getHttpsEngine().getHttpsRequestAsync(graphHost != null ? graphHost : "graph.facebook.com", 443, "/v2.8/me", params, null, new HttpsEngine.HttpRequestListener() {
                    @Override
                    public void onSuccess(int statusCode, String result, Bundle extras) {
                        int errCode = RemoteConstants.ERR_SUCCESS;
                        try {
                            JSONObject resultJson = new JSONObject(result);
                            // Any "error" key marks the token invalid. No profile fields are read
                            // in that case, but the bundle is still sent.
                            if (resultJson.has("error")) {
                                errCode = RemoteConstants.ERR_AUTH_INVALID;
                            } else {
                                if (resultJson.has("name")) {
                                    info.setName(resultJson.optString("name"));
                                }

                                if (resultJson.has("gender")) {
                                    String gender = resultJson.optString("gender");
                                    // Gender is matched without regard to case. Any other value
                                    // leaves the gender unset.
                                    if ("female".equalsIgnoreCase(gender)) {
                                        info.setGender(ThirdPartyUserInfo.GENDER_FEMALE);
                                    } else if ("male".equalsIgnoreCase(gender)) {
                                        info.setGender(ThirdPartyUserInfo.GENDER_MALE);
                                    }
                                }

                                if (resultJson.has("email")) {
                                    info.setEmail(resultJson.optString("email"));
                                }

                                // The avatar sits at picture.data.url. Each level is checked, so a
                                // missing or non-object level leaves the avatar unset without
                                // throwing.
                                if (resultJson.has("picture")) {
                                    JSONObject pictureInfo = resultJson.optJSONObject("picture");
                                    if (pictureInfo != null) {
                                        if (pictureInfo.has("data")) {
                                            JSONObject picValue = pictureInfo.optJSONObject("data");
                                            if (picValue != null) {
                                                if (picValue.has("url")) {
                                                    info.setAvatarUrl(picValue.optString("url"));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // Malformed JSON fails with -1, the bundle holding the fields set
                            // before the parse failed.
                            e.printStackTrace();
                            errCode = RemoteConstants.ERR_UNKNOWN;
                        }

                        // The bundle is built on every path through onSuccess and is always stored
                        // under the key "ThirdPartyUserInfo".
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ThirdPartyUserInfo", info);
                        if (callback != null) {
                            // The success flag comes from comparing errCode with
                            // ErrorConstants.ERR_SUCCESS. The bundle is delivered whether or not
                            // that flag is true.
                            callback.onCallback(errCode == ErrorConstants.ERR_SUCCESS, errCode, bundle);
                        }
                    }

                    @Override
                    public void onFail(int statusCode, Exception ex, Bundle extras) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ThirdPartyUserInfo", info);

                        if (callback != null) {
                            // A transport failure reports ERR_NETWORK with a bundle holding only
                            // the open id and token.
                            callback.onCallback(false, RemoteConstants.ERR_NETWORK, bundle);
                        }
                    }
                }, 3);
            }
        });

    }



    /**
     * Pairs a success flag with an error code, starting as false and ERR_UNKNOWN. Both methods
     * lock the instance, so a reader never sees the flag from one update with the code from
     * another.
     */
    private static final class Result {
        private boolean bSuccess = false;
        private int errCode = RemoteConstants.ERR_UNKNOWN;

        private  synchronized void setValues(boolean bSuccess, int errCode) {
            this.bSuccess = bSuccess;
            this.errCode = errCode;

        }

        /**
         * Takes the snapshot under the same lock as setValues, so the copy is always a consistent
         * pair.
         */
        private synchronized Result copy() {
            Result result = new Result();
            result.errCode = this.errCode;
            result.bSuccess = this.bSuccess;
            return result;
        }
    }


}
