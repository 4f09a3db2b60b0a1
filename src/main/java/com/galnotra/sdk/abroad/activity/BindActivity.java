/*
 * Binds an extra login type to the user who is already signed in, without showing a screen of its
 * own. onCreate reads the target LoginType from the ATTR_BIND_TYPE extra and accepts only the
 * three social types, and only when the type differs from the current user's login type. It then
 * gets a strategy for that type, shows a loading dialog, registers mBindObserver and calls
 * startBind. The result arrives through mBindObserver or through this activity's PreLoginListener
 * onFail; both end in onBindSuccess or onBindFail, which dismiss the dialog, send a package-scoped
 * bind broadcast with a success flag, and finish. Every rejected start ends in onBindFail with
 * ERR_UNKNOWN.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.BindObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

@NotifyLifeCycle
public class BindActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener {

    private static final String TAG = "BindActivity";

    public static final String ATTR_BIND_TYPE = "bind_type";

    /**
     * Null when the intent or its bind_type extra is missing; that case is reported as an invalid
     * bind type.
     */
    protected LoginType mBindType;

    protected BaseLoginStrategy mStrategy;

    protected LoadingDialog mLoadingDialog;

    /**
     * Receives the bind result. It is registered just before startBind and removed in onDestroy.
     * Failures here reach onBindFail with error handling on, so the user sees a message.
     */
    private final BindObserver mBindObserver = new BindObserver() {

        @Override
        protected void onSuccess(int version, Map<String, String> extra) {
            onBindSuccess();
        }

        @Override
        protected void onFail(int errCode, Map<String, String> extra) {
            onBindFail(errCode, true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true); // background transparent for empty view
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            mBindType = (LoginType) intent.getSerializableExtra(ATTR_BIND_TYPE);
        }

        UserManager um = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = um.getCurrentUser();
        // A null user, a missing type, or a bind to the type the user already logged in with all
        // count as invalid. For example, a user logged in with TYPE_GOOGLE_LOGIN who asks to bind
        // TYPE_GOOGLE_LOGIN gets ERR_UNKNOWN.
        if (user != null && mBindType != null && user.getLoginType() != mBindType) {
            switch (mBindType) {
                case TYPE_FACEBOOK_LOGIN:
                case TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN:
                case TYPE_GOOGLE_LOGIN: {
                    // The activity is passed both as the context and as the PreLoginListener, so a
                    // strategy-side failure arrives in onFail below.
                    mStrategy = DependencyManager.getLoginStrategy(this, mBindType, this);
                }
                    break;
                // Any other type leaves mStrategy null and falls to the strategy-not-found
                // failure.
                default: {
                    // do nothing
                }
            }

            if (mStrategy != null) {
                // show loading dialog
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = new LoadingDialog(this, true).setText(R.string.
                        lilith_sdk_abroad_connecting);

                // show first
                mLoadingDialog.show();
                // The observer is added before startBind so that a result delivered while
                // startBind runs is not missed.
                addObserver(mBindObserver, 0);
                mStrategy.startBind();
            } else {
                LogUtils.e(TAG, "strategy not found...");
                onBindFail(ErrorConstants.ERR_UNKNOWN, true);
            }
        } else {
            if (user == null) {
                LogUtils.e(TAG, "user is null...");
            } else {
                LogUtils.e(TAG, "bind type not valid...");
            }
            onBindFail(ErrorConstants.ERR_UNKNOWN, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deleteObserver(mBindObserver);
    }

    protected void onBindSuccess() {

        // dismiss loading dialog
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // send broadcast
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        // setPackage keeps the broadcast inside this app's package, so only its own receivers get
        // it.
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
        intent.putExtra("success", true);

        UserManager um = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = um.getCurrentUser();
        // Without a current user, the success broadcast carries no uid, token or login_type
        // extras, so receivers must not assume they are present.
        if (user != null) {
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
        }
        sendBroadcast(intent);

        finish();
    }

    /**
     * bHandleErr decides only whether the user is told about errCode; the dialog dismissal, the
     * failure broadcast and finish happen either way.
     */
    protected void onBindFail(int errCode, boolean bHandleErr) {
        if (bHandleErr) {
            switch (errCode) {
                // An already-bound account gets a toast with the strategy's login name filled into
                // both placeholders; with no strategy, nothing is shown.
                case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                    if (mStrategy != null) {
                        String login = mStrategy.getLoginName();
                        CommonToast.makeCommonText(this, getString(
                                R.string.lilith_sdk_abroad_err_login_bound, login, login),
                                Toast.LENGTH_SHORT).showAtCenter();
                    }
                    break;
                default: {
                    WidgetUtils.handleCommonError(this, errCode);
                }
                    break;
            }
        }

        // dismiss loading dialog
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // send broadcast
        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
        intent.putExtra("success", false);
        sendBroadcast(intent);

        finish();
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        // ignore
    }

    @Override
    public void onFail(int errCode, Map<String, String> extra, BaseLoginStrategy strategy) {
        // Strategy-side failures end the bind without an error message, because bHandleErr is
        // false.
        onBindFail(errCode, false);
    }
}
