/*
 * Caches each product's details as JSON text in preferences, keyed by product id, so they survive
 * app restarts.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

/**
 * Last product details per product id, kept across runs.
 */
public class PurchaseDetailsCache {
    private static final String PREFS = "RIVERSDK_PURCHASE_DETAILS_SP_STORAGE";

    public static PurchaseProductDetails get(Context appContext, String productId) {
        String json = PrefsUtils.getString(appContext, PREFS, productId, "");
        // A missing or empty entry gives null instead of an empty details object.
        return StringUtils.isEmpty(json) ? null : new PurchaseProductDetails(json);
    }

    public static void save(Context appContext, String productId, PurchaseProductDetails details) {
        // details must not be null, since its JSON is read here. A later save for the same id
        // overwrites the earlier entry.
        PrefsUtils.putString(appContext, PREFS, productId, details.getJson());
    }
}
