package com.galnotra.sdk.base.strategy.pay.google.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The items the player owns and the details of the items asked for. */
public class Inventory {

    /**
     * Both maps are keyed by sku, so a second purchase or detail for the same sku replaces the
     * first.
     */
    private final Map<String, SkuDetails> mSkuMap = new ConcurrentHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new ConcurrentHashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // This is a fresh copy, so changing it leaves the inventory as it was. The order follows
        // the map, not Play.
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
