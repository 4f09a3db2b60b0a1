/*
 * Shows a player-ID and password form that serves both login and, when the show_register extra
 * allows it, registration of a new account, always with the same LoginType. The player-ID field is
 * prefilled with the first stored account of that type, and each field's left icon is dimmed while
 * WidgetUtils judges its text invalid. Registration goes through RegisterHandler and login through
 * a login strategy. Their results reach mRegisterObserver and mLoginObserver, which are attached
 * in onResume and removed in onPause. A successful register or login both lead to onLoginSuccess,
 * which broadcasts the current user's credentials inside the app and finishes all activities. A
 * single mLoadingDialog field is shared across every request, and each request dismisses any
 * dialog still showing before creating a new one.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.SingleClickListener;
import com.galnotra.sdk.base.database.AccountSQLiteHelper;
import com.galnotra.sdk.base.database.DBCenter;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.RegisterHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.observer.RegisterObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.common.widget.LoadingDialog;
import com.galnotra.sdk.common.widget.TextDrawable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends CommonTitleActivity implements View.OnClickListener
        , DrawableEditText.DrawableClickListener, BaseLoginStrategy.PreLoginListener {
    private static final String TAG = "RegisterActivity";

    //Request
    private static final int REQUEST_FIND_PASS = 1;

    // start attr
    public static final String ATTR_SHOW_REGISTER = "show_register";
    /**
     * Extra key under which the typed player ID is passed to FindPassByEmailActivity.
     */
    public static final String ATTR_ACCOUNT_NAME = "account_name";

    /**
     * Defaults to true. The same flag decides whether the register button is shown and whether
     * mRegisterObserver is added and removed, which keeps the addObserver and deleteObserver calls
     * paired.
     */
    private boolean mShowRegister = true;
    private LoadingDialog mLoadingDialog;
    private EditText mPlayerIdEdit;
    private DrawableEditText mPassWdEdit;
    private Button mRegisterBtn;
    private Button mLoginBtn;
    private ImageView mShowPassBtn;
    /**
     * Used as the click listener for the register, login and show-password buttons, all of which
     * are then handled in onClick. The forget-password text uses onDrawableClick instead.
     */
    private final SingleClickListener mClickListener = new SingleClickListener(this);
    /**
     * Replaced with a fresh strategy on each valid login click.
     */
    private BaseLoginStrategy mStrategy;

    private final LoginObserver mLoginObserver = new LoginObserver() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> request, JSONObject data) {
            // in case
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            onLoginSuccess();
        }

        @Override
        protected void onFail(int errCode, Map<String, String> request, JSONObject data) {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // ERR_SERVER_USER_NOT_REGISTERED and ERR_SERVER_VERIFICATION both map to the same
            // verify-login message. Every other code is passed to WidgetUtils.handleCommonError,
            // and no toast is shown here.
            LogUtils.d(TAG, "Login failed, errCode = " + errCode);
            String errMsg = null;
            switch (errCode) {
                case ErrorConstants.ERR_SERVER_USER_NOT_REGISTERED:
                case ErrorConstants.ERR_SERVER_VERIFICATION:
                    errMsg = getString(R.string.lilith_sdk_abroad_err_verify_login);
                    break;
                default:
                    WidgetUtils.handleCommonError(RegisterActivity.this, errCode);
                    break;
            }

            // errMsg is set only for the listed codes, so the toast appears only in those cases.
            if (!TextUtils.isEmpty(errMsg)) {
                CommonToast.makeCommonText(RegisterActivity.this,
                        errMsg, Toast.LENGTH_SHORT).showAtCenter();
            }
        }
    };

    private final RegisterObserver mRegisterObserver = new RegisterObserver() {
        @Override
        protected void onSuccess(int errCode, Map<String, String> request) {
            // in case.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            // A successful registration takes the same exit as a login. onLoginSuccess then relies
            // on UserManager already holding a current user.
            onLoginSuccess();
        }

        @Override
        protected void onFail(int errCode, Map<String, String> request) {
            // in case.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }

            LogUtils.d(TAG, "Register failed, errCode = " + errCode);
            String errMsg = null;
            switch (errCode) {
                // Only an already-registered account gets its own toast; every other failure goes
                // to handleCommonError.
                case ErrorConstants.ERR_SERVER_USER_REGISTERED:
                    errMsg = getString(R.string.lilith_sdk_abroad_err_user_registered);
                    break;
                default:
                    WidgetUtils.handleCommonError(RegisterActivity.this, errCode);
                    break;
            }

            if (!TextUtils.isEmpty(errMsg)) {
                CommonToast.makeCommonText(RegisterActivity.this, errMsg, Toast.LENGTH_SHORT)
                        .showAtCenter();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to true when the intent lacks the extra.
            mShowRegister = intent.getBooleanExtra(ATTR_SHOW_REGISTER, true);
        }
        setContentView(R.layout.lilith_sdk_abroad_activity_register);

        mPlayerIdEdit = (EditText) findViewById(R.id.player_id);
        mPassWdEdit = (DrawableEditText) findViewById(R.id.pass_word);
        mRegisterBtn = (Button) findViewById(R.id.btn_register);
        mLoginBtn = (Button) findViewById(R.id.btn_main);
        mShowPassBtn = (ImageView) findViewById(R.id.btn_show_password);

        // The length ranges in the hints are the ones the WidgetUtils checks apply.
        mPlayerIdEdit.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_player_id_hint,
                CommonWidgetUtils.PLAYER_ID_MIN_LENGTH, CommonWidgetUtils.PLAYER_ID_MAX_LENGTH));

        mPassWdEdit.setTransformationMethod(new PasswordTransformationMethod());
        mPassWdEdit.setHint(getResources().getString(R.string.lilith_sdk_abroad_register_password_hint,
                CommonWidgetUtils.PASSWORD_MIN_LENGTH, CommonWidgetUtils.PASSWORD_MAX_LENGTH));

        // Prefill source is the account database; a null account gives an empty field.
        AccountSQLiteHelper dbHelper = (AccountSQLiteHelper) SDKRuntime.getInstance().
                getDBHelper(DBCenter.ACCOUNT_DB);
        User lastAccount = dbHelper.queryFirstAccountByLoginType(LoginType.TYPE_LILITH_LOGIN);
        mPlayerIdEdit.setText(lastAccount == null ? "" : lastAccount.getName());
        Editable editable = mPlayerIdEdit.getText();
        // Moves the caret to the end of the prefilled name.
        if (!TextUtils.isEmpty(editable)) {
            mPlayerIdEdit.setSelection(editable.length());
        }
        // The validity checks that only pick an icon pass null as the first argument. The click
        // handlers pass this activity to the same checks.
        if (!WidgetUtils.checkPlayerIdValid(null, editable)) {
            CommonWidgetUtils.setDrawableLeft(mPlayerIdEdit,
                    R.drawable.lilith_sdk_abroad_login_player_id_left_icon_dim);
        }
        else {
            CommonWidgetUtils.setDrawableLeft(mPlayerIdEdit,
                    R.drawable.lilith_sdk_abroad_login_player_id_left_icon);
        }

        // The icon is re-evaluated after every edit, so it tracks validity as the user types.
        mPlayerIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!WidgetUtils.checkPlayerIdValid(null, s)) {
                    CommonWidgetUtils.setDrawableLeft(mPlayerIdEdit,
                            R.drawable.lilith_sdk_abroad_login_player_id_left_icon_dim);
                }
                else {
                    CommonWidgetUtils.setDrawableLeft(mPlayerIdEdit,
                            R.drawable.lilith_sdk_abroad_login_player_id_left_icon);
                }
            }
        });
        mPassWdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!WidgetUtils.checkPasswordValid(null, s)) {
                    CommonWidgetUtils.setDrawableLeft(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon_dim);
                }
                else {
                    CommonWidgetUtils.setDrawableLeft(mPassWdEdit,
                            R.drawable.lilith_sdk_abroad_login_password_left_icon);
                }
            }
        });
        // The right drawable is a text label, "forget password", and taps on it are routed through
        // onDrawableClick.
        CommonWidgetUtils.setDrawableRight(mPassWdEdit,
                new TextDrawable(getString(R.string.lilith_sdk_abroad_register_forget_passwd),
                        getResources().getDimensionPixelSize(R.dimen.lilith_sdk_abroad_font_input),
                        getResources().getColor(R.color.lilith_sdk_font_content_blue)));

        // When the flag is false, the button is hidden and never gets a listener.
        if (mShowRegister) {
            mRegisterBtn.setVisibility(View.VISIBLE);
            mRegisterBtn.setOnClickListener(mClickListener);
        }
        else {
            mRegisterBtn.setVisibility(View.GONE);
        }
        mLoginBtn.setOnClickListener(mClickListener);
        mShowPassBtn.setOnClickListener(mClickListener);

        // onDrawableClick acts only on DRAWABLE_RIGHT of this field, which is the direction
        // enabled here.
        mPassWdEdit.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
        mPassWdEdit.setDrawableClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShowRegister) {
            // Paired with the deletes in onPause, so the observers are attached only while the
            // screen is resumed.
            addObserver(mRegisterObserver, 0);
        }
        addObserver(mLoginObserver, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mShowRegister) {
            deleteObserver(mRegisterObserver);
        }
        deleteObserver(mLoginObserver);
    }

    @Override
    public void onClick(View v) {
        if (v == mRegisterBtn) {
            if (mShowRegister) {
                String playerId = mPlayerIdEdit.getText().toString();
                String passWd = mPassWdEdit.getText().toString();

                // Because of short-circuit evaluation, the password is checked only after the
                // player ID passes.
                if (WidgetUtils.checkPlayerIdValid(this, playerId)
                        && WidgetUtils.checkPasswordValid(this, passWd)) {
                    // in case.
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    mLoadingDialog = new LoadingDialog(this).setText(R.string.lilith_sdk_abroad_connecting);
                    mLoadingDialog.show();
                    RegisterHandler handler = (RegisterHandler) SDKRuntime.getInstance().
                            getHandler(HandlerCenter.REGISTER_HANDLER);
                    // The outcome arrives through mRegisterObserver.
                    handler.register(playerId, passWd, LoginType.TYPE_LILITH_LOGIN);
                }
            }
        }
        else if (v == mLoginBtn) {
            String playerId = mPlayerIdEdit.getText().toString();
            String passWd = mPassWdEdit.getText().toString();

            if (WidgetUtils.checkPlayerIdValid(this, playerId) &&
                    WidgetUtils.checkPasswordValid(this, passWd)) {
                // The strategy receives the credentials under the keys "player_id" and "pass".
                Map<String, String> info = new HashMap<>();
                info.put("player_id", playerId);
                info.put("pass", passWd);
                mStrategy = DependencyManager.getLoginStrategy(this,
                        LoginType.TYPE_LILITH_LOGIN, this);
                // in case.
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = new LoadingDialog(this).setText(R.string.lilith_sdk_abroad_connecting);
                mLoadingDialog.show();
                // This activity is the strategy's PreLoginListener, and its onFail only dismisses
                // the dialog. The step that leads to onLoginSuccess is mLoginObserver's onSuccess.
                mStrategy.setLoginInfo(info).startLogin();
            }
        }
        else if (v == mShowPassBtn) {
            Editable editable = mPassWdEdit.getText();
            // With an empty field the toggle does nothing, and the icon is left unchanged.
            if (editable != null && editable.length() > 0) {
                // The selection is saved before the transformation method is swapped and restored
                // afterwards, so the caret or highlighted range stays where it was.
                int start = mPassWdEdit.getSelectionStart();
                int end = mPassWdEdit.getSelectionEnd();
                TransformationMethod method = mPassWdEdit.getTransformationMethod();
                // The icon follows the state: show_password while the text is visible,
                // show_password_dim while it is masked.
                if (method instanceof PasswordTransformationMethod) {
                    mPassWdEdit.setTransformationMethod(null);
                    mShowPassBtn.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_abroad_show_password));
                } else {
                    mPassWdEdit.setTransformationMethod(new PasswordTransformationMethod());
                    mShowPassBtn.setImageDrawable(getResources().getDrawable(R.drawable.lilith_sdk_abroad_show_password_dim));
                }
                mPassWdEdit.setSelection(start, end);
            }
        }
    }

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable drawable) {
        if (view == mPassWdEdit) {
            if (direction == DrawableEditText.DRAWABLE_RIGHT) {
                // "forgot password": reset it by e-mail for the typed account
                Intent intent = new Intent(this, FindPassByEmailActivity.class);
                // The typed player ID, which may be empty, is passed along so the next screen
                // knows which account to reset.
                intent.putExtra(ATTR_ACCOUNT_NAME, mPlayerIdEdit.getText().toString());
                startActivityForResult(intent, REQUEST_FIND_PASS);
                return true;
            }
        }
        // Taps on other views or other directions are reported as unhandled.
        return false;
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> info, BaseLoginStrategy strategy) {

    }

    @Override
    public void onFail(int errCode, Map<String, String> info, BaseLoginStrategy strategy) {
        // A failure before login only closes the dialog; no message is shown from here.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Sends the login broadcast only when UserManager has a current user. If the user is null,
     * nothing is sent and the screen stays open with its dialog already dismissed by the caller.
     */
    private void onLoginSuccess() {
        UserManager userManager = (UserManager) SDKRuntime.getInstance()
                .getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
            // Limiting the intent to this app's package keeps the uid and token inside the app.
            intent.setPackage(getPackageName());
            intent.putExtra("type", Constants.BroadcastConstants.TYPE_LOGIN);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
            // finishAll is reached only after the broadcast has been sent.
            finishAll();
        }
    }
}
