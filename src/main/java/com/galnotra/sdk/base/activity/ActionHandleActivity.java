/*
 * Runs, inside a transparent activity, a social action such as like, invite, game request or share
 * that another process asked for. It reads the action id, an optional callback key, the login type
 * and a bundle from the launching Intent, builds the matching login strategy and passes the action
 * to it with this activity as listener. onResult dismisses the loading dialog, maps the result
 * code to a remote code, reports it back through SDKRuntime when a callback key was given, and
 * finishes. A missing Intent, an unknown action or no strategy all report ERR_UNKNOWN at once.
 */
package com.galnotra.sdk.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.RemoteConstants;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

/**
 * ActionHandleActivity主要是用来处理远程process发起的一些Action
 */
@NotifyLifeCycle
public class ActionHandleActivity extends BaseActivity implements BaseLoginStrategy.ActionListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra yields 0.
            int actionId = intent.getIntExtra("action_id", 0);

            // Without this extra mCallbackKey stays null and onResult only finishes, reporting
            // nothing back.
            if (intent.hasExtra("action_callback_key")) {
                mCallbackKey = intent.getStringExtra("action_callback_key");
            }

            switch (actionId) {
                case Constants.ActionConstants.ACTION_LIKE:
                case Constants.ActionConstants.ACTION_APP_INVITE:
                case Constants.ActionConstants.ACTION_GAME_REQUEST:
                case Constants.ActionConstants.ACTION_SHARE_PHOTO:
                case Constants.ActionConstants.ACTION_SHARE_LINK:
                case Constants.ActionConstants.ACTION_SHARE_TEXT:
                case Constants.ActionConstants.ACTION_SHARE_VIDEO:
                    // The login type comes in serialized from the caller and is passed as-is, even
                    // if null.
                    LoginType loginType = (LoginType) intent.getSerializableExtra("action_type");
                    mStrategy = DependencyManager.getLoginStrategy(this, loginType, null);

                    if (null != mStrategy) {
                        // Dismisses any earlier dialog before the field is replaced, so it is not
                        // left showing.
                        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }

                        mLoadingDialog = new LoadingDialog(ActionHandleActivity.this, true);
                        String connDialogTitle = CommonWidgetUtils.getLocalStringResource(
                                SDKRuntime.getInstance().getApplicationContext(),
                                SDKRuntime.getInstance().isForeign(),
                                "lilith_sdk_abroad_connecting", "lilith_sdk_domestic_loading");

                        if (!TextUtils.isEmpty(connDialogTitle)) {
                            mLoadingDialog.setText(connDialogTitle);
                        } else {
                            mLoadingDialog.setTextVisibility(View.GONE);
                        }

                        mLoadingDialog.show();
                        Bundle bundle = intent.getBundleExtra("action_bundle");
                        // The strategy reports back through onResult, which dismisses this loading
                        // dialog and finishes the activity.
                        mStrategy.doAction(actionId, bundle, this);
                        break;
                    } else {
                        // Both branches break, so a missing strategy never falls through into the
                        // default case.
                        onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                        break;
                    }
                default:
                    onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                    break;
            }
        } else {
            onResult(false, ErrorConstants.ERR_UNKNOWN, null);
        }

    }

    private String mCallbackKey;

    /**
     * bSuccess is passed on unchanged; only retCode is mapped. For example,
     * ERR_LOGIN_THIRD_PARTY_USER_CANCELED becomes ERR_USER_CANCELED, ERR_SUCCESS becomes
     * ERR_SUCCESS, and any other code becomes ERR_UNKNOWN.
     */
    @Override
    public void onResult(boolean bSuccess, int retCode, Bundle bundle) {
        if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        if (!TextUtils.isEmpty(mCallbackKey)) {
            int retVal;
            switch (retCode) {
                case ErrorConstants.ERR_SUCCESS:
                    retVal = RemoteConstants.ERR_SUCCESS;
                    break;
                case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED:
                    retVal = RemoteConstants.ERR_USER_CANCELED;
                    break;
                default:
                    retVal = RemoteConstants.ERR_UNKNOWN;
                    break;
            }

            SDKRuntime.getInstance().callbackRemote(mCallbackKey, bSuccess, retVal, bundle);
        }

        // Finishes whether or not a callback was sent, so every result closes the activity.
        finish();
    }

    private BaseLoginStrategy mStrategy;
    private LoadingDialog mLoadingDialog;
}
