/*
 * Drives Facebook sign-in and Facebook social actions for the SDK's login flow. doPreLogin merges
 * the caller's login info, logs out any current token, registers this object on the shared
 * CallbackManager and starts a read-permission login on the main thread; the FacebookCallback
 * methods turn the outcome into player_id/pass entries and hand them to notifyPreLoginFinish,
 * which posts error toasts before delegating to the base class. doAction stores the caller's
 * ActionListener and dispatches to like, app invite, game request, photo share or link share, each
 * reporting through that listener. A lifecycle observer registered in the constructor feeds
 * activity results to the CallbackManager, which every login and dialog callback depends on, and
 * resumes photo sharing after the image picker returns.
 */
package com.galnotra.sdk.base.strategy.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.internal.LikeContent;
import com.facebook.share.internal.LikeDialog;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.abroad.widget.CommonLoginButton;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.activity.SDKBrowserActivity;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FacebookCallback<LoginResult> so the login outcome started in doPreLogin comes back
 * through onSuccess, onCancel and onError below.
 */
public class FacebookLoginStrategy extends BaseLoginStrategy implements FacebookCallback<LoginResult> {

    private static final String TAG = "FacebookLoginStrategy";
    /**
     * Read permissions passed to every login started by doPreLogin.
     */
    private static final List<String> PERMISSIONS = Arrays.asList("public_profile","user_friends");
    /**
     * Request code for the image picker launched by facebookSharePhoto; onActivityResult matches
     * it after first passing the same result to the CallbackManager.
     */
    private static final int REQUEST_FACEBOOK_SHARE_PHOTO = 1001;
    /**
     * Collects the caller's login info plus player_id and pass and is passed to every
     * notifyPreLoginFinish call; no code in this class clears it, so keys from earlier calls stay
     * until overwritten.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<String, String>();
    /**
     * Kept in a field so the observer's own onDestroy can remove it from the runtime.
     */
    private ActivityLifeCycleObserver mActivityLifeCycleObserver = null;
    /**
     * Shared by the login and by the like, invite and game request dialogs; it stays null when the
     * constructor gets no activity, and then no observer forwards results either.
     */
    private CallbackManager mCallbackManager;

    /**
     * Replaced on every doAction call, so a callback from an earlier dialog reports to whichever
     * listener was stored last.
     */
    private ActionListener mActionListener;

    /**
     * Everything after super runs only with a non-null activity: the SDK is initialized if needed,
     * the CallbackManager is created and the result-forwarding observer is registered.
     */
    protected FacebookLoginStrategy(Activity activity, LoginType type, PreLoginListener listener) {
        super(activity, type, listener);
        if (null != activity) {
            // The SDK is initialized with the application context before
            // CallbackManager.Factory.create, so a later login or dialog finds it ready.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(SDKRuntime.getInstance().getApplicationContext());
            }
            mCallbackManager = CallbackManager.Factory.create();
            // Anonymous observer built with the activity's class name; it handles activity results
            // and removes itself on destroy.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {

                @Override
                protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
                    // Results go to the CallbackManager first so login and dialog callbacks fire;
                    // any exception is logged only when mType is set and then swallowed, so the
                    // request-code switch below still runs.
                    if (null != mCallbackManager) {
                        try {
                            mCallbackManager.onActivityResult(requestCode, resultCode, data);
                        } catch (Exception e) {
                            if (null != mType) {
                                LogUtils.re(mType.name(), "callback handle failed...", e);
                            }
                        }
                    }
                    // Only the image-picker code gets extra handling here; every other code has
                    // already been passed to the CallbackManager above.
                    switch (requestCode) {
                        case REQUEST_FACEBOOK_SHARE_PHOTO: {
                            // Decoding the picked image runs on the short-task executor off the
                            // main thread; it runs whatever the resultCode, and a null bitmap from
                            // the decode makes shareBitmapToFacebook report failure.
                            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    shareBitmapToFacebook(BitmapUtils.handleImagePickResult(getActivity(), data));
                                }
                            });
                            break;
                        }
                        default:
                            break;
                    }
                }

                @Override
                protected void onDestroy() {
                    // Unregisters the observer when the activity is destroyed so the runtime stops
                    // delivering events to this strategy.
                    if (null != mActivityLifeCycleObserver) {
                        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                    }
                }

            };
            // Registration happens once per constructed strategy, so each instance with an
            // activity adds its own observer.
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
        }
    }

    @Override
    protected View getLoginButton(int index) {
        // Returns null without an activity; otherwise a wrap-content CommonLoginButton with the
        // Facebook logo and the localized name from getLoginName.
        View result = null;
        Activity activity = getActivity();
        if (null == activity) {
            result = null;
        } else {
            final CommonLoginButton loginFBButton = new CommonLoginButton(activity);
            loginFBButton.setBackgroundResource(R.drawable.lilith_sdk_abroad_facebook_logo);
            String fbString = getLoginName();
            loginFBButton.setText(fbString);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);

            loginFBButton.setLayoutParams(layoutParams);
            result = loginFBButton;
        }
        return result;
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // A null map is skipped; keys already present in mLocalLoginInfo are overwritten by the
        // caller's values.
        if (null != loginInfo) {
            mLocalLoginInfo.putAll(loginInfo);
        }

        // Logging out an existing token means the login below always shows the Facebook dialog
        // instead of reusing a stored session.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (null != accessToken) {
            // do logout to force the dialog if already login
            LoginManager.getInstance().logOut();
        }
        // LoginManager is a singleton, so registering on every call points login results at this
        // instance through mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
        // Posting to the main looper lets doPreLogin be called from any thread; the activity is
        // read again when the runnable runs, and if it is gone no login starts and no result is
        // reported.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (null != activity) {
                    LoginManager.getInstance().logInWithReadPermissions(activity, PERMISSIONS);
                }
            }
        });
    }

    @Override
    public void doAction(int actionType, Bundle actionParams, ActionListener listener) {
        // The listener is stored before dispatch because every helper and dialog callback reports
        // through the field; an unknown actionType reports ERR_UNKNOWN at once.
        mActionListener = listener;
        switch (actionType) {
            case Constants.ActionConstants.ACTION_LIKE:
                facebookLike(actionParams);
                break;
            case Constants.ActionConstants.ACTION_APP_INVITE:
                facebookAppInvite(actionParams);
                break;
            case Constants.ActionConstants.ACTION_GAME_REQUEST:
                facebookGameRequest(actionParams);
                break;
            case Constants.ActionConstants.ACTION_SHARE_PHOTO:
                facebookSharePhoto(actionParams);
                break;
            case Constants.ActionConstants.ACTION_SHARE_LINK:
                facebookShareLink(actionParams);
                break;
            default: {
                if (null != mActionListener) {
                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                }
                break;
            }
        }
    }

    /**
     * Needs a non-empty like_url; with with_browser true it opens SDKBrowserActivity on that URL
     * and reports success right after starting it, otherwise it shows a LikeDialog for a page
     * object. A missing activity, missing or empty URL or no available dialog reports ERR_UNKNOWN.
     */
    private void facebookLike(final Bundle actionParams) {
        final Activity activity = getActivity();
        if (null == activity) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else {
            // A missing key or empty value skips the whole block and reaches the ERR_UNKNOWN
            // report at the end of the method.
            if (null != actionParams && actionParams.containsKey("like_url")) {
                final String objectId = actionParams.getString("like_url");
                if (!TextUtils.isEmpty(objectId)) {
                    boolean useSystemBrowser = actionParams.getBoolean("with_browser", false);
                    if (useSystemBrowser) {
                        final Intent intent = new Intent(activity, SDKBrowserActivity.class);
                        intent.putExtra("extra_url", objectId);
                        activity.startActivity(intent);
                        if (null != mActionListener) {
                            mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, null);
                        }
                        return;
                    }

                    // The dialog needs either the native app or the web fallback; with neither,
                    // the user gets an update toast and the listener gets a failure.
                    if (!LikeDialog.canShowNativeDialog() && !LikeDialog.canShowWebFallback()) {
                        CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).
                                showAtCenter();
                        if (null != mActionListener) {
                            mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                        }
                        return;
                    }

                    LikeDialog dialog = new LikeDialog(activity);
                    LikeContent content = new LikeContent.Builder()
                            .setObjectId(
                                    Utility.coerceValueIfNullOrEmpty(objectId, ""))
                            .setObjectType(LikeView.ObjectType.PAGE.toString()).build();
                    // The dialog's outcome arrives through mCallbackManager, which is fed by the
                    // observer's onActivityResult.
                    dialog.registerCallback(mCallbackManager, new FacebookCallback<LikeDialog.Result>() {

                        @Override
                        public void onSuccess(LikeDialog.Result result) {
                            // A null result triggers no listener call at all; success needs an
                            // object_is_liked entry, mapped to like_is_liked, and like_count is
                            // copied to like_total_count, where Bundle.getInt gives 0 if that key
                            // is absent.
                            if (null != result) {
                                if (null != mActionListener) {
                                    final Bundle resultData = result.getData();
                                    if (null != resultData && resultData.containsKey("object_is_liked")) {
                                        Bundle rst = new Bundle();
                                        rst.putBoolean("like_is_liked", resultData.getBoolean("object_is_liked"));
                                        rst.putInt("like_total_count",
                                                resultData.getInt("like_count"));
                                        mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, rst);
                                    } else if (null != mActionListener) {
                                        mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                    }
                                } else if (null != mActionListener) {
                                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                }
                            }
                        }

                        @Override
                        public void onCancel() {
                            if (null != mActionListener) {
                                // A dismissed like dialog reuses the third-party user-cancelled
                                // code that login uses.
                                mActionListener.onResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, null);
                            }
                        }

                        @Override
                        public void onError(FacebookException error) {
                            if (null != mType) {
                                LogUtils.re(mType.name(), "fb like error...", error);
                            }
                            if (null != mActionListener) {
                                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                            }
                        }

                    });
                    dialog.show(content);
                    return;
                }
            }
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }

    /**
     * Called from worker threads; a null bitmap reports ERR_UNKNOWN on that thread, otherwise
     * showing the dialog is posted to the main thread. No callback is registered here, so success
     * is reported as soon as the dialog is shown, not when the user finishes the share.
     */
    private void shareBitmapToFacebook(final Bitmap photoBitmap) {
        if (null == photoBitmap) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else {
            final Bitmap postBitmap = photoBitmap;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Builds content holding exactly one photo from the decoded bitmap.
                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(postBitmap)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    ShareDialog.show(getActivity(), content);
                    postBitmap.recycle();
                    if (null != mActionListener) {
                        mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, null);
                    }
                }
            });
        }
    }


    /**
     * Gated on ShareDialog supporting photo content; with share_file_path the file must exist and
     * not be a directory, and is decoded scaled off the main thread, while without a path the
     * image picker is launched and the flow continues in onActivityResult under
     * REQUEST_FACEBOOK_SHARE_PHOTO.
     */
    private void facebookSharePhoto(Bundle actionParams) {
        Activity activity = getActivity();
        if (null == activity) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else if (ShareDialog.canShow(SharePhotoContent.class)) {
            // no parameters, like no path, let the user pick the image
            final String filePath = actionParams == null ? null : actionParams.getString("share_file_path");
            // An empty or absent path, or null actionParams, goes to the picker branch rather than
            // failing.
            if (!TextUtils.isEmpty(filePath)) {
                File imageFile = new File(filePath);
                if (null != imageFile && imageFile.exists() && !imageFile.isDirectory()) {
                    SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            shareBitmapToFacebook(BitmapUtils.getScaledBitmapSafely(filePath,
                                    getActivity()));
                        }
                    });
                } else if (null != mActionListener) {
                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            } else {
                // no file given: let the user pick one, handled in onActivityResult
                BitmapUtils.startImagePicker(activity, REQUEST_FACEBOOK_SHARE_PHOTO);
            }
        } else {
            // Photo content is not supported, so the user sees the update toast and the listener
            // gets ERR_UNKNOWN.
            CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).
                    showAtCenter();
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }

    /**
     * Requires an activity, params and a parseable share_url; preview_url, share_title and
     * share_desc are optional and applied only when present and non-empty. Success is reported
     * right after the dialog is shown, since no callback is registered.
     */
    private void facebookShareLink(Bundle actionParams) {
        final Activity activity = getActivity();
        if (null == activity || null == actionParams) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else {
            Uri contentUrl = null;
            if (actionParams.containsKey("share_url")) {
                // If share_url exists but holds null, Uri.parse throws; the catch logs it and
                // contentUrl stays null, which reports ERR_UNKNOWN below.
                try {
                    contentUrl = Uri.parse(actionParams.getString("share_url"));
                } catch (Exception e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
            if (null == contentUrl) {
                if (null != mActionListener) {
                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            } else if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentUrl(contentUrl);
                Uri imageUrl = null;
                String title = null;
                String desc = null;
                if (actionParams.containsKey("preview_url")) {
                    // A failed preview_url parse only loses the image; the share still goes ahead
                    // without it.
                    try {
                        imageUrl = Uri.parse(actionParams.getString("preview_url"));
                    } catch (Exception e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
                if (actionParams.containsKey("share_title")) {
                    title = actionParams.getString("share_title");
                }
                if (actionParams.containsKey("share_desc")) {
                    desc = actionParams.getString("share_desc");
                }
                // Each builder setter runs only for a usable value, so absent fields are left for
                // Facebook to fill from the link.
                if (null != imageUrl) {
                    builder = builder.setImageUrl(imageUrl);
                }
                if (!TextUtils.isEmpty(title)) {
                    builder = builder.setContentTitle(title);
                }
                if (!TextUtils.isEmpty(desc)) {
                    builder = builder.setContentDescription(desc);
                }
                ShareLinkContent content = builder.build();
                ShareDialog.show(getActivity(), content);
                if (null != mActionListener) {
                    mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, null);
                }
            } else {
                CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update,
                        Toast.LENGTH_SHORT).showAtCenter();
                if (null != mActionListener) {
                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            }
        }
    }

    /**
     * Needs a preview_url param and a non-empty app link URL from the runtime's readable config;
     * any gap, including AppInviteDialog being unavailable, ends at the ERR_UNKNOWN report at the
     * bottom.
     */
    private void facebookAppInvite(Bundle actionParams) {
        final Activity activity = getActivity();
        if (null == activity) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else {
            if (null != actionParams && actionParams.containsKey("preview_url")) {
                if (AppInviteDialog.canShow()) {
                    final String appLinkUrl = SDKRuntime.getInstance().getReadableConfigInfo()
                            .getString("lilith_sdk_facebook_app_invite_url");
                    final String previewImageUrl = actionParams.getString("preview_url");
                    if (!TextUtils.isEmpty(appLinkUrl)
                            && !TextUtils.isEmpty(previewImageUrl)) {
                        AppInviteContent content = new AppInviteContent.Builder()
                                .setApplinkUrl(appLinkUrl)
                                .setPreviewImageUrl(previewImageUrl)
                                .build();
                        AppInviteDialog dialog = new AppInviteDialog(getActivity());
                        // Success requires a didComplete entry, whose int value is reported as
                        // share_target_count; a null result, null data or missing key reports
                        // ERR_UNKNOWN.
                        dialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {

                            @Override
                            public void onSuccess(AppInviteDialog.Result result) {
                                if (null != result && null != mActionListener) {
                                    Bundle rst = new Bundle();
                                    Bundle data = result.getData();
                                    if (null != data && data.containsKey("didComplete")) {
                                        rst.putInt("share_target_count", data.getInt("didComplete"));
                                        mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, rst);
                                        return;
                                    }
                                }
                                if (null != mActionListener) {
                                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (null != mActionListener) {
                                    mActionListener.onResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, null);
                                }
                            }

                            @Override
                            public void onError(FacebookException error) {
                                if (null != mType) {
                                    LogUtils.re(mType.name(), "fb app invite error...", error);
                                }
                                if (null != mActionListener) {
                                    mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                }
                            }
                        });
                        dialog.show(content);
                        return;
                    }
                } else {
                    // After this toast the method continues to the shared failure report below, so
                    // the listener still receives ERR_UNKNOWN.
                    CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update, Toast.LENGTH_SHORT).
                            showAtCenter();
                }
            }
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }

    /**
     * Builds a game request whose data JSON carries req_id from request_type_id, optional ext from
     * request_ext and the runtime's identifier info, then picks the recipient filter from
     * request_target_flag. A missing request_type_id, no set target bit or an unavailable dialog
     * reports ERR_UNKNOWN.
     */
    private void facebookGameRequest(Bundle actionParams) {
        final Activity activity = getActivity();
        if (null == activity) {
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        } else {
            if (null != actionParams) {
                if (GameRequestDialog.canShow()) {
                    if (actionParams.containsKey("request_type_id")) {
                        JSONObject data = new JSONObject();
                        try {
                            // A JSONException is only printed; the request is still built from
                            // whatever fields were added before it.
                            data.put("req_id", actionParams.getString("request_type_id"));
                            if (actionParams.containsKey("request_ext")) {
                                data.put("ext", actionParams.getString("request_ext"));
                            }
                            SDKRuntime.getInstance().wrapIdentifierInfoToParams(data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Create the content for API:
                        GameRequestContent.Builder builder = new GameRequestContent.Builder()
                                .setData(data.toString());
                        boolean bNeedShow = false;
                        // Without request_target_flag the value stays 0, which sets neither bit,
                        // so no dialog is shown and the method reports failure.
                        int targetFlag = 0;
                        if (actionParams.containsKey("request_target_flag")) {
                            targetFlag = actionParams.getInt("request_target_flag");
                        }
                        // bit 1: friends using the app, bit 2: friends not using the app
                        if ((targetFlag & 1) == 1 && (targetFlag & 2) == 2) {
                            bNeedShow = true;
                            builder.setFilters(null);
                        } else if ((targetFlag & 1) == 1) {
                            bNeedShow = true;
                            builder.setFilters(GameRequestContent.Filters.APP_USERS);
                        } else if ((targetFlag & 2) == 2) {
                            bNeedShow = true;
                            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                        }
                        // share_title and share_desc become the request's title and message only
                        // when their keys are present.
                        if (bNeedShow) {
                            if (actionParams.containsKey("share_title")) {
                                builder.setTitle(actionParams.getString("share_title"));
                            }
                            if (actionParams.containsKey("share_desc")) {
                                builder.setMessage(actionParams.getString("share_desc"));
                            }
                            GameRequestDialog dialog = new GameRequestDialog(activity);
                            dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {

                                @Override
                                public void onSuccess(GameRequestDialog.Result result) {
                                    // share_target_count is the number of recipients, 0 when
                                    // Facebook returns no list; a null result reports ERR_UNKNOWN.
                                    if (null != result && null != mActionListener) {
                                        int targetCount = 0;
                                        final List<String> recipients = result.getRequestRecipients();
                                        if (null != recipients) {
                                            targetCount = recipients.size();
                                        }
                                        Bundle rst = new Bundle();
                                        rst.putInt("share_target_count", targetCount);
                                        mActionListener.onResult(true, ErrorConstants.ERR_SUCCESS, rst);
                                    } else if (null != mActionListener) {
                                        mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (null != mActionListener) {
                                        mActionListener.onResult(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, null);
                                    }
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    if (null != mType) {
                                        LogUtils.re(mType.name(), "fb game request error...", error);
                                    }
                                    if (null != mActionListener) {
                                        mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
                                    }
                                }
                            });
                            dialog.show(builder.build());
                            return;
                        }
                    }
                } else {
                    // After the update toast, control reaches the final failure report like every
                    // other non-dialog path.
                    CommonToast.makeCommonText(activity, R.string.lilith_sdk_facebook_login_require_update,
                            Toast.LENGTH_SHORT).
                            showAtCenter();
                }
            }
            if (null != mActionListener) {
                mActionListener.onResult(false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }


    @Override
    public String getLoginName() {
        Activity activity = getActivity();
        if (null != activity) {
            return activity.getString(R.string.lilith_sdk_facebook_login_name);
        }
        return null;
    }

    /**
     * The Facebook user id becomes player_id and the token becomes pass in the login info, and the
     * same pair is stored in mExtraInfo as the third-party open id and access token before success
     * is reported. A null token reports nothing.
     */
    private void loginWithToken(AccessToken token) {
        if (null != token) {
            final String userId = token.getUserId();
            final String authToken = token.getToken();
            mLocalLoginInfo.put("player_id", userId);
            mLocalLoginInfo.put("pass", authToken);

            mExtraInfo.putString("third_party_open_id", userId);
            mExtraInfo.putString("third_party_access_token", authToken);
            notifyPreLoginFinish(true, ErrorConstants.ERR_SUCCESS, mLocalLoginInfo);
        }
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        boolean bHasLoginResult = false;
        if (null != loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            if (null != accessToken) {
                loginWithToken(accessToken);
                bHasLoginResult = true;
            }
        }
        if (!bHasLoginResult) {
            notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
        }
    }

    @Override
    public void onCancel() {
        // The cancelled code is reported, and notifyPreLoginFinish shows no toast for it.
        notifyPreLoginFinish(false, ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED, mLocalLoginInfo);
    }

    @Override
    public void onError(FacebookException error) {
        if (null != mType) {
            LogUtils.re(mType.name(), "Login failed...", error);
        }
        // Logs only when mType is set; the user-facing error then comes from the default branch of
        // notifyPreLoginFinish.
        notifyPreLoginFinish(false, ErrorConstants.ERR_UNKNOWN, mLocalLoginInfo);
    }


    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, final Map<String, String> loginInfo) {
        if (!bSuccess && mHandlePreLoginErr) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = getActivity();
                    if (null != activity) {
                        // The activity is read again when the runnable runs; if it is gone, no
                        // toast is shown.
                        switch (errCode) {
                            case ErrorConstants.ERR_LOGIN_THIRD_PARTY_USER_CANCELED:
                                // Do nothing here.
                                break;
                            // None of the calls in this class pass this code; when it arrives, the
                            // toast formats the login name into both placeholders of the
                            // bound-account message.
                            case ErrorConstants.ERR_SERVER_UIN_HAS_BOUND:
                                final String loginName = getLoginName();
                                CommonToast.makeCommonText(activity,
                                        activity.getString(
                                                R.string.lilith_sdk_abroad_err_login_bound,
                                                loginName,
                                                loginName), Toast.LENGTH_SHORT).
                                        showAtCenter();
                                break;
                            default:
                                // Every other failure code is passed to
                                // WidgetUtils.handleCommonError for its standard message.
                                WidgetUtils.handleCommonError(activity, errCode);
                                break;
                        }
                    }
                }
            });
        }
        super.notifyPreLoginFinish(bSuccess, errCode, loginInfo);
    }

}
