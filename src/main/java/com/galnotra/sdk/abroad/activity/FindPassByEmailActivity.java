/*
 * Resets the password of an account whose name arrives in the account_name intent extra and is
 * shown as the email text. The VerifyWidget acquire button validates that name and asks
 * VerifyHandler to send a find-pass code using the email association type. The confirm button
 * checks the new password, the account name and the typed code in that order, shows a loading
 * dialog and calls ResetPassHandler.resetPassword. Results come back through two observers that
 * are attached only between onResume and onPause, each acting only on its own command. On success
 * a toast is shown, and two seconds later the activity sets RESULT_OK and finishes; failures map a
 * few server codes to specific messages and pass the rest to WidgetUtils.handleCommonError.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.VerifyWidget;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.SingleClickListener;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.ResetPassHandler;
import com.galnotra.sdk.base.handler.VerifyHandler;
import com.galnotra.sdk.base.observer.ResetPassObserver;
import com.galnotra.sdk.base.observer.VerifyObserver;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.Map;

public class FindPassByEmailActivity extends CommonTitleActivity
        implements View.OnClickListener, DrawableEditText.DrawableClickListener {

    private static final String TAG = "FindPassByEmailActivity";

    private TextView mEmailText;

    private VerifyWidget mVerifyWidget;
    private DrawableEditText mPassWdEdit;

    private Button mConfirmBtn;

    /**
     * Shown as the email text and sent with both the code request and the reset; it stays null
     * when the extra is missing.
     */
    private String mAccountName;

    private LoadingDialog mLoadingDialog;

    /**
     * Clicks on the confirm button go through this wrapper around the activity before they reach
     * onClick.
     */
    private final SingleClickListener mClickListener = new SingleClickListener(this);
    /**
     * Returns true only when mAccountName passed checkPlayerIdValid and the find-pass request was
     * sent; the do/while(false) block lets a failed check break out with false.
     */
    private final VerifyWidget.OnClickListener mVerifyOnClickListener = new VerifyWidget.OnClickListener() {

        @Override
        public boolean onClick(View view) {
            boolean isValid = false;
            do {
                isValid = WidgetUtils.checkPlayerIdValid(FindPassByEmailActivity.this,
                        mAccountName);
                if (!isValid) {
                    break;
                }
                VerifyHandler handler = (VerifyHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.VERIFY_HANDLER);
                handler.sendFindPassRequest(mAccountName, Constants.AssociateConstants.ASSOC_TYPE_EMAIL);
            } while (false);
            return isValid;
        }
    };

    /**
     * Acts only on CMD_FIND_PASS_VERIFY; results for other commands that reach this observer are
     * ignored. Success only logs.
     */
    private final VerifyObserver mVerifyObserver = new VerifyObserver() {

        @Override
        protected void onSuccess(int cmd, int version, Map<String, String> extra) {
            if (cmd == Constants.ObserverConstants.CMD_FIND_PASS_VERIFY) {
                LogUtils.d(TAG, "send verify success");
            }
        }

        @Override
        protected void onFail(int cmd, int errCode, Map<String, String> extra) {
            if (cmd == Constants.ObserverConstants.CMD_FIND_PASS_VERIFY) {
                LogUtils.d(TAG, "send verify failed, errcode = " + errCode);

                // Stays null on the default branch, where handleCommonError reports the error, so
                // the toast below appears only for the two not-found codes.
                String errMsg = null;
                switch (errCode) {
                    case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND:
                    case ErrorConstants.ERR_SERVER_NO_ASSOCIATED_ID: {
                        errMsg = getString(R.string.lilith_sdk_abroad_err_user_not_found);
                        break;
                    }

                    default: {
                        WidgetUtils.handleCommonError(FindPassByEmailActivity.this, errCode);
                        break;
                    }
                }

                // show error toast if need
                if (!TextUtils.isEmpty(errMsg)) {
                    CommonToast.makeCommonText(FindPassByEmailActivity.this, errMsg,
                            Toast.LENGTH_SHORT).showAtCenter();
                }
            }
        }
    };

    /**
     * Acts only on CMD_RESET_PASS and clears the loading dialog that onClick opened, whichever way
     * the reset ends.
     */
    private final ResetPassObserver mResetPassObserver = new ResetPassObserver() {

        @Override
        protected void onSuccess(int cmd, int version, Map<String, String> extra) {
            if (cmd == Constants.ObserverConstants.CMD_RESET_PASS) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                CommonToast.makeCommonText(FindPassByEmailActivity.this,
                        R.string.lilith_sdk_abroad_notice_reset_pass_success,
                        Toast.LENGTH_SHORT).showAtCenter();

                // keep the toast visible for 2 seconds before finishing
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // set result
                        setResult(RESULT_OK);
                        // finish
                        finish();
                    }
                }, 2000L);
            }
        }

        @Override
        protected void onFail(int cmd, int errCode, Map<String, String> extra) {
            if (cmd == Constants.ObserverConstants.CMD_RESET_PASS) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                LogUtils.d(TAG, "reset pass failed, errcode = " + errCode);

                String errMsg = null;
                switch (errCode) {
                    // Unlike the verify observer, ERR_SERVER_NO_ASSOCIATED_ID is not mapped here
                    // and goes to handleCommonError.
                    case ErrorConstants.ERR_SERVER_RECORD_NOT_FOUND: {
                        errMsg = getString(R.string.lilith_sdk_abroad_err_user_not_found);
                        break;
                    }

                    case ErrorConstants.ERR_SERVER_CODE_VERIFICATION: {
                        errMsg = getString(R.string.lilith_sdk_abroad_err_verify_code);
                        break;
                    }

                    default: {
                        WidgetUtils.handleCommonError(FindPassByEmailActivity.this, errCode);
                        break;
                    }
                }
                if (!TextUtils.isEmpty(errMsg)) {
                    CommonToast.makeCommonText(FindPassByEmailActivity.this, errMsg,
                            Toast.LENGTH_SHORT).showAtCenter();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Goes through CommonTitleActivity's override, so the layout lands in its content frame
        // under the title bar.
        setContentView(R.layout.lilith_sdk_abroad_activity_find_pass_email);

        mEmailText = (TextView) findViewById(R.id.email_text);
        mVerifyWidget = (VerifyWidget) findViewById(R.id.email_verify);
        mPassWdEdit = (DrawableEditText) findViewById(R.id.pass_word);

        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);

        // set onclick listener
        mVerifyWidget.setOnAcquireButtonClickListener(mVerifyOnClickListener);

        // password hint
        mPassWdEdit.setTransformationMethod(new PasswordTransformationMethod());
        // The hint is filled with the allowed password length range from CommonWidgetUtils.
        mPassWdEdit.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_password_hint,
                CommonWidgetUtils.PASSWORD_MIN_LENGTH,
                CommonWidgetUtils.PASSWORD_MAX_LENGTH));
        // onDrawableClick reacts only to the right drawable, which toggles
        // the password between shown and masked.
        mPassWdEdit.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
        mPassWdEdit.setDrawableClickListener(this);
        mPassWdEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs on every edit and passes null instead of a context, unlike the confirm
                // check. It only swaps the left icon: dim while the text fails the password rules,
                // normal once it passes.
                if (!WidgetUtils.checkPasswordValid(null, s)) {
                    CommonWidgetUtils.setDrawableLeft(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon_dim);
                } else {
                    CommonWidgetUtils.setDrawableLeft(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon);
                }
            }
        });

        // read account name from intent
        Intent intent = getIntent();
        if (intent != null) {
            // If the intent or the extra is missing, mAccountName stays null and the email text
            // keeps its layout default.
            mAccountName =
                    intent.getStringExtra("account_name");
        }

        // set email text
        if (!TextUtils.isEmpty(mAccountName)) {
            mEmailText.setText(mAccountName);
        }

        mConfirmBtn.setOnClickListener(mClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both observers are attached only while the activity is resumed, because onPause deletes
        // them again.
        addObserver(mVerifyObserver, 0);
        addObserver(mResetPassObserver, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        deleteObserver(mVerifyObserver);
        deleteObserver(mResetPassObserver);
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is handled here.
        if (view == mConfirmBtn) {
            Editable pass = mPassWdEdit.getText();
            Editable code = mVerifyWidget.getVerifyCode();

            // The first check that fails returns at once, so no dialog is shown and no request is
            // sent.
            do {
                // check password valid
                if (!WidgetUtils.checkPasswordValid(this, pass)) {
                    return;
                }

                // check player id
                if (!WidgetUtils.checkPlayerIdValid(this, mAccountName)) {
                    return;
                }

                // check email verify code
                if (!WidgetUtils.checkVerifyCodeValid(this, code)) {
                    return;
                }

                // Any dialog still showing is dismissed before the field is pointed at the new
                // one, so the earlier dialog is not left open.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = new LoadingDialog(this).setText(R.string.
                        lilith_sdk_abroad_connecting);
                // show first
                mLoadingDialog.show();

                ResetPassHandler handler =
                        (ResetPassHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.RESET_PASS_HANDLER);
                // Sends the password and the code exactly as typed, with no trimming; the outcome
                // arrives in mResetPassObserver.
                handler.resetPassword(mAccountName, pass.toString(), code.toString(),
                        1);
            } while (false);
        }
    }

    @Override
    public boolean onDrawableClick(View view, int where, Drawable drawable) {
        // Only taps on the right drawable toggle visibility, and only when the field holds text.
        if (where == DrawableEditText.DRAWABLE_RIGHT) {
            Editable pass = mPassWdEdit.getText();
            if (pass != null && pass.length() > 0) {
                // The selection is saved and restored around the transformation swap, so the
                // cursor stays where it was.
                int start = mPassWdEdit.getSelectionStart();
                int end = mPassWdEdit.getSelectionEnd();
                TransformationMethod method = mPassWdEdit.getTransformationMethod();
                // Masked text becomes plain and gets the bright icon; plain text is masked again
                // and gets the dim icon.
                if (method instanceof PasswordTransformationMethod) {
                    mPassWdEdit.setTransformationMethod(null);
                    CommonWidgetUtils.setDrawableRight(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_show_password);
                } else {
                    mPassWdEdit.setTransformationMethod(new PasswordTransformationMethod());
                    CommonWidgetUtils.setDrawableRight(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_show_password_dim);
                }
                mPassWdEdit.setSelection(start, end);
            }
        }

        // do not consume event
        return false;
    }
}
