/*
 * Auto-login screen for the overseas build, built on the hooks of CommonAutoLoginActivity. It
 * shows a connecting dialog before login starts. On success it broadcasts the user's uid, token
 * and login type inside the app package and closes; on failure it opens LoginActivity instead.
 * When no saved user exists it first shows the ProtocolActivity notice and moves on to
 * LoginActivity only if that screen returns RESULT_OK.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.CommonAutoLoginActivity;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

public class AbroadAutoLoginActivity extends CommonAutoLoginActivity {

    /**
     * Request code that onActivityResult uses to recognise the protocol notice's result.
     */
    private static final int REQUEST_START_PROTOCOL = 1000;

    /**
     * At most one dialog is kept, and every hook dismisses the current one before replacing it or
     * leaving the screen.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lilith_sdk_abroad_activity_login);
    }

    @Override
    protected void onLoginSuccess(Map<String, String> request) {
        super.onLoginSuccess(request);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        UserManager manager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User loginUser = manager.getCurrentUser();
        // A success callback with no current user is treated as an ERR_UNKNOWN failure, which
        // sends the user to the login screen.
        if (loginUser != null){
            Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(AbroadAutoLoginActivity.this));
            // setPackage limits delivery of the login broadcast to this app's own package.
            broadcast.setPackage(AbroadAutoLoginActivity.this.getPackageName());
            broadcast.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
            broadcast.putExtra("uid", loginUser.getAppUid());
            broadcast.putExtra("token", loginUser.getAppToken());
            broadcast.putExtra("login_type", loginUser.getLoginType());
            AbroadAutoLoginActivity.this.sendBroadcast(broadcast);
            AbroadAutoLoginActivity.this.finish();
        }else{
            onLoginFail(ErrorConstants.ERR_UNKNOWN, null);
        }
    }

    @Override
    protected void onLoginFail(int errCode, Map<String, String> request) {
        super.onLoginFail(errCode, request);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        Intent login = new Intent(this, LoginActivity.class);
        startActivity(login);
        finish();
    }

    @Override
    protected void beforeLogin(User autoLoginUser) {
        super.beforeLogin(autoLoginUser);
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        // Any dialog left from an earlier attempt is dismissed before the new connecting dialog is
        // created.
        mLoadingDialog = new LoadingDialog(this, true).setText(R.string.lilith_sdk_abroad_connecting);
        mLoadingDialog.show();
    }

    /**
     * Shows the protocol page instead of failing the login.
     *
     * @return true for calling onLoginFail, false for not calling
     */
    @Override
    protected boolean shouldCallLoginFailWhenNoAutoLoginUser() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()){
            mLoadingDialog.dismiss();
        }
        Intent intent = new Intent(this, ProtocolActivity.class);
        intent.putExtra("protocol_style", ProtocolActivity.STYLE_NOTICE);
        startActivityForResult(intent, REQUEST_START_PROTOCOL);
        // Because false is returned, the failure path that opens LoginActivity directly is
        // skipped, and the login screen opens only after the notice screen returns.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_START_PROTOCOL:
                // Any other result, such as RESULT_CANCELED, leaves this activity open with
                // nothing launched.
                if (resultCode == RESULT_OK){
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
