/*
 * Turns the HTTP reply to a purchase report into a single onReceive call; the purchase and request
 * parameters come from setPurchase and setRequest. onSuccess parses the reply and collects the
 * order ids the server lists under "transactions". Every failure path reports bSuccess false with
 * a null order set, and subclasses decide what to do in onReceive.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.base.strategy.pay.google.util.Purchase;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：Google商品信息监听
 */
abstract class PayRequestListener implements HttpsEngine.HttpRequestListener {
    private static final String TAG = "PayRequestListener";

    private Map<String, String> mRequest;
    private Purchase mPurchase;

    /**
     * 功    能：检验服务器返回的数据
     *
     * @param data 服务器返回的JSON数据
     * @return 服务器返回的orderId的集合
     */
    private Set<String> checkRecvData(JSONObject data) {
        // Returns null when there is no data or no purchase, and an empty set when "transactions"
        // is missing or empty. Otherwise it returns every non-empty string entry; entries
        // getString cannot read are logged and skipped. Example: ["A","","B"] gives {A, B}.
        if (null == data || null == mPurchase) {
            return null;
        }

        Set<String> orders = new HashSet<String>();
        if (data.has("transactions")) {
            JSONArray transactions = data.optJSONArray("transactions");
            if (null != transactions && transactions.length() > 0) {
                for (int i = 0; i < transactions.length(); i++) {
                    try {
                        String item = transactions.getString(i);
                        if (!TextUtils.isEmpty(item)) {
                            orders.add(item);
                        }
                    } catch (JSONException e) {
                        LogUtils.w(TAG, "warning:", e);
                    }
                }
            }
        }

        return orders;
    }

    /**
     * 功    能：传入请求参数
     *
     * @param request 参数集合
     */
    public void setRequest(Map<String, String> request) {
        mRequest = request;
    }

    /**
     * 功    能：传入反馈数据
     *
     * @param purchase 反馈的iap对象(用于发送给自己服务器的购买证明)
     */
    public void setPurchase(Purchase purchase) {
        mPurchase = purchase;
    }

    @Override
    public final void onSuccess(int httpErrCode, String data, Bundle extra) {
        LogUtils.d(TAG, "recv data = " + data);
        HttpsEngine.JsonResponse response = HttpsEngine.JsonResponse.parseData(data);
        JSONObject jsonData;
        Set<String> orders;

        // 网络请求成功
        if (null == response) {
            // A reply that cannot be parsed counts as an unknown failure. A reply the server marks
            // as failed passes on the server's own error code.
            onReceive(mPurchase, mRequest, extra, false, ErrorConstants.ERR_UNKNOWN, null);
        } else if (!response.isSuccess()) {
            onReceive(mPurchase, mRequest, extra, false, response.getErrCode(), null);
        } else {  // 后台返回成功
            jsonData = response.getData();
            // When a purchase is set, a successful reply is reported as success even if the server
            // did not list this order id; only a warning is logged, and the caller checks the
            // order set before consuming. Without a purchase the result is an unknown failure.
            if (mPurchase != null) {
                orders = checkRecvData(jsonData);
                if (null == orders || !orders.contains(mPurchase.getTestableOrderId())) {
                    // 后台上报成功, 但未返回对应orderId, log提示一下
                    String warningStr = "Server data check failed, order id = " + mPurchase
                            .getTestableOrderId();
                    if (mPurchase.isTestOrder()) {
                        warningStr += ", it may be a test order...";
                    }
                    LogUtils.re(TAG, warningStr);
                }
                onReceive(mPurchase, mRequest, extra, true, ErrorConstants.ERR_SUCCESS, orders);
            } else {  // 无购买信息, 报告默认错误
                onReceive(mPurchase, mRequest, extra, false, ErrorConstants.ERR_UNKNOWN, null);
            }
        }
    }

    /**
     * The HTTP status and the exception are not passed on; every transport failure becomes an
     * unknown error.
     */
    @Override
    public final void onFail(int httpErrCode, Exception e, Bundle extra) {
        // 请求未成功, 报告默认错误
        onReceive(mPurchase, mRequest, extra, false, ErrorConstants.ERR_UNKNOWN, null);
    }

    /**
     * 功    能：接收函数
     *
     * @param purchase 对应的iap对象
     * @param requestAttrs 相关参数信息
     * @param extra 附加信息
     * @param bSuccess 数据是否有效
     * @param errCode 错误码
     * @param orders 服务器返回的orderId的集合
     */
    protected abstract void onReceive(Purchase purchase, Map<String, String> requestAttrs, Bundle
            extra, boolean bSuccess, int errCode, Set<String> orders);
}
