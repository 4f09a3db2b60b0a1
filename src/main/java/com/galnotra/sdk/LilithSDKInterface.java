package com.galnotra.sdk;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.exception.LilithSDKException;

/**
 * SDK对外接口，具体实现由子类提供，未实现的方法调用时抛出异常。
 */
public abstract class LilithSDKInterface {

    /**
     * 启动SDK登陆。
     * @param activity 用来启动登陆Activity的Activity。
     */
    public void startLogin(Activity activity) {
        // Every method in this class throws by default, so a subclass must override each call it
        // supports; anything left alone fails at runtime instead of doing nothing.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动SDK登陆。
     * @param activity 用来启动登陆Activity的Activity。
     * @param  loginType 登陆类型。{@link com.galnotra.sdk.common.constant.LoginType}
     */
    public void startLogin(Activity activity, LoginType loginType) {
        // Overloads are independent: overriding the one-argument startLogin does not make this
        // variant work, and it still throws.
        throw new LilithSDKException("Invalid method invocation...");
    }


    /**
     * The value should be a drawable resource id, as the annotation requires; passing any other
     * int is a contract violation even in a subclass.
     */
    public void setDefaultLoginBackground(@DrawableRes int background) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 进行支付
     * @param activity 开启此支付的Activity
     * @param payItemID 购买的商品ID
     * @param payContext 支付的透传参数
     */
    public void startPay(Activity activity, String payItemID, String payContext) {
        // This overload takes a product ID. The other startPay takes an amount, name and
        // description; each must be overridden separately.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 启动用户协议界面
     * @param activity 调用此函数的Activity
     */
    public void startProtocolView(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 查询商品明细，通过回调返回详细信息。
     * @param items 要查询的商品ID数组
     * @param callback 回调接口
     */
    public void querySkuItemDetails(String[] items, SDKRemoteCallback callback) {
        // Results arrive through the callback rather than a return value, so a subclass may answer
        // asynchronously.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 进行支付
     *
     * @param activity 开启此支付的Activity
     * @param payValue 支付金额
     * @param payName 支付的商品名称
     * @param payDesc 支付的商品描述
     * @param payContext 支付的透传参数
     */
    public void startPay(Activity activity, int payValue, String payName, String payDesc, String payContext) {
        // payValue is a plain int with no unit stated here; implementations define how it is read.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 打开切换账号界面
     * @param activity 调用此函数的Activity
     */
    public void startSwitchAccount(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 打开切换账号界面
     * @param activity 调用此函数的Activity
     * @param loginType 登录方式
     */
    public void startSwitchAccount(Activity activity, LoginType loginType) {
        // Like startLogin, this loginType overload throws unless overridden on its own.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * SDK 退出
     * @param activity 调用此函数的Activity
     */
    public void quit(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 客户端绑定
     * @param activity 调用此函数的Activity
     * @param loginType 用于绑定的登陆方式
     */
    public void bindLogin(Activity activity, LoginType loginType) {
        // This comment and the next few are block comments, not Javadoc, so their parameter notes
        // do not show in generated docs.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 发送关联手机号码的验证码
     * @param phoneNum 手机号码
     * @param callback 回调接口
     */
    public void sendAssociatePhoneNumberVerifyCode(String phoneNum, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 发送关联邮箱的验证码
     * @param emailAddr 邮箱地址
     * @param callback 回调接口
     */
    public void sendAssociateEmailVerifyCode(String emailAddr, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 关联手机
     * @param phoneNum 手机号码
     * @param verifyCode 验证码
     * @param callback 回调接口
     */
    public void associatePhoneNumber(String phoneNum, String verifyCode, SDKRemoteCallback callback) {
        // The verify code is expected to come from an earlier sendAssociatePhoneNumberVerifyCode
        // call for the same number.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 关联邮箱
     * @param email 邮箱地址
     * @param verifyCode 验证码
     * @param callback 回调接口
     */
    public void associateEmail(String email, String verifyCode, SDKRemoteCallback callback) {
        // The verify code is expected to come from an earlier sendAssociateEmailVerifyCode call
        // for the same address.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 解除手机号绑定
     * @param phoneNum 手机号码
     * @param callback 回调接口
     */
    public void dissociatePhone(String phoneNum , SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * 解除邮件绑定
     *
     * @param email 邮箱地址
     * @param callback 回调接口
     */
    public void dissociateEmail(String email , SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * The Facebook methods below have no doc comments; their parameter meaning depends on the
     * overriding subclass.
     */
    public void facebookLike(Activity activity, String url) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Same as facebookLike above, but reports its outcome through the callback.
     */
    public void facebookLike(Activity activity, String url, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookLikeWithBrowser(Activity activity, String url) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookSharePhoto(Activity activity, String filePath) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * Only linkUrl is marked non-null; the preview, title and description may be null.
     */
    public void facebookShareLink(Activity activity, @NonNull String linkUrl,
                                  @Nullable String previewUrl, @Nullable String title,
                                  @Nullable String desc) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookAppInvite(Activity activity, String previewUrl, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    public void facebookGameRequest(Activity activity, String typeID, String title,
                                    String message, String ext, int targetFlag,
                                    SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * pageIndex selects which page of pending requests to fetch; its starting value is set by the
     * implementation.
     */
    public void facebookPullGameRequests(String typeID, int pageIndex, SDKRemoteCallback callback) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * SDK调用WeChat分享图片。
     * @param activity 调用此函数的Activity
     * @param type 分享目标
     */
    public void wechatSharePhoto(Activity activity , int type) {
        // type selects the share target; valid values depend on the implementation.
        throw new LilithSDKException("Invalid method invocation...");
    }

    /**
     * SDK调用WeChat分享图片。
     * @param activity 调用此函数的Activity
     * @param type 分享目标
     * @param filePath 图片路径
     */
    public void wechatSharePhoto(Activity activity , int type , String filePath) {
        // The extra space after throw has no effect; this still throws like every other default.
        throw  new LilithSDKException("Invalid method invocation...");
    }

    /**
     * SDK调用WeChat分享文本。
     * @param activity 调用此函数的Activity
     * @param title 文本标题
     * @param desc 文本描述
     * @param content 文本内容
     * @param type 分享目标
     */
    public void wechatShareText(Activity activity, String title, String desc,
                                String content, int type) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * SDK调用WeChat分享视频
     * @param activity 调用此函数的Activity
     * @param title 文本标题
     * @param desc 文本描述
     * @param videoUrl 视频URL
     * @param type 分享目标
     */
    public void wechatShareVideo(Activity activity, String title, String desc,
                                 String videoUrl, int type) {
        throw new LilithSDKException("Invalid method invocation...");
    }

    /*
     * 分享网页类型
     * @param activity 调用此函数的Activity
     * @param title 文本标题
     * @param desc 文本描述
     * @param url 网页URL
     * @param type 分享目标
     */
    public void wechatShareUrl(Activity activity, String title, String desc,
                               String url, int type) {
        throw new LilithSDKException("Invalid method invocation...");
    }


    /*
    * 获取第三方登录的用户基本信息
    * @param loginType 登录方式
    * @param callback 回调接口
    */
    public void acquireThirdPartyUserInfo(LoginType loginType, SDKRemoteCallback callback) {
        // loginType selects which third-party account the profile is fetched for.
        throw new LilithSDKException("Invalid method invocation...");
    }

}
