/*
 * Wraps one in-app billing helper for Google Play payment and, in the background, resubmits owned
 * purchases to the server for verification before consuming them. The helper is built on the main
 * thread and starts an asynchronous setup; until setup reports, getHelper yields null, and a
 * failed setup leaves it null, so each wrapper call then returns null or false. A read-write lock
 * guards the helper: creation, setup completion and disposal take the write lock, and each helper
 * call takes the read lock. Owned purchases found after setup, or added by callers, wait in a map
 * keyed by order id. ResumeWorker, started by reConsumePurchased and woken by
 * onNewUnHandledTransaction, submits them one by one and consumes those the server accepted.
 */
package com.galnotra.sdk.base.strategy.pay.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.manager.BaseManager;
import com.galnotra.sdk.base.manager.ManagerCenter;
import com.galnotra.sdk.base.manager.UserManager;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.network.ProxyCheckRequestListener;
import com.galnotra.sdk.base.strategy.pay.google.util.IabHelper;
import com.galnotra.sdk.base.strategy.pay.google.util.IabResult;
import com.galnotra.sdk.base.strategy.pay.google.util.Inventory;
import com.galnotra.sdk.base.strategy.pay.google.util.Purchase;
import com.galnotra.sdk.base.strategy.pay.google.util.SkuDetails;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.ErrorConstants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 谷歌支付管理，订单由服务器端验证；<br/>
 * 负责IabHelper的创建与销毁，并记录未处理的购买，由ResumeWorker周期性向服务器重新提交并消耗；
 */
public class GooglePayManager extends BaseManager {
    private static final String TAG = "GooglePayManager";
    /**
     * Becomes true once setup has reported, whether it succeeded or not; while it is false,
     * getHelper hides mHelper even if the helper is already built.
     */
    private boolean bInited = false;
    private IabHelper mHelper;
    private final ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    /**
     * Purchases the server has not yet accepted, keyed by getTestableOrderId. It is a concurrent
     * map because it is cleared, filled and read from several threads: the setup callback, the
     * HTTP thread, the sub thread and callers.
     */
    private Map<String, Purchase> mUnHandledTransactions = new ConcurrentHashMap<String, Purchase>();
    private ResumeWorker mResumeWorker;
    /**
     * This lock and its condition only park and wake ResumeWorker; they don't guard the map.
     */
    private final Lock mResumeLock = new ReentrantLock();
    private final Condition mNewUnhandledCondition = mResumeLock.newCondition();

    @Override
    public void onCreate() {
        initHelper();
    }
    @Override
    public void onDestroy() {
        // The worker is interrupted first so it starts no further rounds; the write lock then
        // waits for any read-locked helper call to finish before the helper is disposed.
        if (mResumeWorker != null && !mResumeWorker.isInterrupted()) {
            mResumeWorker.interrupt();
        }
        mLock.writeLock().lock();
        LogUtils.d(TAG, "write locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                helper.dispose();
            }
            // Cleared in every case so later wrapper calls find no helper.
            mHelper = null;
        } finally {
            mLock.writeLock().unlock();
            LogUtils.d(TAG, "write unlocked...");
        }
    }
    /**
     * 在主线程初始化谷歌支付Helper；
     */
    void initHelper() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                // The write lock keeps readers away from a half-built helper, and bInited is reset
                // so getHelper returns null until setup reports.
                mLock.writeLock().lock();
                LogUtils.d(TAG, "write locked...");
                try {
                    bInited = false;
                    mHelper = new IabHelper(SDKRuntime.getInstance().getApplicationContext(), false);
                    mHelper.enableDebugLogging(true, TAG);
                    // 异步检测google play service；
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            // If setup reports on this same thread before the outer block unlocks,
                            // the write lock is reentrant and this still succeeds; otherwise it
                            // waits for the outer block to release.
                            mLock.writeLock().lock();
                            LogUtils.d(TAG, "write locked...");
                            try {
                                LogUtils.d(TAG, "iab helper setup, response = " + (result != null ? result.getResponse() : ""));
                                bInited = true;
                                // A null or failed result still marks setup as done but drops the
                                // helper, so every wrapper returns its fallback value.
                                if (result == null || !result.isSuccess()) {
                                    mHelper = null;
                                }
                            } finally {
                                mLock.writeLock().unlock();
                                LogUtils.d(TAG, "write unlocked...");
                            }
                            // On success the owned purchases are reloaded into the unhandled map;
                            // on failure the map is emptied, because nothing can be consumed
                            // without a helper.
                            if (result != null && result.isSuccess()) {
                                refreshUnHandledPurchase();
                            } else {
                                mUnHandledTransactions.clear();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception while building or starting the helper is handled as a setup
                    // that finished and failed.
                    LogUtils.w(TAG, "warning:", e);
                    bInited = true;
                    mHelper = null;
                } finally {
                    mLock.writeLock().unlock();
                    LogUtils.d(TAG, "write unlocked...");
                }
            }
        });
    }
    /**
     * Each caller here uses it while holding mLock. It returns null before setup has reported,
     * after a failed setup, and after onDestroy.
     */
    private IabHelper getHelper() {
        return bInited ? mHelper : null;
    }
    /**
     * Blocking query under the read lock; returns null when there is no helper or the query
     * throws.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        mLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                return helper.queryInventory(querySkuDetails, moreSkus);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            mLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return null;
    }
    /**
     * True means the consume was started; false means there is no helper or starting it threw, and
     * in that case the listener is not called from here.
     */
    boolean consumeAsync(Purchase purchase,
            IabHelper.OnConsumeFinishedListener listener) {
        mLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                helper.consumeAsync(purchase, listener);
                return true;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            mLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return false;
    }
    /**
     * Same contract as the single-purchase form, applied to a list of purchases.
     */
    boolean consumeAsync(List<Purchase> purchases,
            IabHelper.OnConsumeMultiFinishedListener listener) {
        mLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                helper.consumeAsync(purchases, listener);
                return true;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            mLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return false;
    }
    /**
     * Hands the activity result to the helper; false when there is no helper, the call throws, or
     * the helper did not handle the result.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        mLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                return helper.handleActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            mLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return false;
    }
    /**
     * True only means the purchase flow was launched; the outcome arrives later through the
     * listener.
     */
    boolean launchPurchaseFlow(Activity act, String sku, int requestCode,
            IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        mLock.readLock().lock();
        LogUtils.d(TAG, "read locked...");
        try {
            IabHelper helper = getHelper();
            if (helper != null) {
                helper.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
                return true;
            }
        } catch (Exception e) {
            LogUtils.w(TAG, "warning:", e);
        } finally {
            mLock.readLock().unlock();
            LogUtils.d(TAG, "read unlocked...");
        }
        return false;
    }
    void addUnHandledTransaction(Purchase purchase) {
        if (purchase != null) {
            // A purchase with an existing order id replaces the earlier entry, so each order is
            // submitted once per round; null is ignored.
            this.mUnHandledTransactions.put(purchase.getTestableOrderId(), purchase);
        }
    }
    void removeUnHandledTransaction(String orderId) {
        this.mUnHandledTransactions.remove(orderId);
    }

    @Override
    public Object invoke(String method, Object... objects) {
        // Names are matched exactly. A queryItems call whose first argument is missing or not a
        // String[] falls through to super.invoke, as any unknown name does.
        if("reConsumePurchased".equals(method)) {
            reConsumePurchased();
            return null;
        }else if("queryItems".equals(method)) {
            if(objects != null && objects.length > 0 && objects[0] instanceof String[]) {
                return queryItems((String[]) objects[0]);
            }
        }else if("getUnHandledTransactions".equals(method)) {
            return getUnHandledTransactions();
        }
        return super.invoke(method, objects);
    }

    private void refreshUnHandledPurchase() {
        SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // The map is rebuilt from the inventory: every purchase still owned counts as
                // unhandled, and entries no longer owned are dropped. If the query returns null,
                // the map stays empty.
                mUnHandledTransactions.clear();
                Inventory inventory = queryInventory(false, null);
                if (inventory != null) {
                    List<Purchase> purchases = inventory.getAllPurchases();
                    if (purchases != null && !purchases.isEmpty()) {
                        for (Purchase purchase : purchases) {
                            GooglePayManager.this.addUnHandledTransaction(purchase);
                        }
                    }
                }
            }
        });
    }
    private void reConsumePurchased() {
        // Each call starts a new worker thread in place of the last one, which is interrupted.
        if (mResumeWorker != null) {
            mResumeWorker.interrupt();
        }
        mResumeWorker = new ResumeWorker();
        mResumeWorker.start();
    }
    void sendResumePurchaseSucceedBroadcast(Purchase purchase) {
        if (purchase != null) {
            Intent broadcast = new Intent(Constants.BroadcastConstants.getRequiredAction(SDKRuntime.getInstance().
                getApplicationContext()));
            // setPackage limits delivery to this app's package; the price extra is fixed at 0.
            broadcast.setPackage(SDKRuntime.getInstance().getPackageName());
            broadcast.putExtra("type", Constants.BroadcastConstants.TYPE_PAY);
            broadcast.putExtra("success", true);
            broadcast.putExtra("price", 0);
            broadcast.putExtra("item_id", purchase.getSku());
            broadcast.putExtra("pay_type", PayType.TYPE_GOOGLE);
            SDKRuntime.getInstance().sendBroadcast(broadcast);
        }
    }
    private ArrayList<SkuItem> queryItems(String[] skus){
        ArrayList<SkuItem> skuItems = new ArrayList<SkuItem>();
        // Under the read lock and only once setup has finished, like the other helper calls, so
        // the helper is neither still starting nor being disposed.
        mLock.readLock().lock();
        IabHelper helper = getHelper();
        // Gives an empty list when skus is null or empty, there is no helper, or the query throws.
        // Otherwise it adds one SkuItem for each non-empty sku that has details, in input order,
        // so unknown skus are skipped and a sku listed twice yields two items.
        if(skus != null && skus.length > 0 && helper != null) {
            Inventory inventory;
            try {
                inventory = helper.queryInventory(true, Arrays.asList(skus));
                if(inventory != null) {
                    SkuDetails details;
                    for(String sku : skus) {
                        if(!TextUtils.isEmpty(sku)) {
                            details = inventory.getSkuDetails(sku);
                            if(details != null) {
                                skuItems.add(new SkuItem(details.getSku(), details.getType(), details.getPrice(), details.getTitle(), details.getDescription()));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.w(TAG, "warning:", e);
            }
        }
        mLock.readLock().unlock();
        return skuItems;
    }
    private List<String> getUnHandledTransactions(){
        List<String> list = new ArrayList<String>();
        // A copy of the order ids, so callers can't change the map through the returned list.
        list.addAll(mUnHandledTransactions.keySet());
        return list;
    }

    // 将购买信息提交服务器验证；
    boolean sendPurchaseRequest(Purchase purchase, final Map<String, String> payInfo, final PayRequestListener listener) {
        // Each early exit calls the listener synchronously before returning false: ERR_UNKNOWN for
        // a null purchase or a missing JSON or signature, and ERR_LOGIN_STATE_INVALID when no user
        // is logged in. True means the request was queued, not that it succeeded.
        if (purchase == null) {
            if (listener != null) {
                listener.onReceive(purchase, null, null, false, ErrorConstants.ERR_UNKNOWN, null);
            }
            return false;
        }
        final String signData = purchase.getOriginalJson();
        final String sign = purchase.getSignature();
        if (TextUtils.isEmpty(signData) || TextUtils.isEmpty(sign)) {
            if (listener != null) {
                listener.onReceive(purchase, null, null, false, ErrorConstants.ERR_UNKNOWN, null);
            }
            return false;
        }
        // The caller's payInfo is copied first, so the keys put below override any of the same
        // name; for example, a context in payInfo is replaced by the purchase's developer payload.
        final Map<String, String> requestParams = new HashMap<String, String>();
        if (payInfo != null) {
            requestParams.putAll(payInfo);
        }
        UserManager userManager = (UserManager) SDKRuntime.getInstance().getManager(ManagerCenter.USER_MANAGER);
        User user = userManager.getCurrentUser();
        if (user == null) {
            if (listener != null) {
                listener.onReceive(purchase, requestParams, null, false, ErrorConstants.ERR_LOGIN_STATE_INVALID, null);
            }
            return false;
        }
        requestParams.put("app_uid", "" + user.getAppUid());
        requestParams.put("app_token", user.getAppToken());
        SDKRuntime.getInstance().wrapIdentifierInfoToParams(requestParams);
        requestParams.put("context", purchase.getDeveloperPayload());
        requestParams.put("sign_data", signData);
        requestParams.put("sign", sign);
        requestParams.put("plat_type", "1");
        String deviceID2 = DeviceUtils.getAndroidId(SDKRuntime.getInstance().getApplicationContext());
        if (!TextUtils.isEmpty(deviceID2)) {
            requestParams.put("device_id2", deviceID2);
        }
        if (listener != null) {
            // The listener gets this same map object, so the device_id1 added later on the proto
            // thread is visible to it as well.
            listener.setRequest(requestParams);
            listener.setPurchase(purchase);
        }
        SDKRuntime.getInstance().getThreadManager().getProtoThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // 谷歌服务，发送deviceid1到服务器；
                String gaid = DeviceUtils.getGoogleAdId(SDKRuntime.getInstance().getApplicationContext());
                if (!TextUtils.isEmpty(gaid)) {
                    requestParams.put("device_id1", gaid);
                }
                SDKRuntime.getInstance().getHttpsEngine().postHttpsRequestAsync("/api/sdk/pay/purchase",
                    requestParams, null, new ProxyCheckRequestListener(listener,
                    Constants.HttpsConstants.getPort(),
                    "/api/sdk/pay/purchase", requestParams));
            }
        });
        return true;
    }
    // 逐个提交未处理的购买，然后消耗服务器已接收的订单；
    private void consumePurchased(final IabHelper.OnConsumeMultiFinishedListener _listener) {
        // Takes a snapshot of the current values, so purchases added during a round wait for the
        // next one. With nothing pending, the listener is told at once with two nulls.
        final List<Purchase> purchaseList = new ArrayList<Purchase>();
        if (!mUnHandledTransactions.isEmpty()) {
            for (final String orderId : mUnHandledTransactions.keySet()) {
                purchaseList.add(mUnHandledTransactions.get(orderId));
            }
        } else {
            if (_listener != null) {
                _listener.onConsumeMultiFinished(null, null);
            }
            return;
        }
        Set<String> orderList = new HashSet<String>(); // 本次任务中服务器接收到的订单
        int index = 0;
        notifyAndConsume(purchaseList, orderList, index, _listener);
    }
    // 依次提交第index个购买，全部提交后消耗服务器接收到的订单；
    private void notifyAndConsume(final List<Purchase> purchaseList, final Set<String> orderList,
            final int index, final IabHelper.OnConsumeMultiFinishedListener _listener) {
        // An index equal to size is valid and means every purchase has been submitted; only an
        // empty list or an index outside 0..size ends the round with two nulls.
        if (purchaseList == null || purchaseList.isEmpty() || index < 0 || index > purchaseList.size()) {
            if (_listener != null) {
                _listener.onConsumeMultiFinished(null, null);
            }
            return;
        }
        // Each submission's callback starts the next one, so requests go out one at a time. With
        // two purchases: index 0 is sent, its callback sends index 1, and that callback reaches
        // index 2 and moves on to consuming. Early failures in sendPurchaseRequest call back at
        // once, so those don't stall the chain.
        if (index < purchaseList.size()) {
            Purchase purchase = purchaseList.get(index);
            PayRequestListener dftListener = new PayRequestListener() {
                @Override
                protected void onReceive(Purchase purchase, Map<String, String> requestAttrs,
                        Bundle extra, boolean bSuccess, int errCode, Set<String> orders) {
                    // A failed submission adds no orders, but the chain still moves to the next
                    // index.
                    if (bSuccess && orders != null && orderList != null) {
                        orderList.addAll(orders);// 服务器接收到过的订单
                    }
                    notifyAndConsume(purchaseList, orderList, index + 1, _listener);
                }
            };
            Map<String, String> payInfo = new HashMap<String, String>();
            payInfo.put("pay_type", "" + PayType.TYPE_GOOGLE.getPayType());
            sendPurchaseRequest(purchase, payInfo, dftListener);
        } else {
            // Consumption runs on the sub thread. Only purchases whose order id the server
            // returned are removed from the map and consumed; the rest stay for the next round.
            SDKRuntime.getInstance().getThreadManager().getSubThreadHandler().post(new Runnable() {
                @Override
                public void run() {
                    List<Purchase> receivedPurchases = new ArrayList<Purchase>();
                    for (Purchase purchase : purchaseList) {
                        if (purchase != null && orderList != null && orderList.contains(purchase.getTestableOrderId())) { // 只需处理成功验证的订单
                            receivedPurchases.add(purchase);
                            removeUnHandledTransaction(purchase.getTestableOrderId());
                        }
                    }
                    // With no helper this returns false and the worker's listener is not called,
                    // so no broadcast goes out for this round.
                    consumeAsync(receivedPurchases, _listener);
                }
            });
        }
    }
    /**
     * Wakes the worker only while it waits on the condition; a signal sent while it sleeps or runs
     * a round is not kept.
     */
    void onNewUnHandledTransaction() {
        mResumeLock.lock();
        try {
            mNewUnhandledCondition.signalAll();
        } finally {
            mResumeLock.unlock();
        }
    }

    private final class ResumeWorker extends Thread {
        /**
         * MIN_GAP is 5 minutes and MAX_GAP is 20 minutes, both in milliseconds.
         */
        private static final long MIN_GAP = 5 * 60 * 1000;
        private static final long MAX_GAP = 2 * 10 * 60 * 1000;
        private long mGap = MIN_GAP;
        public void run() {
            while (!isInterrupted()) {
                // Waits for a signal when nothing is pending or when backoff has passed 20
                // minutes. Traced from the start: rounds sleep 5, 10, then 20 minutes; the gap
                // then doubles to 40, so the worker waits for a signal, sleeps 5 minutes and
                // restarts with a 5-minute gap.
                if (mUnHandledTransactions.isEmpty() || mGap > MAX_GAP) {
                    mResumeLock.lock();
                    try {
                        mNewUnhandledCondition.await();// 无待处理订单的情况下，需要有外部接口通知此进程继续；
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt during the wait, the settle sleep below or the round sleep
                        // ends the worker.
                        return;
                    } finally {
                        mResumeLock.unlock();
                    }
                    try {
                        // After a signal, the worker waits one MIN_GAP before resubmitting.
                        Thread.sleep(MIN_GAP);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    mGap = MIN_GAP;
                }
                LogUtils.d(TAG, "resuming unhandled transactions, size = " + mUnHandledTransactions.size());
                // Each round is posted to the HTTP thread; the worker does not wait for it to
                // finish, it only sleeps for the current gap.
                SDKRuntime.getInstance().getThreadManager().getHttpThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        consumePurchased(new IabHelper.OnConsumeMultiFinishedListener() {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases,
                                    List<IabResult> results) {
                                LogUtils.d(TAG, "onConsumeMultiFinished, purchase size = "
                                    + (purchases != null ? purchases.size() : 0));
                                if (purchases != null && !purchases.isEmpty()) {
                                    for (Purchase purchase : purchases) {
                                        // One success broadcast is sent for each purchase the
                                        // consume listener reports back.
                                        sendResumePurchaseSucceedBroadcast(purchase);
                                    }
                                }
                            }
                        });
                    }
                });
                try {
                    Thread.sleep(mGap);
                } catch (InterruptedException e) {
                    return;
                }
                mGap = mGap << 1;// 指数退避，最长退避时间为2*10min；
            }
        }
    }
}
