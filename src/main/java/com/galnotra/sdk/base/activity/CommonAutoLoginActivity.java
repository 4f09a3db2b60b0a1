/*
 * Base activity that logs the last account back in automatically after a version check. onCreate
 * loads the last login id from SharedPreferences, looks the account up in the account database,
 * shows a non-cancelable loading dialog and registers a version check listener whose callbacks are
 * posted to the main thread. On success it may show a forced or one-time optional upgrade dialog,
 * then an activation code dialog when there is no saved account and the result asks for one, and
 * finally doAutoLogin; a check error goes straight to doAutoLogin. doAutoLogin runs
 * AutoLoginStrategy with the saved uid and token, and mLoginObserver passes the outcome to hooks
 * that subclasses override.
 */
package com.galnotra.sdk.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activate.ActivateCodeDialog;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.manager.VersionCheckManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.strategy.login.AutoLoginStrategy;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自动登录逻辑抽象父类
 */
public abstract class CommonAutoLoginActivity extends BaseActivity {
    private final String TAG = "CommonAutoLoginActivity";

    /**
     * Runs on the main thread; a null result is handled like a check error, which still leads to
     * auto login.
     */
    private void onVersionCheckSuccess(final VersionCheckManager.VersionCheckResult result) {
        if (null != result) {
            if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // With no notice to show, the flow moves on to the activation and login steps at once.
            if (result.isNotify()) {
                CommonDialog alertDialog = new CommonDialog(CommonAutoLoginActivity.this,
                        R.dimen.lilith_sdk_version_check_dialog_width, R.dimen.lilith_sdk_version_check_dialog_height);

                final String url = result.getUrl();
                // The upgrade button is added only with a URL; a failed redirect is logged and the
                // dialog stays up.
                if (!TextUtils.isEmpty(url)) {
                    alertDialog.setRightButton(
                            CommonWidgetUtils.getLocalStringResource(
                                    SDKRuntime.getInstance().getApplicationContext(),
                                    SDKRuntime.getInstance().isForeign(),
                                    "lilith_sdk_abroad_version_upgrade_right",
                                    "lilith_sdk_domestic_version_upgrade_right"),
                            new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, int which) {
                                    try {
                                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        LogUtils.re(TAG, "upgrade redirect err...", e);
                                    }
                                }
                            }
                    );
                }

                String text = result.getMsg();
                // Forced upgrade: with the left button hidden and the dialog not cancelable,
                // nothing on this path continues to login. An empty server message is replaced by
                // a localized default.
                if (result.isUpgrade()) {
                    alertDialog.setLeftButtonVisibility(View.GONE);
                    if (TextUtils.isEmpty(text)) {
                        text = CommonWidgetUtils.getLocalStringResource(
                                SDKRuntime.getInstance().getApplicationContext(),
                                SDKRuntime.getInstance().isForeign(),
                                "lilith_sdk_abroad_version_upgrade",
                                "lilith_sdk_domestic_version_upgrade");
                    }
                } else {
                    // The optional notice is keyed per app version code, e.g. version code 120
                    // gives "has_shown_120"; once set, later launches of that version skip the
                    // dialog.
                    boolean hasShown = false;
                    SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(
                            Constants.SPConstants.SP_NAME_VERSION_NOTIFY, Context.MODE_PRIVATE);

                    if (null != sp) {
                        hasShown = sp.getBoolean("has_shown_" + AppUtils.getVersionCode(CommonAutoLoginActivity.this), false);
                    }

                    do {
                        if (!hasShown) {
                            break;
                        }

                        // Already shown for this version, so the flow continues without the
                        // dialog.
                        doAutoLoginWithActivateCode(result);
                        return;
                    } while (false);

                    // Marked before the dialog appears, so the notice is not shown again for this
                    // version even if it is never answered; commit() writes synchronously.
                    if (null != sp) {
                        sp.edit()
                                .putBoolean("has_shown_" + AppUtils.getVersionCode(CommonAutoLoginActivity.this), true)
                                .commit();
                    }

                    alertDialog.setLeftButton(CommonWidgetUtils.getLocalStringResource(
                            SDKRuntime.getInstance().getApplicationContext(),
                            SDKRuntime.getInstance().isForeign(),
                            "lilith_sdk_abroad_version_upgrade_left",
                            "lilith_sdk_domestic_version_upgrade_left"),
                            new CommonDialog.OnClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog, int which) {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    // The left button is how the user skips the optional upgrade
                                    // and continues to login.
                                    doAutoLoginWithActivateCode(result);
                                }
                            });
                }

                // An optional notice with an empty message keeps the dialog's default content.
                if (!TextUtils.isEmpty(text)) {
                    alertDialog.setContent(text);
                }

                // Neither back nor an outside touch closes the dialog, so the flow goes on only
                // through its buttons.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setDialogTitle(CommonWidgetUtils.getLocalStringResource(
                        SDKRuntime.getInstance().getApplicationContext(),
                        SDKRuntime.getInstance().isForeign(),
                        "lilith_sdk_abroad_version_upgrade_title",
                        "lilith_sdk_domestic_version_upgrade_title"))
                        .setQuitButtonVisibility(View.GONE)
                        .show();
            } else {
                doAutoLoginWithActivateCode(result);
            }
        } else {
            onVersionCheckError(ErrorConstants.ERR_UNKNOWN, null);
        }
    }

    /**
     * The error code and message are not used; login goes ahead without version information.
     */
    private void onVersionCheckError(int errCode, String errMsg) {
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        doAutoLogin();
    }

    /**
     * Both callbacks are posted to the main looper so the dialogs and login start on the UI thread
     * whatever thread the manager calls from.
     */
    private final VersionCheckManager.VersionCheckListener mVersionCheckListener = new VersionCheckManager.VersionCheckListener() {
        @Override
        public void onCheckSuccess(final VersionCheckManager.VersionCheckResult result) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onVersionCheckSuccess(result);
                }
            });
        }

        @Override
        public void onError(final int errCode, final String errMsg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onVersionCheckError(errCode, errMsg);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);

        super.onCreate(savedInstanceState);

        SharedPreferences sp = SDKRuntime.getInstance().getSharedPreferences(
                Constants.SPConstants.SP_NAME_LAST_ACCOUNT, Context.MODE_PRIVATE);

        AccountSQLiteHelper dbAccess;

        // With no saved id, mAutoLoginUser stays null and the no-user path of doAutoLogin is taken
        // later.
        if (null != sp && sp.contains("last_login_ID")) {
            long gid = sp.getLong("last_login_ID", 0);
            dbAccess = (AccountSQLiteHelper) SDKRuntime.getInstance().getDBHelper(DBCenter.ACCOUNT_DB);
            // The database may hold no row for this id, which leaves mAutoLoginUser null as well.
            mAutoLoginUser = dbAccess.queryAccountByAppUID(gid);
        }

        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        mLoadingDialog = new LoadingDialog(this, true);
        String connDialogTitle = CommonWidgetUtils.getLocalStringResource(
                SDKRuntime.getInstance().getApplicationContext(),
                SDKRuntime.getInstance().isForeign(),
                "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");

        if (!TextUtils.isEmpty(connDialogTitle)) {
            mLoadingDialog.setText(connDialogTitle);
        } else {
            mLoadingDialog.setTextVisibility(View.GONE);
        }
        // The loading dialog cannot be cancelled, and back presses are ignored below, so the user
        // waits for the version check.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();

        VersionCheckManager mgr = (VersionCheckManager) SDKRuntime.getInstance().getManager(ManagerCenter.VERSION_CHECK_MANAGER);
        // Nothing else in onCreate starts login; the flow goes on only when this listener is
        // called.
        mgr.setVersionCheckListener(mVersionCheckListener);
    }

    /**
     * The activation dialog is shown only if there is no saved account, the result is non-null and
     * it asks for a code; every other case logs in directly.
     */
    private void doAutoLoginWithActivateCode(VersionCheckManager.VersionCheckResult result) {
        do {
            if (null != mAutoLoginUser) {
                break;
            }

            if (null == result) {
                break;
            }

            if (!result.isActivateCode()) {
                break;
            }

            String activateUrl = result.getQueryActivateCodeUrl();

            UserManager usrMgr = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
            // An empty URL is removed so the dialog does not show a link left over from an earlier
            // run.
            if (!TextUtils.isEmpty(activateUrl)) {
                usrMgr.putExtra("activate_url", activateUrl);
            } else {
                usrMgr.removeKey("activate_url");
            }

            // This listener runs on confirm and also on cancel, with WHICH_CANCEL; it does not
            // check which, so both lead to doAutoLogin.
            ActivateCodeDialog activateCodeDialog = new ActivateCodeDialog(this, new CommonDialog.OnClickListener() {
                @Override
                public void onClick(CommonDialog dialog, int which) {
                    dialog.dismiss();

                    doAutoLogin();
                }
            });

            activateCodeDialog.show();
            return;
        } while (false);

        doAutoLogin();
    }

    /**
     * With no saved account, subclasses may return false from
     * shouldCallLoginFailWhenNoAutoLoginUser to end quietly instead of getting onLoginFail.
     */
    private void doAutoLogin() {
        do {
            if (null == mAutoLoginUser) {
                if (shouldCallLoginFailWhenNoAutoLoginUser()) {
                    onLoginFail(ErrorConstants.ERR_UNKNOWN, null);
                }
                break;
            }

            try {
                Map<String, String> loginInfo = new HashMap<>();
                // The uid is sent as its decimal string and the stored app token as the password.
                loginInfo.put("player_id", "" + mAutoLoginUser.getAppUid());
                loginInfo.put("pass", mAutoLoginUser.getAppToken());

                Bundle extraData = new Bundle();
                LoginType loginType = mAutoLoginUser.getLoginType();
                if (null != loginType) {
                    // "type" and "auth_type" are added only when they differ from their NONE
                    // values, so an account without them sends neither key.
                    if (loginType.getLoginType() != Constants.LoginConstants.TYPE_VALUE_NONE) {
                        extraData.putString("type", "" + loginType.getLoginType());
                    }

                    if (loginType.getAuthType() != Constants.LoginConstants.AUTH_TYPE_VALUE_NONE) {
                        extraData.putString("auth_type", "" + loginType.getAuthType());
                    }
                }

                extraData.putString("user_name", mAutoLoginUser.getName());

                mStrategy = BaseLoginStrategy.createStrategy(this, LoginType.TYPE_AUTO_LOGIN, AutoLoginStrategy.class, null);

                if (null == mStrategy) {
                    onLoginFail(ErrorConstants.ERR_UNKNOWN, null);
                    break;
                }

                // The observer is registered before startLogin so a result that comes back at once
                // is not missed.
                beforeLogin(mAutoLoginUser);
                addObserver(mLoginObserver, 0);
                mStrategy.setLoginInfo(loginInfo).startLogin(extraData);
            } catch (NumberFormatException ne) {
                LogUtils.w(TAG, "warning:", ne);
                onLoginFail(ErrorConstants.ERR_UNKNOWN, null);
            }
        } while (false);
    }

    /**
     * Hooks for subclasses; by default they only log.
     */
    protected void onLoginSuccess(Map<String, String> loginData) {
        LogUtils.d(TAG, "onLoginSuccess...");
    }

    protected void onLoginFail(int errCode, Map<String, String> request) {
        LogUtils.d(TAG, "onLoginFail, errCode=" + errCode);
    }

    protected boolean shouldCallLoginFailWhenNoAutoLoginUser() {
        return true;
    }

    protected void beforeLogin(User autoLoginUser) {
        LogUtils.d(TAG, "beforeLogin...");
    }

    /**
     * Each callback removes the observer first, so one login gives at most one hook call; onFail
     * passes the request id as the error code.
     */
    protected final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int id, Map<String, String> request, JSONObject response) {
            deleteObserver(this);
            CommonAutoLoginActivity.this.onLoginSuccess(request);
        }

        @Override
        protected void onFail(int id, Map<String, String> request, JSONObject response) {
            deleteObserver(this);
            CommonAutoLoginActivity.this.onLoginFail(id, request);
        }
    };

    private BaseLoginStrategy mStrategy;
    private User mAutoLoginUser;
    private LoadingDialog mLoadingDialog;

    /**
     * 屏蔽返回键
     */
    public void onBackPressed() {
    }
}
