package com.galnotra.sdk.base.strategy.pay.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as Google Play reports it: its JSON and signature. */
public class Purchase {

    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // Malformed JSON throws JSONException. optString gives "" for a missing field, so only the
        // signature can be null.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        // The key "token" is read first, then "purchaseToken", else "".
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    /** A test purchase (a licence tester's) has no order id. */
    public boolean isTestOrder() {
        // mOrderId is never null, because optString gives "" for a missing orderId.
        return mOrderId.isEmpty();
    }

    /** The order id, or for a test purchase its token, which the server lists instead. */
    public String getTestableOrderId() {
        return isTestOrder() ? mToken : mOrderId;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + mOriginalJson;
    }
}
