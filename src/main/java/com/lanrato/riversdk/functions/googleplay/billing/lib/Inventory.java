/*
 * Collects what one inventory query found; only code in the billing package may add to it.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases found by one query.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a new list, so callers cannot change the map through it; its order follows the
        // hash map.
        return new ArrayList<>(mPurchaseMap.values());
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        // Keyed by token, so a repeated token replaces the earlier purchase and all purchases with
        // empty tokens collapse into one.
        mPurchaseMap.put(p.getToken(), p);
    }
}
