package com.galnotra.sdk.base.strategy.pay.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play in-app billing (API 3, managed "inapp" items) over Google Play's billing service:
 * setup, purchases, the player's items with their details, and consumption.
 */
public class IabHelper {

    /**
     * Google Play's codes are 0 or above. The helper's own codes are below -1000, so the two sets
     * never overlap.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private final Context mContext;
    /** purchases without a signature are refused when set */
    private final boolean mVerifyPurchases;
    /**
     * Consume results are posted to the main looper, so their listeners always run on the main
     * thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    private String mDebugTag = "IabHelper";
    /**
     * Volatile so that a value written on one thread is seen by the consume thread and by callers
     * on other threads.
     */
    private volatile IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * These are set when a purchase flow starts and cleared when its result is handled or on
     * dispose.
     */
    private volatile int mRequestCode;
    private volatile OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, boolean verifyPurchases) {
        // The application context keeps the service binding from holding an activity. The same
        // context unbinds it in dispose.
        mContext = context.getApplicationContext();
        mVerifyPurchases = verifyPurchases;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    /** Binds Google Play's billing service; the listener hears whether in-app billing works. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Android calls onServiceConnected on the main thread, so the setup listener hears success
        // there.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                // This is the result when asInterface gives null.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                logDebug("billing setup, response = " + response);
                // Any code other than 0, including the remote-exception code, is reported as
                // "Billing unavailable."
                listener.onIabSetupFinished(new IabResult(response,
                        response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing unavailable."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // mServiceConn stays set, so dispose still unbinds. queryInventory reports billing
                // unavailable while this is null.
                mService = null;
            }
        };
        // The intent names the package explicitly because Android 5.0 and later refuse implicit
        // intents in bindService.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // When binding fails, the listener hears it at once on the caller's thread, and
        // onServiceConnected never runs.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * A second call skips the unbind, as mServiceConn is null after the first.
     * handleActivityResult returns false after this.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Starts Google Play's purchase screen for the sku; its result comes back through
     * handleActivityResult with the request code.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A missing RESPONSE_CODE counts as OK (see getResponseCode).
            int response = getResponseCode(buyIntentBundle.get("RESPONSE_CODE"));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // These are stored before the screen starts so that handleActivityResult can match it.
            // A second launch replaces the first flow's listener.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /** @return true when the result was the purchase flow's, and its listener heard it */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result to the caller's own handling. This also happens after
        // dispose or for a repeated delivery.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The listener is cleared before it is called, so each flow's listener hears exactly once.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // When the intent has no extras, the code counts as OK.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // There are three outcomes: success with data, a Play error code, or any other result
        // code, which counts as the user cancelling.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            // Missing purchase data always fails. An empty signature fails only when
            // mVerifyPurchases is set.
            if (purchaseData == null || (mVerifyPurchases && TextUtils.isEmpty(signature))) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
                return true;
            }
            try {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    /** The items the player owns and, when asked, the details of those and of moreSkus. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        if (mService == null) {
            throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not connected.");
        }
        Inventory inventory = new Inventory();
        try {
            String continueToken = null;
            // Play returns owned items in pages. The loop ends when the continuation token is null
            // or empty.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = getResponseCode(owned.get("RESPONSE_CODE"));
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    throw new IabException(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Signatures pair with data by index. A null signature list gives each purchase a
                // null signature.
                for (int i = 0; data != null && i < data.size(); i++) {
                    inventory.addPurchase(new Purchase(data.get(i), signatures == null ? null : signatures.get(i)));
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            if (querySkuDetails) {
                // The sku list holds owned skus plus moreSkus, with no duplicates. For example,
                // owned [a] and moreSkus [a, b] give [a, b].
                ArrayList<String> skus = new ArrayList<>();
                for (Purchase purchase : inventory.getAllPurchases()) {
                    skus.add(purchase.getSku());
                }
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                // With no skus, Play is not asked for details at all.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                    int response = getResponseCode(details.get("RESPONSE_CODE"));
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(response, "Error refreshing inventory (querying prices of items).");
                    }
                    ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
                    // A missing DETAILS_LIST gives no details rather than an error.
                    for (String json : list == null ? new ArrayList<String>() : list) {
                        inventory.addSkuDetails(new SkuDetails(json));
                    }
                }
            }
        } catch (RemoteException e) {
            // Any remote or JSON error throws away the partly filled inventory.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return inventory;
    }

    /** Consumes the purchase off the calling thread; the listener, if any, hears it on the main thread. */
    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        // The single purchase is wrapped in a list, and its listener gets the entry at index 0 of
        // each list.
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> consumed, List<IabResult> results) {
                if (listener != null) {
                    listener.onConsumeFinished(consumed.get(0), results.get(0));
                }
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        consumeAsyncInternal(purchases, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        // Every call starts its own thread. Purchases are consumed one after another in list
        // order, and results match purchases by index.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                // Without a listener, the purchases are still consumed.
                if (listener != null) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConsumeMultiFinished(purchases, results);
                        }
                    });
                }
            }
        }, "iab-consume").start();
    }

    private IabResult consume(Purchase purchase) {
        // A null purchase or an empty token gets IABHELPER_MISSING_TOKEN without calling Play, and
        // the rest of the list still runs.
        if (purchase == null || TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token");
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            logDebug("consume " + purchase.getSku() + ", response = " + response);
            return new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume" : "Error consuming");
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
        }
    }

    /**
     * The bundle may hold the code as Integer or Long, and null counts as OK. For example, Long 1
     * gives 1.
     */
    private static int getResponseCode(Object code) {
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return code instanceof Integer ? (Integer) code : (int) ((Long) code).longValue();
    }
}
