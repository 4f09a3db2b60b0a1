/*
 * Runs the pre-login step for the Play Games login type. It checks that Play services are
 * available, obtains GET_ACCOUNTS, connects through the shared GoogleGamesLoginManager, then
 * fetches an account id and an OAuth token off the main thread and reports them as player_id and
 * pass. The constructor registers an activity lifecycle observer and also registers this object as
 * a manager listener; the observer's onDestroy undoes both. The observer carries permission
 * results and the results of the resolution and recoverable-auth screens back into the flow. Every
 * path ends in notifyPreLoginFinish, which may show an error message and delays success by two
 * seconds.
 */
package com.galnotra.sdk.base.strategy.login.google_games;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class GoogleGamesLoginStrategy extends BaseLoginStrategy implements GoogleGamesLoginManager.ConnectionListener{

    /**
     * Holds the extras given to doPreLogin, and after a successful token fetch also player_id and
     * pass. This same map is sent with every result and is not cleared between attempts.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();

    private static final String TAG = "GoogleGamesLoginStrategy";

    /**
     * These codes are how the observer's callbacks recognise results that belong to this flow.
     */
    private static final int REQUEST_PERMISSION_CONTACTS = 100001;
    private static final int REQUEST_GOOGLE_RESOLUTION = 100002;
    private static final int REQUEST_USER_RECOVERABLE_AUTH = 100003;

    /**
     * Stays null when the constructor gets a null activity; then no results are routed back and
     * the strategy is not registered with the manager either.
     */
    private ActivityLifeCycleObserver mActivityLifeCycleObserver = null;

    protected GoogleGamesLoginStrategy(Activity activity, LoginType type, PreLoginListener loginListener) {
        super(activity, type, loginListener);
        if (activity != null) {

            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The user finished the resolution screen, so the flow connects again. Any
                    // other result code becomes an error through onResultNotOK.
                    if (requestCode == REQUEST_GOOGLE_RESOLUTION) {
                        if (resultCode == Activity.RESULT_OK) {
                            doSignOutAndConnect();
                        } else {
                            onResultNotOK(resultCode, data);
                        }
                    } else if (requestCode == REQUEST_USER_RECOVERABLE_AUTH) {
                        // The user approved the recoverable auth step, so onConnected runs again
                        // to repeat the account-name lookup and token fetch.
                        if (resultCode == Activity.RESULT_OK) {
                            onConnected(null);
                        } else {
                            onResultNotOK(resultCode, data);
                        }
                    }
                }

                @Override
                protected void onDestroy() {
                    // Removes both registrations so this strategy gets no more lifecycle or
                    // connection events once the activity is destroyed.
                    if (mActivityLifeCycleObserver != null) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                    GoogleGamesLoginManager manager = (GoogleGamesLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
                    if (manager != null) {
                        manager.unRegisterListener(GoogleGamesLoginStrategy.this);
                    }
                }

                @Override
                protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    switch (requestCode) {
                        case REQUEST_PERMISSION_CONTACTS: {
                            // Success needs the first permission to be GET_ACCOUNTS with a granted
                            // first result. An interrupted request with an empty grantResults, for
                            // example, ends as ERR_UNKNOWN.
                            if (permissions != null && permissions.length > 0 && Manifest.permission.GET_ACCOUNTS.equals(permissions[0])
                                    && grantResults != null &&
                                    grantResults.length > 0
                                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                //授权成功，接着进行连接
                                doSignOutAndConnect();
                            }else{
                                notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
            GoogleGamesLoginManager manager = (GoogleGamesLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
            if (manager != null) {
                // Without this registration, the manager's connection callbacks and onError never
                // reach this strategy.
                manager.registerListener(this);
            }
        }

    }

    /**
     * Result code 10003 or 10004 becomes ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG, and 10006 becomes
     * ERR_NETWORK. Any other code, including Activity.RESULT_CANCELED, becomes ERR_UNKNOWN. The
     * raw code is logged after the result is sent.
     */
    private void onResultNotOK(int resultCode, Intent data) {
        switch (resultCode) {
            case 10003:
            case 10004:
                notifyPreLoginFinish(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_APP_MISCONFIG, mLocalLoginInfo);
                break;
            case 10006:
                notifyPreLoginFinish(false, ErrorConstants.ERR_NETWORK, mLocalLoginInfo);
                break;
            default:
                notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                break;
        }
        if (mType != null) {
            LogUtils.re(mType.name(), "Login failed, errCode = " + resultCode);
        }
    }

    @Override
    protected View getLoginButton(int index) {
        // Returns null when the activity is gone, so callers must handle a missing button.
        CommonLoginButton button = null;
        Activity activity = getActivity();
        if (activity != null) {
            button = new CommonLoginButton(activity);
            button.setBackgroundResource(R.drawable.lilith_sdk_abroad_google_games_logo);
            button.setText(getLoginName());
            button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return button;
    }

    @Override
    public String getLoginName() {
        String name = null;
        Activity activity = getActivity();
        if (activity != null) {
            // Null when no activity is available.
            name = activity.getString(R.string.lilith_sdk_google_games_login_name);
        }
        return name;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginAppendInfo) {
        // Extras are merged into the map, so a key given again replaces the value from an earlier
        // attempt.
        if (loginAppendInfo != null) {
            //保存额外的登录信息
            mLocalLoginInfo.putAll(loginAppendInfo);
        }
        Activity activity = getActivity();
        if (activity == null) {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
        } else{
            // Any status other than SUCCESS ends the attempt here, before the manager builds a
            // client.
            int ret = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
            if (ret != ConnectionResult.SUCCESS) {
                notifyPreLoginFinish(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED, mLocalLoginInfo);
                return;
            }
            GoogleGamesLoginManager manager = (GoogleGamesLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
            if (manager != null) {
                // The client must exist before connect. Otherwise the manager answers onError
                // with ERR_UNKNOWN.
                manager.initInActivity(activity);
            }
            // Runtime permission checks apply only from API 23. Older versions hold the permission
            // from install and go straight to the connect step below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    // The system request is made the first time, and again whenever the rationale
                    // is to be shown. Otherwise a dialog sends the user to the app's settings page.
                    SharedPreferences asked = activity.getSharedPreferences(
                            Constants.SPConstants.SP_NAME_PERMISSION_REQUEST, Context.MODE_PRIVATE);
                    // The flag key is the prefix followed by the permission name, one key per
                    // permission.
                    String firstShown = Constants.SPConstants.SP_KEY_PERMISSION_REQUEST_FIRST_SHOWN_PREFIX
                            + Manifest.permission.GET_ACCOUNTS;
                    if (!asked.getBoolean(firstShown, false)
                            || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
                        // The flag is set before the request. For example, on the first attempt
                        // the flag is false, so the system dialog appears. If the user then denies
                        // with "don't ask again", the next attempt finds the flag set and no
                        // rationale, and shows the settings dialog instead.
                        asked.edit().putBoolean(firstShown, true).apply();
                        // The answer comes back through the observer's onRequestPermissionsResult,
                        // which either connects or reports ERR_UNKNOWN.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_PERMISSION_CONTACTS);
                    }else{
                        //用户勾选了don't ask again，并且拒绝了权限
                        //此时引导用户到设置页手动授权
                        AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(activity).setCancelable(true)
                                .setMessage(activity.getString(R.string.lilith_sdk_google_games_login_permission_explain,
                                        AppUtils.getAppName(activity)))
                                .setPositiveButton(R.string.lilith_sdk_google_games_login_permission_explain_positive, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Activity a = getActivity();
                                        if (a != null && !a.isFinishing()) {
                                            // Opens this app's settings page so the user can grant
                                            // the permission by hand. The attempt then ends with
                                            // ERR_PERMISSION, for which notifyPreLoginFinish shows
                                            // no message; the user must start login again
                                            // afterwards.
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package", a.getPackageName(), null);
                                            intent.setData(uri);
                                            a.startActivity(intent);
                                            try {
                                                dialog.dismiss();
                                            } catch (Exception e) {
                                                LogUtils.w(TAG, "warning:", e);
                                            }
                                            notifyPreLoginFinish(false, ErrorConstants.ERR_PERMISSION, mLocalLoginInfo);
                                        }

                                    }
                                })
                                .setNegativeButton(R.string.lilith_sdk_google_games_login_permission_explain_negative, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Activity a = getActivity();
                                        if (a != null && !a.isFinishing()) {
                                            try {
                                                // Cancelling, not dismissing, fires the cancel
                                                // listener below, so the negative button ends the
                                                // attempt with ERR_UNKNOWN.
                                                dialog.cancel();
                                            } catch (Exception e) {
                                                LogUtils.w(TAG, "warning:", e);
                                            }
                                        }

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Reached from the negative button and from the back key,
                                        // since the dialog is cancelable.
                                        notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                                    }

                                })
                                .create();
                        // Outside touches do nothing, so only the back key or one of the two
                        // buttons closes the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        CommonWidgetUtils.fitImmerseToDialog(dialog, null);
                        try {
                            // The dialog is not shown on a finishing activity, and any error from
                            // show is logged rather than thrown.
                            if (!activity.isFinishing()) {
                                dialog.show();
                            }
                        } catch (Exception e) {
                            LogUtils.w(TAG, "warning:", e);
                        }
                    }
                    // Neither branch connects here. The flow goes on from the permission result or
                    // from the dialog buttons.
                    return;
                }
            }
            // Reached when the permission is already held, or on an API below 23.
            doSignOutAndConnect();
        }


    }

    /**
     * Only calls the manager's connect; the outcome arrives through this listener's callbacks. If
     * the manager is missing, the attempt fails with ERR_UNKNOWN.
     */
    private void doSignOutAndConnect() {
        GoogleGamesLoginManager manager = (GoogleGamesLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
        if (manager != null) {
            manager.connect();
        } else {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LogUtils.d(TAG, "onConnected");
        String accountName = null;
        GoogleGamesLoginManager manager = (GoogleGamesLoginManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_GAMES_LOGIN_MANAGER);
        if (manager != null) {
            accountName = manager.getCurrentAccountName();
        }
        // A null or empty name, meaning no client or no GET_ACCOUNTS grant, ends the attempt.
        if (TextUtils.isEmpty(accountName)) {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
        } else {
            final String aName = accountName;
            // GoogleAuthUtil's calls block on the network, so they run on the short-task executor,
            // and the result is reported from that thread.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String accountId = GoogleAuthUtil.getAccountId(getActivity(), aName);
                        // The token is requested for the games scope, written as "oauth2:"
                        // followed by the scope string.
                        String token = GoogleAuthUtil.getToken(getActivity(), aName, "oauth2:" + Games.SCOPE_GAMES.toString());
                        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(token)) {
                            if (mType != null) {
                                LogUtils.re(mType.name(), "Login failed, account id = " + accountId + ", token empty = " + TextUtils.isEmpty(token));
                            }
                            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                        } else {
                            // The credentials go into the result map as player_id and pass, and
                            // into mExtraInfo under the third-party open id and access token keys.
                            mLocalLoginInfo.put("player_id", accountId);
                            mLocalLoginInfo.put("pass", token);

                            mExtraInfo.putString("third_party_open_id", accountId);
                            mExtraInfo.putString("third_party_access_token", token);
                            notifyPreLoginFinish(true, ErrorConstants.ERR_SUCCESS, mLocalLoginInfo);
                        }
                    } catch (GoogleAuthException e) {
                        Intent exceptionIntent = null;
                        // Only UserRecoverableAuthException carries an intent. Launching it
                        // returns as REQUEST_USER_RECOVERABLE_AUTH, and on OK the observer calls
                        // onConnected again, so the return skips the failure report.
                        if (e instanceof UserRecoverableAuthException) {
                            exceptionIntent = ((UserRecoverableAuthException) e).getIntent();
                        }
                        if (exceptionIntent != null) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.startActivityForResult(exceptionIntent, REQUEST_USER_RECOVERABLE_AUTH);
                                return;
                            }
                        }
                        LogUtils.w(TAG, "warning:", e);
                        if (mType != null) {
                            LogUtils.re(mType.name(), "Login failed...", e);
                        }
                        notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                    } catch (IOException e) {
                        LogUtils.w(TAG, "warning:", e);
                        if (mType != null) {
                            LogUtils.re(mType.name(), "Login failed...", e);
                        }
                        notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                    }
                }
            });
        }

    }

    @Override
    public void onConnectionSuspended(int i) {
        LogUtils.d(TAG, "onConnectionSuspended " + i);
        // A suspension just asks for a new connection; connect does nothing if an attempt is
        // already running.
        doSignOutAndConnect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LogUtils.d(TAG, "onConnectionFailed");
        if (connectionResult != null) {
            // A resolvable failure opens the system resolution screen. Its result comes back as
            // REQUEST_GOOGLE_RESOLUTION and leads to a reconnect on OK.
            if (connectionResult.hasResolution()) {
                try {
                    connectionResult.startResolutionForResult(getActivity(), REQUEST_GOOGLE_RESOLUTION);
                } catch (IntentSender.SendIntentException e) {
                    LogUtils.w(TAG, "warning:", e);
                    notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
                }
            } else {
                int errCode = ErrorConstants.ERR_UNKNOWN;
                // The six service-state codes fall through to
                // ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED; any other code keeps
                // ERR_UNKNOWN.
                switch (connectionResult.getErrorCode()) {
                    case ConnectionResult.SERVICE_MISSING:
                        //没有安装Google Service
                    case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                        //设备的Google Service版本较低
                    case ConnectionResult.SERVICE_DISABLED:
                        //设备上的Google Service被停用
                    case ConnectionResult.SERVICE_INVALID:
                        //设备上的Google Service已损坏
                    case ConnectionResult.SERVICE_UPDATING:
                        //设备上的Google Service正在更新
                    case ConnectionResult.SERVICE_MISSING_PERMISSION:
                        //Google Service缺少所需权限
                        errCode = ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED;
                        break;
                    default:
                        break;
                }
                if (mType != null) {
                    LogUtils.re(mType.name(), "Login failed, errInfo = " + connectionResult.toString());
                }
                notifyPreLoginFinish(false, errCode, mLocalLoginInfo);
            }
        } else {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
        }
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, final Map<String, String> info) {
        // Callers may be on the executor thread, so the message is posted to the main looper.
        // User-cancel and permission errors show nothing, a bound account gets a message built
        // with the login name, not-installed gets its own toast, and all other codes go to the
        // common handler.
        if (!bSuccess && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = SDKRuntime.getInstance().getApplicationContext();
                    if (context != null) {
                        switch (errCode) {
                            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED:
                                break;
                            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND: {
                                String name = getLoginName();
                                CommonToast.makeCommonText(context, context.getString(R.string.lilith_sdk_abroad_err_login_bound, name, name), Toast.LENGTH_SHORT)
                                        .showAtCenter();
                                break;
                            }
                            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED:
                                CommonToast.makeCommonText(context, R.string.lilith_sdk_login_google_games_not_valid, Toast.LENGTH_SHORT).showAtCenter();
                                break;
                            case ErrorConstants.ERR_PERMISSION:
                                break;
                            default:
                                WidgetUtils.handleCommonError(context, errCode);
                                break;
                        }
                    }
                }
            });
        }
        if (bSuccess) {
            // Success reaches the base class 2000 ms later on the main looper, not on the calling
            // thread.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    GoogleGamesLoginStrategy.super.notifyPreLoginFinish(bSuccess, errCode, info);
                }
            }, 2000);
        } else {
            // Failures reach the base class at once on the calling thread, which may be the
            // executor thread used by onConnected.
            super.notifyPreLoginFinish(bSuccess, errCode, info);
        }
    }

    @Override
    public void onError(int errorCode, String errorText) {
        // Manager errors, such as the ERR_UNKNOWN sent when connect finds no client, follow the
        // same failure path.
        notifyPreLoginFinish(false, errorCode, mLocalLoginInfo);
    }
}
