/*
 * Base screen for overseas login pages. Subclasses register login strategies with
 * addLoginStrategy, which stores each one by type and adds its button, and a click shows a
 * connecting dialog. Login results arrive through mLoginObserver, which is registered only between
 * onResume and onPause. They are handled in onLoginSuccess, which broadcasts the user and calls
 * finishAll, or in onLoginFail, which shows a common error. Every setContentView overload applies
 * an optional configured background and keeps the first content child, which is hidden while the
 * screen is paused. Pressing back asks whether to quit, and confirming broadcasts a quit event and
 * schedules the process to be killed.
 */
package com.galnotra.sdk.abroad.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseLoginActivity extends BaseActivity implements BaseLoginStrategy.PreLoginListener{

    private static final String TAG = "BaseLoginActivity";

    /**
     * Entries are keyed by LoginType, so adding a second strategy of the same type replaces the
     * map entry while both buttons stay in the layout.
     */
    protected final Map<LoginType, BaseLoginStrategy> mStrategyMap = new HashMap<LoginType, BaseLoginStrategy>();
    protected LoadingDialog mLoadingDialog;
    protected View mRootView;

    /**
     * The default hook shows the connecting dialog and returns false; subclasses can override it,
     * and the value is returned to the strategy's click listener.
     */
    protected boolean onLoginClick(View btn, BaseLoginStrategy baseLoginStrategy){
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog(this, false).setText(R.string.lilith_sdk_abroad_connecting);
        mLoadingDialog.show();

        return false;
    }

    /**
     * One listener is shared by every registered strategy, and it forwards clicks to the
     * overridable onLoginClick.
     */
    private final BaseLoginStrategy.OnClickListener mLoginExternalListener = new BaseLoginStrategy.OnClickListener() {

        @Override
        public boolean onClick(View btn, BaseLoginStrategy baseLoginStrategy) {
            return onLoginClick(btn, baseLoginStrategy);
        }
    };

    /**
     * Observer results are forwarded to the protected onLoginSuccess and onLoginFail, so
     * subclasses override those instead of the observer.
     */
    protected final LoginObserver mLoginObserver = new LoginObserver(){

        @Override
        protected void onSuccess(int source, Map<String, String> strategyKeyValues, JSONObject loginUser) {
            onLoginSuccess(source, strategyKeyValues, loginUser);
        }

        @Override
        protected void onFail(int errCode, Map<String, String> strategyKeyValues, JSONObject params) {
            onLoginFail(errCode, strategyKeyValues, params);
        }
    };

    protected void addLoginStrategy(BaseLoginStrategy loginStrategy, ViewGroup candidate, Map<String, String> loginInfo){
        // A null strategy or container is ignored, and nothing is registered.
        if (loginStrategy == null || candidate == null){
            return;
        }
        mStrategyMap.put(loginStrategy.getType(), loginStrategy);

        // The login info and the click listener are applied to the strategy before
        // createLoginButton is called in the same chain.
        View loginBtn = loginStrategy.setLoginInfo(loginInfo).setExternalClickListener(mLoginExternalListener).createLoginButton();

        // A strategy that produces no button is still kept in mStrategyMap.
        if (loginBtn != null){
            candidate.addView(loginBtn);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads lead here, so the background and mRootView are set whichever
        // overload a subclass uses.
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        doAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        doAfterSetContentView();
    }

    protected void doAfterSetContentView(){
        // android.R.id.content is the frame that holds the set layout, and its first child is the
        // layout's root view.
        ViewGroup candidate = (ViewGroup) findViewById(android.R.id.content);
        Bundle essentialInfo = SDKRuntime.getInstance().getReadableConfigInfo();

        // The background is applied only when the config has the key; a value that is not an int
        // makes getInt return 0, which clears the background.
        if (candidate != null && essentialInfo.containsKey("lilith_sdk_login_bg_res_id")){
            try {
                candidate.setBackgroundResource(essentialInfo.getInt("lilith_sdk_login_bg_res_id", 0));
            } catch (Resources.NotFoundException e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        if (candidate != null){
            mRootView = candidate.getChildAt(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is added on resume and removed on pause, so login results that arrive while
        // the screen is paused are not handled here.
        addObserver(mLoginObserver, 0);

        if(mRootView != null){
            // The root view hidden during onPause is shown again when the screen comes back.
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        deleteObserver(mLoginObserver);

        if(mRootView != null){
            mRootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog alertDialog = CommonWidgetUtils.getDeviceAlertBuilder(this)
                .setCancelable(true)
                .setTitle(R.string.lilith_sdk_abroad_quit_title)
                .setMessage(R.string.lilith_sdk_abroad_quit_message)
                .setPositiveButton(R.string.lilith_sdk_abroad_common_confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // finish runs only if the activity is not already finishing, but
                                // the quit broadcast and the process kill happen either way.
                                if (!isFinishing()) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        LogUtils.w(TAG, "warning:", e);
                                    }
                                    finish();
                                }
                                Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().getApplicationContext()));
                                intent.setPackage(SDKRuntime.getInstance().getPackageName());
                                intent.putExtra("type", Constants.BroadcastConstants.TYPE_QUIT);
                                // This interruption is called by user
                                SDKRuntime.getInstance().sendBroadcast(intent);
                                // So terminate this process shortly afterwards.
                                SDKRuntime.getInstance().postKillProcess(300);
                            }
                        }).setNegativeButton(R.string.lilith_sdk_abroad_common_cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel only closes the dialog; the login screen stays open.
                                if (!isFinishing()) {
                                    try {
                                        dialog.cancel();
                                    } catch (Exception e) {
                                        LogUtils.w(TAG, "warning:", e);
                                    }
                                }
                            }
                        }).create();
        // Touching outside does not dismiss the dialog, although setCancelable(true) still lets
        // the back key cancel it.
        alertDialog.setCanceledOnTouchOutside(false);

        CommonWidgetUtils.fitImmerseToDialog(alertDialog, null);

        // Any exception thrown while showing the dialog is logged, and the back press then has no
        // effect.
        try {
            if (!isFinishing()) {
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
    }

    /**
     * A successful pre-login needs no action here; subclasses can override this.
     */
    @Override
    public void onSuccess(int source, Map<String, String> strategyKeyValues,
                          BaseLoginStrategy loginStrategy) {

    }

    @Override
    public void onFail(int errCode, Map<String, String> strategyKeyValues,
                       BaseLoginStrategy baseLoginStrategy) {
        // A failed pre-login is only logged and the dialog dropped; no error is shown to the user.
        LogUtils.d(TAG, "Prelogin failed, errCode=" + errCode);
        if(mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
    }

    protected void onLoginSuccess(int source, Map<String, String> strategyKeyValues, JSONObject loginUser){
        LogUtils.d(TAG, "Login success...");
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User currentUser = manager.getCurrentUser();
        // When there is no current user, the dialog is dismissed but no broadcast is sent and the
        // screen stays open.
        if (currentUser != null){
            Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(BaseLoginActivity.this));
            broadcast.setPackage(BaseLoginActivity.this.getPackageName());
            broadcast.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
            broadcast.putExtra("uid", currentUser.getAppUid());
            broadcast.putExtra("token", currentUser.getAppToken());
            broadcast.putExtra("login_type", currentUser.getLoginType());
            BaseLoginActivity.this.sendBroadcast(broadcast);
            finishAll();
        }
    }

    protected void onLoginFail(int err, Map<String, String> strategyKeyValues, JSONObject loginUser){
        LogUtils.d(TAG, "Login failed, errCode = " + err);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        // The raw error code is passed to WidgetUtils.handleCommonError, and the activity stays
        // open so the user can try again.
        WidgetUtils.handleCommonError(this, err);
    }

}
