/*
 * Base class for the SDK entry point. It keeps a weak reference to the Application, and in
 * onCreate it reads a config flag, picks the abroad or the domestic proxy class, loads that class
 * by reflection and gives it a back-reference to itself. Nearly all public feature methods (login,
 * pay, account binding, social sharing) forward straight to that proxy and do nothing when it is
 * absent. onCreate must run first: before that, or when the proxy cannot be loaded, those calls
 * are silently dropped. Subclasses supply the RemoteService.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.galnotra.sdk.base.service.RemoteService;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class AbstractLilithSDK extends LilithSDKInterface {

    private static final String TAG = "AbstractLilithSDK";

    /**
     * Held weakly so the SDK object never keeps the Application alive. getApplication turns an
     * unset or cleared reference into null.
     */
    private WeakReference<Application> mAppRef;

    /**
     * Set only in onProxysCreate. It is null until then, or when loading fails, so every
     * forwarding method checks it before use.
     */
    private LilithSDKProxy mLilithSDKProxy;

    //prepare for foreign SDK
    private boolean bForeign = false;

    /**
     * Reports false until onProxysCreate has read the configuration, which happens only when
     * onCreate gets a usable context.
     */
    public boolean isForeign() {
      return bForeign;
    }

    /**
     * 生命周期，建议在Application.onCreate调用
     */
    protected void onCreate(Application app) {
        // A null app returns at once, leaving any earlier reference and proxy as they were.
        if (app != null) {
            mAppRef = new WeakReference<>(app);
        } else {
            return;
        }

        // The context is read back through the weak reference, so proxy creation is skipped if it
        // is already gone. Calling onCreate again builds a fresh proxy that replaces the previous
        // one.
        Context ctx = getContext();
        if (ctx != null) {
            onProxysCreate(ctx);
        }
    }

    /**
     * 生命周期，建议在Application.onTerminate调用
     */
    protected void onDestroy() {
        onProxysDestroy();
    }

    /**
     * 获取Application，为避免内存泄漏，本方法可能返回null
     * @return 可能为null
     */
    public Application getApplication() {
        return mAppRef == null ? null : mAppRef.get();
    }

    /**
     * 获取上下文，为避免内存泄漏，本方法可能返回null
     * @return 可能为null
     */
    protected Context getContext() {
        Context ctx = null;
        Application app = getApplication();
        if (app != null) {
            ctx = app.getApplicationContext();
        }
        return ctx;
    }

    /**
     * SDK custom proxy (domestic/foreign)
     */
    private void onProxysCreate(Context ctx) {
        if (ctx == null) {
            return;
        }

        // The flag decides which proxy class is loaded below and is what isForeign reports later.
        // false is passed as the default.
        bForeign = AppUtils.getConfigValue(ctx,"lilith_sdk_is_foreign", false);

        try {
            String clsName = bForeign ? "com.galnotra.sdk.abroad.LilithSDKAbroadProxy"
                    : "com.galnotra.sdk.domestic.LilithSDKDomesticProxy";
            //create from reflect
            Class superClass = LilithSDKInterface.class;
            // Class.forName throws ClassNotFoundException when the chosen class is not packaged in
            // the app. The catch below logs it and the proxy stays null.
            Class clazz = Class.forName(clsName);
            // Only a subtype of LilithSDKInterface is instantiated, otherwise the proxy stays
            // null. newInstance needs an accessible no-argument constructor. Any exception from
            // it, from the cast or from setCaller goes to the catch below.
            if (superClass.isAssignableFrom(clazz)) {
                mLilithSDKProxy = (LilithSDKProxy) clazz.newInstance();
                // Hands the new proxy a back-reference to this SDK object.
                mLilithSDKProxy.setCaller(this);
            }
        } catch (Exception e) {
            //proxy could not be created, keep running without it
            LogUtils.w(TAG, "warning:", e);
        }
    }

    private void onProxysDestroy() {

    }

    /**
     * set current language
     */
    public void setLocale(Locale loc) {
        // Each missing piece (locale, context, resources, configuration) ends the method quietly
        // without changing anything.
        if (loc == null) {
            return;
        }
        Context ctx = getContext();
        if (ctx == null) {
            return;
        }
        Resources res = ctx.getResources();
        if (res == null) {
            return;
        }
        Configuration conf = res.getConfiguration();
        if (conf == null) {
            return;
        }

        // Changes the application resources' Configuration object in place. updateConfiguration
        // then applies it with the current display metrics, so later resource lookups through this
        // context use the new locale.
        conf.locale = loc;
        DisplayMetrics metrics = res.getDisplayMetrics();
        res.updateConfiguration(conf, metrics);

    }

    /**
     * Like every forwarding method in this class, this is a no-op when no proxy exists, for
     * example before onCreate or after the proxy class failed to load.
     */
    public void startLogin(Activity activity) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startLogin(activity);
        }
    }

    public void startLogin(Activity activity, LoginType loginType) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startLogin(activity, loginType);
        }
    }

    public void startProtocolView(Activity activity) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startProtocolView(activity);
        }
    }

    public void setDefaultLoginBackground(@DrawableRes int drawableRes) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.setDefaultLoginBackground(drawableRes);
        }
    }

    /**
     * When the proxy is absent the callback is never invoked, so a caller waiting on it gets no
     * result, not even an error. The same holds for every callback-taking method below.
     */
    public void querySkuItemDetails(String[] productIds, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.querySkuItemDetails(productIds, callback);
        }
    }

    /**
     * Identifies the purchase by item ID. The overload below describes it by price, name and
     * description instead.
     */
    public void startPay(Activity activity, String itemID, String extraInfo) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startPay(activity, itemID, extraInfo);
        }
    }

    public void startPay(Activity activity, int price, String itemName, String itemDesc, String extraInfo) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startPay(activity, price, itemName, itemDesc, extraInfo);
        }
    }

    public void startSwitchAccount(Activity activity) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startSwitchAccount(activity);
        }
    }

    public void startSwitchAccount(Activity activity, LoginType loginType) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.startSwitchAccount(activity, loginType);
        }
    }

    public void quit(Activity activity) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.quit(activity);
        }
    }

    public void bindLogin(Activity activity, LoginType bindFor) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.bindLogin(activity, bindFor);
        }
    }

    public void sendAssociatePhoneNumberVerifyCode(String phoneNumber, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.sendAssociatePhoneNumberVerifyCode(phoneNumber, callback);
        }
    }

    public void associatePhoneNumber(String phoneNumber, String verifyCode, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.associatePhoneNumber(phoneNumber, verifyCode, callback);
        }
    }

    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.associateEmail(email, verifyCode, callback);
        }
    }

    public void sendAssociateEmailVerifyCode(String email, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.sendAssociateEmailVerifyCode(email, callback);
        }
    }

    public void dissociatePhone(String phoneNumber, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.dissociatePhone(phoneNumber, callback);
        }
    }

    public void dissociateEmail(String email, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.dissociateEmail(email, callback);
        }
    }
    public void facebookLike(Activity activity, String url) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookLike(activity, url);
        }
    }

    public void facebookLike(Activity activity, String url, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookLike(activity, url, callback);
        }
    }

    public void facebookLikeWithBrowser(Activity activity, String url) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookLikeWithBrowser(activity, url);
        }
    }

    public void facebookSharePhoto(Activity activity) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookSharePhoto(activity);
        }
    }

    public void facebookSharePhoto(Activity activity, String filePath) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookSharePhoto(activity, filePath);
        }
    }

    public void facebookShareLink(Activity activity, @NonNull String url, @Nullable String previewImgUrl, @Nullable String contentTitle, @Nullable String contentDesc) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookShareLink(activity, url, previewImgUrl, contentTitle, contentDesc);
        }
    }

    public void facebookAppInvite(Activity activity, String url, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookAppInvite(activity, url, callback);
        }
    }

    public void facebookGameRequest(Activity activity, String typeID, String title, String message, String ext, int targetFlag, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookGameRequest(activity, typeID, title, message, ext, targetFlag, callback);
        }
    }

    public void facebookPullGameRequests(String typeID, int pageIndex, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.facebookPullGameRequests(typeID, pageIndex, callback);
        }
    }

    public void wechatSharePhoto(Activity activity, int type) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.wechatSharePhoto(activity, type);
        }
    }

    public void wechatSharePhoto(Activity activity, int type, String filePath) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.wechatSharePhoto(activity, type, filePath);
        }
    }

    public void wechatShareText(Activity activity, String title, String desc, String text, int scene) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.wechatShareText(activity, title, desc, text, scene);
        }
    }

    public void wechatShareVideo(Activity activity, String title, String desc, String url, int scene) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.wechatShareVideo(activity, title, desc, url, scene);
        }
    }

    public void wechatShareUrl(Activity activity, String title, String desc, String url, int scene) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.wechatShareUrl(activity, title, desc, url, scene);
        }
    }

    public void acquireThirdPartyUserInfo(LoginType type, SDKRemoteCallback callback) {
        if (mLilithSDKProxy != null) {
            mLilithSDKProxy.acquireThirdPartyUserInfo(type, callback);
        }
    }

    /**
     * Each concrete SDK provides its RemoteService. Nothing in this class calls it.
     */
    public abstract RemoteService getRemoteService();


    /**
     * Contract for helper proxies that keep a back-reference to the SDK. CustomerServiceProxy
     * implements it by storing the caller given to setCaller.
     */
    public interface Proxy {

        public void setCaller(AbstractLilithSDK caller);

    }
}
