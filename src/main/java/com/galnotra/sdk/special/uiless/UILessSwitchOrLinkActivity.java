/*
 * Shows a dialog-style screen that either links a Facebook or Google account to the current user
 * or switches to the account already tied to one of them, with the mode taken from an intent
 * extra. Clicks reach doAction, which fetches a login strategy with this activity as its pre-login
 * listener. In link mode a successful pre-login stores the strategy and its request in
 * mStrategyInfoMap, and a bind failure for an already-bound target reads that entry back to offer
 * a switch. In switch mode doThirdPartyCheck re-authenticates, asks the server for the app uid on
 * the protocol thread, then logs in. Results go out as broadcasts limited to the app's own
 * package, and most of them also close the screens through finishAll.
 */
package com.galnotra.sdk.special.uiless;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.SingleClickListener;
import com.galnotra.sdk.base.handler.HandlerCenter;
import com.galnotra.sdk.base.handler.LoginHandler;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.observer.BindObserver;
import com.galnotra.sdk.base.observer.LoginObserver;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.CommonWidgetUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号切换和绑定界面
 */
@NotifyLifeCycle
public class UILessSwitchOrLinkActivity extends UILessBaseDialogActivity
		implements View.OnClickListener, BaseLoginStrategy.PreLoginListener {
	private static final String TAG = "UILessSwitchOrLinkActivity";
	/**
	 * Intent extra key read in onCreate; when the extra is absent the screen stays in ACTION_LINK
	 * mode.
	 */
	static final String PARAMS_ACTION_TYPE = "params_action_type";
	static final int ACTION_LINK = 0;
	static final int ACTION_SWITCH = 1;

	/**
	 * One wrapper built around this activity is set on every button, so all clicks end up in
	 * onClick below.
	 */
	private final SingleClickListener mSingleClickListener = new SingleClickListener(this);

	private Button mBackBtn;
	private Button mCloseBtn;
	private TextView mTitleText;

	private Button mFbBtn;
	private Button mGoogleBtn;
	private TextView mFbLinkedText;
	private TextView mGoogleLinkedText;
	/**
	 * Also decides which observers onCreate registers and onDestroy removes, so both methods rely
	 * on it holding the same value for the activity's whole life.
	 */
	private int mActionType = ACTION_LINK;
	/**
	 * Only one loading dialog is tracked at a time; each place that creates a new one dismisses
	 * the current one first so none is left on screen unreferenced.
	 */
	private LoadingDialog mLoadingDialog;

	/**
	 * Filled by the pre-login onSuccess, keyed by the strategy's login type, and consumed only by
	 * the bind observer's already-bound path; a second pre-login of the same type overwrites the
	 * entry, and every observer outcome clears the map.
	 */
	private final Map<LoginType, Pair<BaseLoginStrategy, Map<String, String>>> mStrategyInfoMap = new HashMap<>();

	/**
	 * Registered in both modes: in switch mode it receives the login started by doThirdPartyCheck,
	 * in link mode the login started from the confirmed switch dialog.
	 */
	private final LoginObserver mLoginObserver = new LoginObserver() {
		@Override
		protected void onSuccess(int errCode, Map<String, String> request, JSONObject data) {
			// 关闭转圈
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// Entries are no longer needed once a login finishes, whatever its outcome.
			mStrategyInfoMap.clear();
			// 发送切换成功广播
			sendSwitchAccountSuccessBroadcast();
		}

		@Override
		protected void onFail(int errCode, Map<String, String> request, JSONObject data) {
			// 关闭转圈
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mStrategyInfoMap.clear();
			// 显示错误信息
			LoginType type = LoginType.TYPE_NONE;
			int loginType=-1;
			int authType=-1;
			if(request.containsKey("type")){
				loginType =Integer.parseInt(request.get("type"));
			}
			if(request.containsKey("auth_type")){
				authType =Integer.parseInt(request.get("auth_type"));
			}
			type = LoginType.parseValue(loginType,authType);
			// closeUI is true, so a failed login always ends the screen.
			sendSwitchAccountFailBroadcast(type, errCode, true);
		}
	};

	/**
	 * Registered only in link mode; it receives the result of startBind from doAction.
	 */
	private final BindObserver mBindObserver = new BindObserver() {
		@Override
		protected void onSuccess(int errCode, Map<String, String> request) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mStrategyInfoMap.clear();
			sendBindSuccessBroadcast();
		}

		@Override
		protected void onFail(int errCode, Map<String, String> request) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			// 目标账号已被其他账号使用
			if (errCode == ErrorConstants.ERR_SERVER_UIN_HAS_BOUND) {
				// Without the request there is no login type to look up the stored strategy, so
				// the failure is reported and the UI closed.
				if (request == null) {
					sendBindFailBroadcast(true);
					return;
				}

				LoginType type = LoginType.TYPE_NONE;
				int loginType=-1;
				int authType=-1;
				if(request.containsKey("type")){
					loginType =Integer.parseInt(request.get("type"));
				}
				if(request.containsKey("auth_type")){
					authType =Integer.parseInt(request.get("auth_type"));
				}
				type = LoginType.parseValue(loginType,authType);
				// remove rather than get, so a stored entry can start at most one switch offer.
				Pair<BaseLoginStrategy, Map<String, String>> strategyInfo = mStrategyInfoMap.remove(type);
				if (strategyInfo == null || strategyInfo.first == null || strategyInfo.second == null) {
					sendBindFailBroadcast(true);
					return;
				}

				// 提交切换登陆
				Map<String, String> params = new HashMap<>();
				SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
				if (strategyInfo.second.containsKey("player_id")) {
					params.put("player_id",
							strategyInfo.second.get("player_id"));
				}
				if (strategyInfo.second.containsKey("pass")) {
					params.put("pass",
							strategyInfo.second.get("pass"));
				}
				if(strategyInfo.second.containsKey("type")){
					params.put("type",strategyInfo.second.get("type"));
				}
				if(strategyInfo.second.containsKey("auth_type")){
					params.put("auth_type",strategyInfo.second.get("auth_type"));
				}

				// The dialog stays on screen because the fail broadcast below is sent with closeUI
				// false.
				showSwitchAccountDialog(params, strategyInfo.first);
			}
			mStrategyInfoMap.clear();
			sendBindFailBroadcast(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lilith_sdk_sp_uiless_switch_or_link);
		//绑定视图元素
		mBackBtn = findViewById(R.id.btn_back);
		mCloseBtn = findViewById(R.id.btn_close);
		mTitleText = findViewById(R.id.title);
		mFbBtn = findViewById(R.id.fb_btn);
		mGoogleBtn = findViewById(R.id.google_btn);
		mFbLinkedText = findViewById(R.id.fb_label);
		mGoogleLinkedText = findViewById(R.id.google_label);
		//设置监听器
		mBackBtn.setOnClickListener(mSingleClickListener);
		mCloseBtn.setOnClickListener(mSingleClickListener);
		//读取参数
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra(PARAMS_ACTION_TYPE)) {
			mActionType = intent.getIntExtra(PARAMS_ACTION_TYPE, ACTION_LINK);
		}
		// 设置标题
		switch (mActionType) {
			// Any other action value leaves the layout's title text unchanged.
			case ACTION_LINK:
				mTitleText.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_link_title);
				break;
			case ACTION_SWITCH:
				mTitleText.setText(R.string.lilith_sdk_sp_uiless_swith_or_link_switch_title);
				break;
			default:
				break;
		}
		// 刷新状态
		refreshUIStatus();
		//设置监听器
		switch (mActionType) {
			// Link mode also listens for logins because a bind failure can turn into a login
			// through showSwitchAccountDialog.
			case ACTION_LINK:
				addObserver(mBindObserver, 0);
				addObserver(mLoginObserver, 0);
				break;
			case ACTION_SWITCH:
				addObserver(mLoginObserver, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Removes exactly the observers onCreate added for the same mode.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除监听器
		switch (mActionType) {
			case ACTION_LINK:
				deleteObserver(mBindObserver);
				deleteObserver(mLoginObserver);
				break;
			case ACTION_SWITCH:
				deleteObserver(mLoginObserver);
				break;
			default:
				break;
		}
	}

	/**
	 * In link mode a login type the current user already has disables its button, shows its linked
	 * label and gets no click listener; if the user manager or current user is null, both buttons
	 * keep their layout state and get no listener at all. Switch mode enables both buttons.
	 */
	private void refreshUIStatus() {
		if (mActionType == ACTION_LINK) {
			UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
			if (userManager != null) {
				User user = userManager.getCurrentUser();
				if (user != null) {
					if (user.userInfo.containsLoginType(LoginType.TYPE_FACEBOOK_LOGIN)) {
						mFbBtn.setEnabled(false);
						mFbLinkedText.setVisibility(View.VISIBLE);
					} else {
						mFbBtn.setEnabled(true);
						mFbBtn.setOnClickListener(mSingleClickListener);
						mFbLinkedText.setVisibility(View.GONE);
					}

					if (user.userInfo.containsLoginType(LoginType.TYPE_GOOGLE_LOGIN)) {
						mGoogleBtn.setEnabled(false);
						mGoogleLinkedText.setVisibility(View.VISIBLE);
					} else {
						mGoogleBtn.setEnabled(true);
						mGoogleBtn.setOnClickListener(mSingleClickListener);
						mGoogleLinkedText.setVisibility(View.GONE);
					}
				}
			}
		} else if (mActionType == ACTION_SWITCH) {
			mFbBtn.setEnabled(true);
			mFbBtn.setOnClickListener(mSingleClickListener);
			mFbLinkedText.setVisibility(View.GONE);

			mGoogleBtn.setEnabled(true);
			mGoogleBtn.setOnClickListener(mSingleClickListener);
			mGoogleLinkedText.setVisibility(View.GONE);
		}
	}

	/**
	 * Null arguments close the screens without any broadcast. Cancel only dismisses the dialog;
	 * confirm shows the loading dialog and logs in with the stored parameters, and the result
	 * arrives in mLoginObserver.
	 */
	private void showSwitchAccountDialog(final Map<String, String> loginInfo, final BaseLoginStrategy strategy) {
		if (loginInfo == null || strategy == null) {
			finishAll();
			return;
		}

		// Facebook's message is the default, so any type other than Google gets the Facebook text.
		int msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_switch_msg;
		switch (strategy.getType()) {
			case TYPE_FACEBOOK_LOGIN:
				msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_switch_msg;
				break;
			case TYPE_GOOGLE_LOGIN:
				msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_google_switch_msg;
                break;
			default:
				break;
		}

		AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(this)
				.setCancelable(false)
				.setMessage(msgId)
				.setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				})
				.setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							dialog.dismiss();
						}

						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						mLoadingDialog = new LoadingDialog(UILessSwitchOrLinkActivity.this, true)
								.setText(R.string.lilith_sdk_abroad_connecting);
						mLoadingDialog.show();

						LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.LOGIN_HANDLER);
						loginHandler.login(loginInfo, null, strategy);
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(true);
		CommonWidgetUtils.fitImmerseToDialog(dialog, null);

		// The isFinishing check skips showing on a closing activity; a show that still throws is
		// caught and logged so the callback does not crash.
		try {
			if (!isFinishing()) {
				dialog.show();
			}
		} catch (Exception e) {
			LogUtils.w(TAG, "warning:", e);
		}
	}

	/**
	 * Runs a fresh re-auth to learn the third-party id, looks up the linked app account, and logs
	 * in only if one exists. Example: a pre-login request {player_id:"p1", type:"3",
	 * auth_type:"0", pass:"x"} is queried as {id:"p1", type:"3", auth_type:"0"} plus identifier
	 * info, and logs in with {player_id:"p1", type:"3", auth_type:"0", pass:"x"} plus identifier
	 * info.
	 */
	private void doThirdPartyCheck(final LoginType type) {
		BaseLoginStrategy.PreLoginListener listener = new BaseLoginStrategy.PreLoginListener() {
			@Override
			public void onSuccess(int errCode, Map<String, String> request, final BaseLoginStrategy strategy) {
				// A pre-login result without player_id cannot be looked up and goes to the failure
				// branch at the end.
				if (request != null && request.containsKey("player_id")) {
					final Map<String, String> params = new HashMap<>();
					SDKRuntime.getInstance().wrapIdentifierInfoToParams(params);
					if (request.containsKey("player_id")) {
						params.put("id", request.get("player_id"));
					}
					if (request.containsKey("type")) {
						params.put("type", request.get("type"));
					}
					if (request.containsKey("auth_type")) {
						params.put("auth_type", request.get("auth_type"));
					}

					// The query is posted to the SDK's protocol thread handler; UI work from its
					// callbacks is posted back to the main looper below.
					SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							HttpsEngine.HttpRequestListener requestListener = new HttpsEngine.HttpRequestListener() {
								@Override
								public void onSuccess(int statusCode, String result, Bundle workData) {
									// appUid stays 0 when the result is not JSON or has no
									// app_uid; the JSON exception is only printed, so both cases
									// fall into the no-account branch.
									long appUid = 0;
									try {
										JSONObject jsonObject = new JSONObject(result);
										if (jsonObject.has("app_uid")) {
											appUid = jsonObject.optLong("app_uid", 0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// A zero or negative uid means no app account is linked to
									// this third-party id.
									if (appUid <= 0) {
										// 弹出错误信息
										new Handler(Looper.getMainLooper())
												.post(new Runnable() {
													@Override
													public void run() {
														//关闭转圈
														if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
															mLoadingDialog.dismiss();
														}
														//发送找不到账号错误
														int msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_no_account_err;
														// Facebook's error text is the default for any type
														// other than Google.
														switch (type) {
															case TYPE_FACEBOOK_LOGIN:
																msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_fb_no_account_err;
																break;
															case TYPE_GOOGLE_LOGIN:
																msgId = R.string.lilith_sdk_sp_uiless_swith_or_link_google_not_account_err;
																break;
															default:
																break;
														}

														AlertDialog dialog = CommonWidgetUtils.getDeviceAlertBuilder(UILessSwitchOrLinkActivity.this)
																.setCancelable(true)
																.setMessage(msgId)
																.setNegativeButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(DialogInterface dialog, int which) {
																		if (dialog != null) {
																			dialog.dismiss();
																		}
																	}
																})
																.create();
														dialog.setCanceledOnTouchOutside(true);
														CommonWidgetUtils.fitImmerseToDialog(dialog, null);
														try {
															if (!isFinishing()) {
																dialog.show();
															}
														} catch (Exception e) {
															LogUtils.w(TAG, "warning:", e);
														}
													}
												});

										// closeUI is false so the no-account dialog posted above
										// can still be seen.
										sendSwitchAccountFailBroadcast(type, ErrorConstants.ERR_UNKNOWN, false);
									} else {
										// Any earlier loading dialog is replaced by a fresh one
										// that covers the login below.
										new Handler(Looper.getMainLooper())
												.post(new Runnable() {
													@Override
													public void run() {
														// 关闭转圈
														if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
															mLoadingDialog.dismiss();
														}
														// 显示转圈
														mLoadingDialog = new LoadingDialog(UILessSwitchOrLinkActivity.this, true)
																.setText(R.string.lilith_sdk_abroad_connecting);
														mLoadingDialog.show();
													}
												});

										// Built as a copy so the captured params map, which holds
										// the "id" key, stays unchanged.
										Map<String, String> finalParams = new HashMap<>();
										finalParams.putAll(params);
										// 上报user给服务器登陆
										if (finalParams.containsKey("id")) {
											// The query endpoint takes the id as "id" while the
											// login takes it as "player_id".
											String openId = finalParams.remove("id");
											finalParams.put("player_id", openId);
										}
										if (request.containsKey("pass")) {
											finalParams.put("pass", request.get("pass"));
										}
										// 提交切换登陆
										strategy.setListener(UILessSwitchOrLinkActivity.this);
										final LoginHandler loginHandler = (LoginHandler) SDKRuntime.getInstance().getHandler(HandlerCenter.LOGIN_HANDLER);
										loginHandler.login(finalParams, null, strategy);
									}
								}

								@Override
								public void onFail(int statusCode, Exception e, Bundle workData) {
									// The HTTP status code is sent as the error code, and the
									// screen stays open.
									sendSwitchAccountFailBroadcast(type, statusCode, false);
								}
							};
							// Path and params are also handed to the ProxyCheckRequestListener
							// wrapper along with the HTTPS port.
							SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync(
									"/api/sdk/account/query_appuid",
									params,
									new ProxyCheckRequestListener(requestListener, Constants.HttpsConstants.getPort(),
											"/api/sdk/account/query_appuid", params));
						}
					});
				} else {
					// Screen stays open; the error code is ERR_UNKNOWN since no server call was
					// made.
					sendSwitchAccountFailBroadcast(type, ErrorConstants.ERR_UNKNOWN, false);
				}

			}

			@Override
			public void onFail(int errCode, Map<String, String> request, BaseLoginStrategy strategy) {
				sendSwitchAccountFailBroadcast(type, errCode, false);
			}
		};
		//第三方登陆获取一次ID,再查询对应的账号
		BaseLoginStrategy thirdPartyLoginStrategy = DependencyManager.getLoginStrategy(this, type, listener);
		if (thirdPartyLoginStrategy != null) {
			thirdPartyLoginStrategy.startActionReAuth(0, null);
		}

	}

	//点击事件
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity: back goes to onBackEvent, close to finishAll, and the
		// two provider buttons to doAction.
		if (v == mBackBtn) {
			onBackEvent();
		} else if (v == mCloseBtn) {
			finishAll();
		} else if (v == mFbBtn) {
			doAction(LoginType.TYPE_FACEBOOK_LOGIN);
		} else if (v == mGoogleBtn) {
			doAction(LoginType.TYPE_GOOGLE_LOGIN);
		}
	}

	/**
	 * Without a strategy the failure is broadcast and the UI closed. In switch mode the strategy
	 * fetched here serves only as that null check, since doThirdPartyCheck fetches its own.
	 */
	private void doAction(LoginType loginType) {
		//获取工厂用于后续操作
		BaseLoginStrategy loginFactory = DependencyManager.getLoginStrategy(this, loginType, this);
		if (loginFactory == null) {
			switch (mActionType) {
				case ACTION_LINK:
					sendBindFailBroadcast(true);
					break;
				case ACTION_SWITCH:
					sendSwitchAccountFailBroadcast(loginType, ErrorConstants.ERR_UNKNOWN, true);
					break;
				default:
					break;
			}
		} else {
			switch (mActionType) {
				case ACTION_LINK: {
					loginFactory.startBind();
					break;
				}
				case ACTION_SWITCH: {
					doThirdPartyCheck(loginType);
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * The loading dialog shown here stays up until an observer outcome or a later step dismisses
	 * it.
	 */
	@Override
	public void onSuccess(int errCode, Map<String, String> request, BaseLoginStrategy loginFactory) {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		mLoadingDialog = new LoadingDialog(this, true)
				.setText(R.string.lilith_sdk_abroad_connecting);
		mLoadingDialog.show();

		if (loginFactory != null) {
			// This stored entry is what the bind observer needs for its switch offer.
			mStrategyInfoMap.put(loginFactory.getType(), new Pair<>(loginFactory, request));
		}
	}

	@Override
	public void onFail(int errCode, Map<String, String> request, BaseLoginStrategy loginFactory) {
		// With a null strategy no failure is reported and the screen stays as it is.
		if (loginFactory != null) {
			switch (mActionType) {
				case ACTION_LINK:
					sendBindFailBroadcast(false);
					break;
				case ACTION_SWITCH:
					sendSwitchAccountFailBroadcast(loginFactory.getType(), errCode, false);
					break;
				default:
					break;
			}

		}
	}

	/**
	 * Reads the current user after the bind; if there is none the bind is reported as failed and
	 * the UI closed.
	 */
	private void sendBindSuccessBroadcast() {
		UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
		User newUser = userManager.getCurrentUser();

		if (newUser != null) {
			Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
			intent.setPackage(getPackageName());
			intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
			intent.putExtra("success", true);
			intent.putExtra("uid", newUser.getAppUid());
			intent.putExtra("token", newUser.getAppToken());
			intent.putExtra("login_type", newUser.getLoginType());
			sendBroadcast(intent);
			finishAll();
		} else {
			sendBindFailBroadcast(true);
		}
	}

	/**
	 * closeUI false keeps the screen open for a retry or for the switch dialog.
	 */
	private void sendBindFailBroadcast(boolean closeUI) {
		Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
		intent.setPackage(getPackageName());
		intent.putExtra("type", Constants.BroadcastConstants.TYPE_BIND);
		intent.putExtra("success", false);
		sendBroadcast(intent);

		if (closeUI) {
			finishAll();
		}
	}

	/**
	 * Unlike the bind success broadcast, this one carries no "success" extra.
	 */
	private void sendSwitchAccountSuccessBroadcast() {
		UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
		User newUser = userManager.getCurrentUser();

		if (newUser != null) {
			Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
			intent.setPackage(getPackageName());
			intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
			intent.putExtra("uid", newUser.getAppUid());
			intent.putExtra("token", newUser.getAppToken());
			intent.putExtra("login_type", newUser.getLoginType());
			sendBroadcast(intent);
			finishAll();
		} else {
			sendSwitchAccountFailBroadcast(LoginType.TYPE_NONE, ErrorConstants.ERR_UNKNOWN, true);
		}
	}

	private void sendSwitchAccountFailBroadcast(LoginType type, int errCode, boolean closeUI) {
		Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
		intent.setPackage(getPackageName());
		intent.putExtra("type", Constants.BroadcastConstants.TYPE_SWITCH_ACCOUNT);
		intent.putExtra("success", false);
		// The LoginType goes into the intent as a Serializable extra, since Java enums are
		// Serializable.
		intent.putExtra("login_type", type);
		intent.putExtra("", errCode);
		sendBroadcast(intent);

		if (closeUI) {
			finishAll();
		}
	}
}
