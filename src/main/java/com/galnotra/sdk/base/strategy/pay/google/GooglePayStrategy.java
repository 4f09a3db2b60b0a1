/*
 * Runs a Google in-app purchase for the SDK's payment flow and reports the outcome through
 * notifyPayFinish. doPay stores the order data in mPayLocalInfo and posts launchPurchaseFlow, with
 * request code 1000 and mOnIabPurchaseFinishedListener, to the SDK's sub-thread handler. The
 * lifecycle observer hands activity results with that request code to the manager. A successful
 * purchase is reported to the game server by notifyAndConsume and is consumed only when the
 * server's reply lists its order id; otherwise it is kept as an unhandled transaction. An "already
 * owned" failure first consumes the old purchase and then launches the flow again.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.base.strategy.pay.google.util.IabHelper;
import com.galnotra.sdk.base.strategy.pay.google.util.IabResult;
import com.galnotra.sdk.base.strategy.pay.google.util.Inventory;
import com.galnotra.sdk.base.strategy.pay.google.util.Purchase;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.CommonToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 功        能：Google支付
 */
public class GooglePayStrategy extends BasePayStrategy {
    private static final String TAG = "GooglePayStrategy";

    /**
     * Order data shared by the whole flow: doPay fills it and every result path passes it to
     * notifyPayFinish. It holds at least "pay_item_id", the product id, and "context", which doPay
     * passes as the last argument of launchPurchaseFlow.
     */
    private final Map<String, String> mPayLocalInfo = new HashMap<>();
    private GooglePayManager mGooglePayManager = null;

    /**
     * IAP购买完成的监听器
     */
    private final IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, final Purchase info) {
            // A null result is reported as an unknown failure. A successful result is reported to
            // the server before anything else happens; a failed one is mapped by its response
            // code.
            if (null != result) {
                LogUtils.d(TAG, "onIabPurchaseFinished, response = " + result.getResponse() +
                        ", message = " + result.getMessage());

                // success, 直接告知服务端购买成功
                if (result.isSuccess()) {
                    // Reports payment success as soon as the server accepts the purchase report,
                    // before any consume; notifyAndConsume runs it on the sub-thread handler.
                    final Runnable executeAfterSuccess = new Runnable() {
                        @Override
                        public void run() {
                            notifyPayFinish(true, ErrorConstants.ERR_SUCCESS, mPayLocalInfo);
                        }
                    };

                    // Runs when the server request fails. If sendPurchaseRequest refuses the
                    // report outright, notifyAndConsume returns false and the else branch below
                    // reports the failure instead.
                    final Runnable executeAfterFail = new Runnable() {
                        @Override
                        public void run() {
                            notifyPayFinish(false, ErrorConstants.ERR_UNKNOWN, mPayLocalInfo);
                        }
                    };

                    // 购买信息回传给服务器, 并Consume
                    if (notifyAndConsume(info, null, executeAfterSuccess,
                            executeAfterFail)) {

                        LogUtils.d(TAG, "onIabPurchaseFinished, Purchase = "
                                + info.toString() + "sign = " +
                                info.getSignature());
                    } else {
                        notifyPayFinish(false, ErrorConstants.ERR_UNKNOWN, mPayLocalInfo);
                    }
                } else {
                    // fail
                    switch (result.getResponse()) {
                        // The helper's own cancel code and billing's user-cancel code both map to
                        // the cancel error, for which notifyPayFinish shows no toast.
                        case IabHelper.IABHELPER_USER_CANCELLED:
                        case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                            notifyPayFinish(false, ErrorConstants.ERR_PAY_THIRD_PARTY_USER_CANCELED, mPayLocalInfo);
                            break;
                        // Response 4 is logged and mapped to the item-unavailable error.
                        case 4:
                            if (null != mType) {
                                LogUtils.re(((PayType) mType).name(), "Pay failed, errCode = " + result
                                        .getResponse());
                            }

                            notifyPayFinish(false, ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_UNAVAILABLE, mPayLocalInfo);
                            break;
                        // Response 7 is handled as "item already owned", the same code
                        // notifyAndConsume builds with that message. The owned purchase is
                        // reported and consumed, and a successful consume starts this purchase
                        // again.
                        case 7:
                            // 商品已拥有, 检查consume
                            final IabHelper.OnConsumeFinishedListener listener = new
                                    IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult
                                                result) {

                                            // After a successful consume, the manager broadcasts
                                            // the resumed purchase and doPay() relaunches the flow
                                            // with the same mPayLocalInfo. Any other result ends
                                            // the payment, as item-owned if the response is again
                                            // 7 and as unknown otherwise.
                                            if (null != result && result.isSuccess()) {
                                                if (mGooglePayManager != null) {
                                                    mGooglePayManager.sendResumePurchaseSucceedBroadcast(purchase);
                                                }
                                                doPay();
                                            } else {
                                                int errCode = ErrorConstants.ERR_UNKNOWN;
                                                if (null != result && result.getResponse() == 7) {
                                                    errCode = ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_OWNED;
                                                }

                                                notifyPayFinish(false, errCode, mPayLocalInfo);
                                            }
                                        }
                                    };

                            // Used both when the server report fails and when consumePurchased
                            // cannot start (empty product id, no inventory or a refused request).
                            // Either way the payment ends with the item-owned error.
                            Runnable executeAfterFail = new Runnable() {
                                @Override
                                public void run() {
                                    if (null != mType) {
                                        LogUtils.re(((PayType) mType).name(), "Pay failed, errCode = 7");
                                    }

                                    notifyPayFinish(false, ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_OWNED, mPayLocalInfo);
                                }
                            };

                            // executeAfterSuccess is null here because the consume listener alone
                            // decides what happens after the server accepts the report.
                            if (!consumePurchased(mPayLocalInfo.get("pay_item_id"), listener, null,
                                    executeAfterFail)) {

                                executeAfterFail.run();
                            }
                            break;

                        // Any other response code is logged and reported as an unknown error.
                        default:
                            if (null != mType) {
                                LogUtils.re(((PayType) mType).name(), "Pay failed, errCode = " + result
                                        .getResponse());
                            }
                            notifyPayFinish(false, ErrorConstants.ERR_UNKNOWN, mPayLocalInfo);
                            break;
                    }
                }
            } else {
                notifyPayFinish(false, ErrorConstants.ERR_UNKNOWN, mPayLocalInfo);
            }
        }

    };

    /**
     * Registered in the constructor; it removes itself from SDKRuntime when the hosting activity
     * is destroyed.
     */
    private ActivityLifeCycleObserver mActivityLifeCycleObserver;

    /**
     * 功能：构造函数
     */
    protected GooglePayStrategy(Activity activity, PayType type, BasePayStrategy.PayListener payListener) {
        super(activity, type, payListener);

        // The GOOGLE_PAY_MANAGER component is cast to GooglePayManager. Every use below is
        // null-checked, because the manager may be absent.
        mGooglePayManager = (GooglePayManager) SDKRuntime.getInstance().getManager(ManagerCenter.GOOGLE_PAY_MANAGER);

        // 添加Activity回调
        mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
            // Keyed by the activity's class name. Only request code 1000, the code doPay passes to
            // launchPurchaseFlow together with the purchase listener, is handed to the manager.
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                // 1000: 支付请求码
                if (requestCode == 1000 &&
                        mGooglePayManager != null) {

                    mGooglePayManager.handleActivityResult(requestCode, resultCode, data);
                }
            }

            @Override
            protected void onDestroy() {
                SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
            }
        };
        SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, BaseObserver.TYPE_CURRENT_THREAD_SYNC);
    }

    @Override
    protected View getPayButton() {
        return null;
    }

    /**
     * 功能：执行支付操作
     *
     * @param payInfo 支付信息
     * @param localInfo 包含商品id的信息
     */
    @Override
    protected void doPay(Map<String, String> payInfo, Map<String, String> localInfo) {
        // A null payInfo keeps the previous order data; otherwise the map is replaced. The
        // pay_item_id from localInfo is then written on top and overrides any value in payInfo.
        // For example, payInfo {context:"c", pay_item_id:"x"} with localInfo {pay_item_id:"y"}
        // gives {context:"c", pay_item_id:"y"}.
        if (null != payInfo) {
            mPayLocalInfo.clear();
            mPayLocalInfo.putAll(payInfo);
        }

        if (null != localInfo && localInfo.containsKey("pay_item_id")) {
            mPayLocalInfo.put("pay_item_id", localInfo.get("pay_item_id"));
        }

        doPay();
    }

    /**
     * 功    能：执行支付操作
     */
    private void doPay() {
        // Runs on the SDK sub-thread handler, so doPay returns at once. The outcome arrives later
        // through the purchase listener or notifyPayFinish.
        SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mGooglePayManager) {
                    if (!mGooglePayManager.launchPurchaseFlow(getActivity(), mPayLocalInfo.get
                            ("pay_item_id"), 1000,
                            mOnIabPurchaseFinishedListener, mPayLocalInfo.get("context"))) {

                        // When launchPurchaseFlow returns false, the failure is reported as
                        // billing not installed or not supported, and the manager's initHelper is
                        // then called.
                        notifyPayFinish(false, ErrorConstants.ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED, mPayLocalInfo);
                        mGooglePayManager.initHelper();
                    }
                } else {
                    notifyPayFinish(false, ErrorConstants.ERR_UNKNOWN, mPayLocalInfo);
                }
            }
        });
    }

    /**
     * 功    能：释放指定的消耗型IAP(其中一步，耗时)
     *
     * @param pay_item_id google商品id
     * @param onConsumeFinishedListener 任务成功后的回调，可以为null
     * @param executeAfterSuccess 消耗成功后执行的任务，可以为null
     * @param executeAfterFail 消耗失败后执行的任务，可以为null
     */
    private boolean consumePurchased(String pay_item_id, IabHelper.OnConsumeFinishedListener
            onConsumeFinishedListener, Runnable executeAfterSuccess, Runnable executeAfterFail) {

        // Returns true only when a product id, the manager and an inventory are present and
        // sendPurchaseRequest accepts the report. queryInventory is called synchronously here, and
        // the consume itself happens later in notifyAndConsume's listener.
        boolean bRet = false;
        Inventory inventory;
        if (!TextUtils.isEmpty(pay_item_id) && mGooglePayManager != null) {
            inventory = mGooglePayManager.queryInventory(false, null);
            if (null != inventory) {
                Purchase purchase = inventory.getPurchase(pay_item_id);
                bRet = notifyAndConsume(purchase, onConsumeFinishedListener,
                        executeAfterSuccess, executeAfterFail);
            }
        }

        return bRet;
    }

    /**
     * 功    能：发送购买信息到自己的服务器，并consume
     *
     * @param purchase iap对象
     * @param onConsumeFinishedListener consume成功后的回调，可以为null
     * @param executeAfterSuccess 发送成功后(尚未consume)执行的任务
     * @param executeAfterFail 发送失败的任务
     */
    private boolean notifyAndConsume(Purchase purchase, final IabHelper.OnConsumeFinishedListener
            onConsumeFinishedListener, final Runnable executeAfterSuccess, final
                                     Runnable executeAfterFail) {
        // The return value only says whether the server request was sent; its outcome arrives
        // through the PayRequestListener below.
        boolean bRet;
        PayRequestListener listener = new PayRequestListener() {
            @Override
            protected void onReceive(final Purchase purchase, Map<String, String> requestAttrs,
                                     Bundle extra, final boolean bSuccess, int errCode, final
                                     Set<String> orders) {

                // The reply is re-posted to the sub-thread handler, so the success and failure
                // tasks and the consume all run there.
                SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new
                                                                                               Runnable() {
                    @Override
                    public void run() {
                        // executeAfterSuccess runs first, whether or not the server's order set
                        // matches. The purchase is consumed only when that set contains its
                        // testable order id, and test orders also show a short toast on the main
                        // thread. After consumeAsync is started, the order is removed from the
                        // unhandled transactions.
                        if (bSuccess) {
                            if (null != executeAfterSuccess) {
                                executeAfterSuccess.run();
                            }

                            if (null != mGooglePayManager && null != orders &&
                                    null != purchase && orders.contains(purchase
                                            .getTestableOrderId())) {

                                if (purchase.isTestOrder()) {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SDKRuntime.getInstance()
                                                    .getApplicationContext(), "Test order!",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }

                                // 购买信息正确发往我们服务器并返回Order ID则Consume，包括测试账号购买的
                                mGooglePayManager
                                        .consumeAsync(purchase, onConsumeFinishedListener);

                                // 上报成功, 则不需异步补发
                                mGooglePayManager.removeUnHandledTransaction(purchase
                                        .getTestableOrderId());
                            } else {
                                // purchase有效，但服务器验证失败，此时认为该玩家本身已经拥有
                                if (null != onConsumeFinishedListener) {
                                    // The server accepted the report but did not confirm this
                                    // order. The consume listener receives a synthetic response 7,
                                    // so the already-owned path ends with the item-owned error,
                                    // and the purchase is stored as an unhandled transaction for
                                    // later sending.
                                    onConsumeFinishedListener.onConsumeFinished(purchase,
                                            new IabResult(7, "item already owned"));
                                }

                                if (null != mGooglePayManager) {
                                    // 记录未处理交易, 异步处理
                                    mGooglePayManager.addUnHandledTransaction(purchase);
                                    mGooglePayManager.onNewUnHandledTransaction();
                                }
                            }
                        } else {
                            // A failed server report runs only executeAfterFail; the purchase is
                            // not consumed.
                            if (null != executeAfterFail) {
                                executeAfterFail.run();
                            }
                        }
                    }
                });
            }
        };

        // 发送购买记录
        if (null != mGooglePayManager) {
            // getPayInfo() from BasePayStrategy is sent along with the purchase, and the listener
            // receives the reply.
            bRet = mGooglePayManager.sendPurchaseRequest(purchase, getPayInfo(), listener);
        } else {
            if (null != executeAfterFail) {
                executeAfterFail.run();
            }
            bRet = false;
        }

        return bRet;
    }

    @Override
    protected void notifyPayFinish(final boolean bSuccess, final int errCode, final Map<String,
            String> info) {
        // Toasts are posted to the main looper, while super.notifyPayFinish runs at once on the
        // calling thread, so the pay listener can see the result before any toast appears. Success
        // shows nothing here, and neither does a cancel. Not-supported and item-owned failures get
        // their own messages; every other failure code goes to WidgetUtils.handleCommonError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            // With no activity left, no message is shown, but the result is still passed on below.
            if (null != activity && !bSuccess) {
                switch (errCode) {
                    case ErrorConstants.ERR_PAY_THIRD_PARTY_NOT_INSTALLED_OR_SUPPORTED:
                        CommonToast.makeCommonText(activity, R.string
                                        .lilith_sdk_err_google_pay_not_valid,
                                Toast.LENGTH_SHORT).showAtCenter();
                        break;
                    case ErrorConstants.ERR_PAY_THIRD_PARTY_ITEM_OWNED:
                        CommonToast.makeCommonText(activity, R.string
                                        .lilith_sdk_err_google_item_owned,
                                Toast.LENGTH_SHORT).showAtCenter();
                        break;
                    case ErrorConstants.ERR_PAY_THIRD_PARTY_USER_CANCELED:
                        // 不提示
                        break;
                    default:
                        WidgetUtils.handleCommonError(activity, errCode);
                        break;
                }
            }
        }
    });
        super.notifyPayFinish(bSuccess,errCode,info);
    }
}
