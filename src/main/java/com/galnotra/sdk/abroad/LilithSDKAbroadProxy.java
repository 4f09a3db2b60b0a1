/*
 * Implements the abroad proxy by turning each public call into one of two things: an explicit
 * Intent that starts an activity from the caller's Activity, with the parameters packed as extras,
 * or a direct call on the RemoteService returned by getRemoteService(). The Facebook actions all
 * start ActionHandleActivity and differ only in the action_id extra and the contents of the
 * action_bundle Bundle. When one of them is given a callback, the callback is first registered
 * with the service, and only the returned key travels in the intent. Methods return without effect
 * when a required argument is null or empty, and a RemoteException is printed rather than
 * rethrown.
 */
package com.galnotra.sdk.abroad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galnotra.sdk.LilithSDKProxy;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activity.ActionHandleActivity;
import com.galnotra.sdk.base.service.RemoteService;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * Lilith SDK 海外版代理.
 *
 * @see com.galnotra.sdk.abroad.activity
 */

public class LilithSDKAbroadProxy extends LilithSDKProxy {

    /**
     * 启动登录
     *
     * @param activity 启动的Activity
     */
    @Override
    public void startLogin(Activity activity) {
        // A null activity makes the call a no-op, and no callback or error reports it.
        if (activity != null) {
            Intent intent = new Intent(activity, AbroadAutoLoginActivity.class);
            // With NEW_TASK and CLEAR_TOP together, an AbroadAutoLoginActivity already in the back
            // stack has the activities above it finished and is brought forward, so a second login
            // screen is not stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * 设置登录界面默认背景.
     *
     * @param background 默认显示的背景
     */
    @Override
    public void setDefaultLoginBackground(@DrawableRes int background) {
        // When the service is null the background is silently not set. The resource id is passed
        // through unchecked.
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.setDefaultBackground(background);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 启动账号切换.
     */
    @Override
    public void startSwitchAccount(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            // Unlike startLogin there is no NEW_TASK flag, so LoginActivity opens in the caller's
            // task, while CLEAR_TOP still collapses any existing copy above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        }
    }

    /**
     * 查询SKU道具详情.
     *
     * @param skuIDList 查询的SKU列表
     * @param callback  查询结果回调
     */
    @Override
    public void querySkuItemDetails(String[] skuIDList, SDKRemoteCallback callback) {
        // A null service means the callback is never invoked, so callers should not block waiting
        // on it; a RemoteException answers it with failure and -1.
        RemoteService service = getRemoteService();
        if (service != null) {
            try {
                service.querySkuItems(skuIDList, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onCallback(false, ErrorConstants.ERR_UNKNOWN, null);
                }
            }
        }
    }

    /**
     * 启动充值.
     *
     * @param activity 启动的Activity
     * @param skuID    对应道具ID
     * @param context  透传参数
     */
    @Override
    public void startPay(Activity activity, String skuID, String context) {
        // A null or empty skuID drops the request. The context string is stored as is, null
        // included.
        if (activity != null && !TextUtils.isEmpty(skuID)) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("pay_item_id", skuID);
            intent.putExtra("context", context);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动充值.
     *
     * @param activity 启动的Activity
     * @param costUsd  充值金额
     * @param goodsId  商品名称
     * @param desc     商品描述
     * @param context  透传参数
     */
    @Override
    public void startPay(Activity activity, int costUsd, String goodsId, String desc, String context) {
        // This overload checks only the activity, so goodsId, desc and context may be null and
        // costUsd is not range-checked. The two startPay overloads set different extra keys
        // (pay_item_id versus pay_value, pay_name and pay_desc) and share only context.
        if (activity != null) {
            Intent intent = new Intent(activity, PayActivity.class);
            intent.putExtra("pay_value", costUsd);
            intent.putExtra("pay_name", goodsId);
            intent.putExtra("pay_desc", desc);
            intent.putExtra("context", context);
            activity.startActivity(intent);
        }

    }

    /**
     * 启动服务协议界面
     *
     * @param activity 涉及Activity
     */
    @Override
    public void startProtocolView(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, ProtocolActivity.class);
            // The protocol_style extra tells ProtocolActivity which style to show, and here it is
            // always STYLE_VIEW.
            intent.putExtra("protocol_style", ProtocolActivity.STYLE_VIEW);
            activity.startActivity(intent);
        }
    }

    /**
     * 绑定账号
     *
     * @param activity  启动的Activity
     * @param loginType 要绑定的登录方式
     */
    @Override
    public void bindLogin(Activity activity, LoginType loginType) {
        if (activity != null && loginType != null) {
            Intent intent = new Intent(activity, BindActivity.class);
            // The LoginType is stored whole under bind_type, not as a name or a number.
            intent.putExtra("bind_type", loginType);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动Facebook Like.
     *
     * @param activity 启动的Activity
     * @param likeUrl  点赞链接
     */
    @Override
    public void facebookLike(Activity activity, String likeUrl) {
        // Delegates with a null callback, so nothing is registered and no action_callback_key
        // extra is added.
        facebookLike(activity, likeUrl, null);
    }

    /**
     * 启动Facebook Like.
     *
     * @param activity 启动的Activity
     * @param likeUrl  点赞链接
     * @param callback 点赞操作回调
     */
    @Override
    public void facebookLike(Activity activity, String likeUrl, SDKRemoteCallback callback) {
        if (activity != null && !TextUtils.isEmpty(likeUrl)) {
            // callbackKey stays null when the service is missing, the callback is null, or
            // registration throws. The like action still starts in each of those cases, but with
            // no key through which its result can be reported.
            String callbackKey = null;
            RemoteService service = getRemoteService();
            if (service != null && callback != null) {
                try {
                    callbackKey = service.registerRemoteCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            Intent likeIntent = new Intent(activity, ActionHandleActivity.class);
            // This tests for emptiness rather than null, so an empty key returned by registration
            // is also left out.
            if (!TextUtils.isEmpty(callbackKey)) {
                likeIntent.putExtra("action_callback_key", callbackKey);
            }
            likeIntent.putExtra("action_id", Constants.ActionConstants.ACTION_LIKE);
            // Every Facebook action here puts LoginType.TYPE_FACEBOOK_LOGIN in action_type, so
            // only action_id and the bundle contents tell them apart.
            likeIntent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
            Bundle bundle = new Bundle();
            bundle.putString("like_url", likeUrl);
            likeIntent.putExtra("action_bundle", bundle);
            activity.startActivity(likeIntent);
        }
    }

    /**
     * 使用浏览器打开facebook链接触发Like行为.
     *
     * @param activity     启动的Activity
     * @param facebookLink 浏览器启动的Facebook链接
     */
    @Override
    public void facebookLikeWithBrowser(Activity activity, String facebookLink) {
        if (activity != null && !TextUtils.isEmpty(facebookLink)) {
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", Constants.ActionConstants.ACTION_LIKE);
            intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
            Bundle bundle = new Bundle();
            bundle.putString("like_url", facebookLink);
            // The with_browser flag is the only difference from facebookLike's bundle, and this
            // path never registers a callback.
            bundle.putBoolean("with_browser", true);
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动facebook 图片分享.
     *
     * @param activity 启动的Activity
     */
    @Override
    public void facebookSharePhoto(Activity activity) {
        // Delegates with a null path, which leaves share_file_path out of the bundle.
        facebookSharePhoto(activity, null);
    }

    /**
     * 启动facebook 图片分享.
     *
     * @param activity 启动的Activity
     * @param filePath 文件绝对路径 可为空
     */
    @Override
    public void facebookSharePhoto(Activity activity, String filePath) {

        if (activity != null) {
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", Constants.ActionConstants.ACTION_SHARE_PHOTO);
            intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);

            Bundle bundle = new Bundle();
            // A null or empty filePath is left out rather than stored, so the key is simply
            // absent. The action_bundle is attached even when it is empty.
            if (!TextUtils.isEmpty(filePath)) {
                bundle.putString("share_file_path", filePath);
            }
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动facebook 链接分享
     *
     * @param activity   启动的Activity
     * @param linkUrl    分享的链接
     * @param previewUrl 分享的预览图链接
     * @param title      分享的标题
     * @param desc       分享的描述
     */
    @Override
    public void facebookShareLink(Activity activity, @NonNull String linkUrl, @Nullable String previewUrl, @Nullable String title, @Nullable String desc) {
        if (activity != null && !TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", Constants.ActionConstants.ACTION_SHARE_LINK);
            intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
            Bundle bundle = new Bundle();
            // linkUrl is the only required field. The three optional strings are added only when
            // non-empty, so an empty title and a null title look the same to the receiver.
            bundle.putString("share_url", linkUrl);
            if (!TextUtils.isEmpty(previewUrl)) {
                bundle.putString("preview_url", previewUrl);
            }
            if (!TextUtils.isEmpty(title)) {
                bundle.putString("share_title", title);
            }
            if (!TextUtils.isEmpty(desc)) {
                bundle.putString("share_desc", desc);
            }
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }


    /**
     * 启动facebook 好友引荐.
     *
     * @param activity   启动的Activity
     * @param previewUrl 图片预览链接
     * @param callback   行为回调
     */
    @Override
    public void facebookAppInvite(Activity activity, String previewUrl, SDKRemoteCallback callback) {
        // previewUrl is required but the callback is optional. The callback is registered the same
        // way as in facebookLike, and a failed registration still lets the invite start without a
        // key.
        if (activity != null && !TextUtils.isEmpty(previewUrl)) {
            String callbackKey = null;
            RemoteService service = getRemoteService();
            if (service != null && callback != null) {
                try {
                    callbackKey = service.registerRemoteCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", Constants.ActionConstants.ACTION_APP_INVITE);
            intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
            if (!TextUtils.isEmpty(callbackKey)) {
                intent.putExtra("action_callback_key", callbackKey);
            }

            Bundle bundle = new Bundle();
            bundle.putString("preview_url", previewUrl);
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 启动facebook Game Request.
     *
     * @param activity   启动的Activity
     * @param typeID     Type ID
     * @param title      请求标题
     * @param message    消息
     * @param ext        扩展信息
     * @param targetFlag 请求目标标记
     * @param callback   请求回调
     */
    @Override
    public void facebookGameRequest(Activity activity, String typeID, String title, String message, String ext, int targetFlag, SDKRemoteCallback callback) {
        // Only typeID is checked. Unlike facebookShareLink, which drops empty optional fields,
        // title, message and ext are stored here even when null. Title and message reuse the
        // share_title and share_desc keys.
        if (activity != null && !TextUtils.isEmpty(typeID)) {
            String callbackKey = null;
            RemoteService service = getRemoteService();
            if (service != null && callback != null) {
                try {
                    callbackKey = service.registerRemoteCallback(callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(activity, ActionHandleActivity.class);
            intent.putExtra("action_id", Constants.ActionConstants.ACTION_GAME_REQUEST);
            intent.putExtra("action_type", LoginType.TYPE_FACEBOOK_LOGIN);
            if (!TextUtils.isEmpty(callbackKey)) {
                intent.putExtra("action_callback_key", callbackKey);
            }

            Bundle bundle = new Bundle();
            bundle.putString("request_type_id", typeID);
            bundle.putString("share_title",title);
            bundle.putString("share_desc",message);
            bundle.putString("request_ext", ext);
            // targetFlag is passed through as an int with no range check.
            bundle.putInt("request_target_flag", targetFlag);
            intent.putExtra("action_bundle", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 拉取Game Request列表.
     *
     * @param typeID   请求Type ID
     * @param page     第几页
     * @param callback 回调实现
     */
    @Override
    public void facebookPullGameRequests(String typeID, int page, SDKRemoteCallback callback) {
        RemoteService service = getRemoteService();
        // The call is skipped without a callback, since results come back only through it. typeID
        // and page are passed on unvalidated. A RemoteException is only printed, so unlike
        // querySkuItemDetails the callback gets no failure reply.
        if (service != null && callback != null) {
            try {
                service.pullGameRequests(typeID, page, callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 拉取第三方用户信息.
     *
     * @param loginType 指定拉取用户信息的类型
     * @param callback  回调
     */
    @Override
    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        // A null loginType or callback, a missing service, or a RemoteException each end the call
        // without invoking the callback.
        if (loginType != null) {
            Bundle bundle = new Bundle();
            // The service method takes a Bundle, so the LoginType is wrapped under the key
            // "LoginType" as a Serializable value.
            bundle.putSerializable("LoginType", loginType);
            RemoteService service = getRemoteService();
            if (service != null && callback != null) {
                try {
                    service.acquireThirdPartyUserInfo(bundle, callback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
