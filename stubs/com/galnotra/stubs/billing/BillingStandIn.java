/*
 * STAND-IN for Google Play's billing (the Play Store's in-app billing service, which can't be had
 * here). It answers unpaid: a purchase flow ends cancelled and nothing is owned, unless a test's
 * own call approves purchases. It holds the SKU catalogue that the host sets. The host binds it as
 * Google Play's billing service (BIND_INTENT) and shows its purchase screen, BillingActivity.
 */
package com.galnotra.stubs.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the in-app billing calls from two maps: the SKU catalogue and owned purchases keyed by
 * purchase token. getBuyIntent hands out a PendingIntent to BillingActivity, whose purchase call
 * adds to owned; getPurchases reads that map and consumePurchase removes from it.
 */
public class BillingStandIn extends IInAppBillingService.Stub {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String BIND_PACKAGE = "com.android.vending";

    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ITEM_UNAVAILABLE = 4;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    static volatile BillingStandIn sInstance;

    private final Context context;
    /** sku to its details JSON */
    private final Map<String, JSONObject> catalogue = new ConcurrentHashMap<>();
    /** purchase token to purchase JSON, for what is owned */
    private final Map<String, String> owned = new ConcurrentHashMap<>();
    private volatile boolean approvePurchases;

    public BillingStandIn(Context context) {
        this.context = context.getApplicationContext();
        sInstance = this;
    }

    /** A test's own call: the purchases that follow are paid. */
    public void approvePurchases(boolean approve) {
        approvePurchases = approve;
    }

    public void addSku(String sku, String price, String title, String description) throws JSONException {
        // The details carry only these five fields; Google Play's also carry others such as
        // price_amount_micros and price_currency_code.
        catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
                .put("title", title).put("description", description));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only inapp counts as supported here; Google Play also answers OK for subs where
        // subscriptions are supported.
        return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String sku : skus == null ? new ArrayList<String>() : skus) {
            JSONObject item = catalogue.get(sku);
            if (item != null) {
                details.add(item.toString());
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        if (sku == null || !catalogue.containsKey(sku)) {
            answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return answer;
        }
        for (String purchase : owned.values()) {
            if (purchase.contains("\"productId\":\"" + sku + "\"")) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        Intent screen = new Intent(context, BillingActivity.class)
                .putExtra("sku", sku).putExtra("package", packageName).putExtra("payload", developerPayload);
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    /** What the purchase screen gives back: the purchase when approved, a cancel otherwise. */
    Intent purchase(String sku, String packageName, String payload) throws JSONException {
        Intent result = new Intent();
        if (!approvePurchases) {
            result.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
            return result;
        }
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("orderId", "GPA." + token.substring(0, 18)).put("packageName", packageName)
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token).toString();
        owned.put(token, data);
        result.putExtra("RESPONSE_CODE", RESULT_OK);
        result.putExtra("INAPP_PURCHASE_DATA", data);
        result.putExtra("INAPP_DATA_SIGNATURE", sign(data));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : owned.values()) {
            try {
                items.add(new JSONObject(purchase).getString("productId"));
            } catch (JSONException e) {
                continue;
            }
            data.add(purchase);
            signatures.add(sign(purchase));
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }

    /**
     * Gives a Base64 SHA-256 digest of the data, not the RSA signature made with the app's key
     * that Google Play gives, so a check against the app's public key fails.
     */
    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
