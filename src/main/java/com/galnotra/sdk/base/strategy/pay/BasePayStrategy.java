/*
 * Base class for one payment channel: static factories build a subclass by reflection, and only
 * when the runtime config switches that channel on. Instances then run the payment. A caller may
 * set init info, then calls pay(), which builds the shared pay info map, stores it and hands both
 * maps to the subclass's doPay. The subclass reports the outcome through notifyPayFinish, which
 * passes success or failure to the listener on the main thread. createPayButton exposes the view
 * the subclass supplies.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.exception.LilithSDKException;
import com.galnotra.sdk.common.util.LogUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType> {
    private static final String TAG = "BasePayStrategy";
    protected Map<String, String> mInitInfo;
    protected Map<String, String> mPayInfo;

    /**
     * Returns null in each failure case: the name is empty, the class can't be loaded, it isn't a
     * BasePayStrategy subclass (the exception thrown for that is caught and logged here), or the
     * Class overload returns null.
     */
    public static BasePayStrategy createStrategy(
            Activity activity, PayType type, String className, PayListener listener) {
        BasePayStrategy result = null;
        Class clazz;
        try {
            if (!TextUtils.isEmpty(className)) {
                clazz = Class.forName(className);
                if (clazz != null && BasePayStrategy.class.isAssignableFrom(clazz)) {
                    result = createStrategy(activity, type, clazz, listener);
                } else {
                    throw new LilithSDKException(className + " is not a subclass of BasePayStrategy..");
                }
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        }
        return result;
    }

    /**
     * Needs a declared constructor taking (Activity, PayType, PayListener); setAccessible lets a
     * subclass's protected constructor be called. Gives null when the class is null, the channel
     * is off per isPayValid, or any reflection step throws.
     */
    public static BasePayStrategy createStrategy(
            Activity activity, PayType type, Class<? extends BasePayStrategy> clazz, PayListener listener) {
        BasePayStrategy result;
        if (clazz == null || !isPayValid(type)) {
            result = null;
        } else {
            try {
                Constructor<? extends BasePayStrategy> constructor =
                    clazz.getDeclaredConstructor(Activity.class, PayType.class, PayListener.class);
                constructor.setAccessible(true);
                result = constructor.newInstance(activity, type, listener);
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
                result = null;
            }
        }
        return result;
    }

    /**
     * Reads the switches from the runtime config bundle, where a missing switch counts as off, and
     * any type not listed in the switch gives false. WeChat also needs the app id key to be
     * present. Payssion has no switch: it is on only when the device language isn't Chinese and an
     * API key is configured, so a null locale leaves it off.
     */
    public static boolean isPayValid(PayType payType) {
        boolean result = false;
        Bundle essentialInfo = SDKRuntime.getInstance().getReadableConfigInfo();
        switch (payType) {
            case TYPE_ALI:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_ali", false);
                break;
            case TYPE_WECHAT:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_wechat", false)
                    && essentialInfo.containsKey("lilith_sdk_wechat_app_id");
                break;
            case TYPE_UNION:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_union", false);
                break;
            case TYPE_GOOGLE:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_google", false);
                break;
            case TYPE_PLAY_PHONE:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_play_phone", false);
                break;
            case TYPE_MY_CARD:
                result = essentialInfo.getBoolean("lilith_sdk_switcher_pay_my_card", false);
                break;
            case TYPE_PAYSSION:
                Locale locale = SDKRuntime.getInstance().getApplicationContext()
                    .getResources().getConfiguration().locale;
                // 当语言为中文的时候，不启用第三方支付；
                if (locale != null && !"zh".equalsIgnoreCase(locale.getLanguage())) {
                    result = essentialInfo.containsKey("lilith_sdk_payssion_api_key");
                }
                break;
        }
        return result;
    }

    protected BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    public final View createPayButton() {
        return getPayButton();
    }

    /**
     * 设置初始化参数，部分直接参数不够需要额外加载的参数
     */
    public BasePayStrategy setInitInfo(Map<String, String> info) {
        this.mInitInfo = info;
        return this;
    }

    public Map<String, String> getInitInfo() {
        return mInitInfo;
    }

    public interface PayListener {
        void onSuccess(int code, Map<String, String> payInfo, BasePayStrategy strategy);
        void onFail(int code, Map<String, String> payInfo, BasePayStrategy strategy);
    }

    public Map<String, String> getPayInfo() {
        return mPayInfo;
    }

    public final void pay() {
        Map<String, String> payInfo = new HashMap<String, String>();
        // A missing type is sent as "-1"; otherwise the type's numeric code is stored as a string.
        payInfo.put("pay_type", "" + (mType == null ? -1 : mType.getPayType()));
        if (mInitInfo != null && mInitInfo.containsKey("context")) {
            // Only the context entry of the init info is carried into the pay info; the full init
            // map reaches doPay separately.
            payInfo.put("context", mInitInfo.get("context"));
        }
        // Stored before doPay so getPayInfo returns this same map while the payment runs and after
        // it ends.
        mPayInfo = payInfo;
        doPay(payInfo, mInitInfo);
    }

    protected abstract View getPayButton(); // 开放定制按钮的图片,用以生成支付按钮
    protected abstract void doPay(Map<String, String> payInfo, Map<String, String> initInfo);

    /**
     * Can be called from any thread: the listener always runs on the main thread through a new
     * main-looper Handler, and with no listener nothing is posted. errCode and payInfo are passed
     * through unchanged.
     */
    protected void notifyPayFinish(boolean bSuccess, final int errCode, final Map<String, String> payInfo) {
        Handler mainThreadHandler = new Handler(Looper.getMainLooper());
        if (bSuccess) {
            if (mListener != null) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(errCode, payInfo, BasePayStrategy.this);
                    }
                });
            }
        } else {
            if (mListener != null) {
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onFail(errCode, payInfo, BasePayStrategy.this);
                    }
                });
            }
        }
    }
}
