/*
 * Copies every key of a Bundle into one named preferences store. Keys that are absent from the
 * Bundle are left as they were, because nothing is ever removed.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PrefsUtils;

/**
 * Keeps the last purchase request (PREF_* keys) in preferences.
 */
public class PurchaseInfoDao {
    private static final String PREFS = "RIVERSDK_PURCHASE_SP_STORAGE";

    public void save(Context appContext, Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Only Integer values are stored as ints. Any other value is stored as its toString
            // text, and a null value is stored as the empty string, so the key is always written.
            if (value instanceof Integer) {
                PrefsUtils.putInt(appContext, PREFS, key, (Integer) value);
            } else {
                PrefsUtils.putString(appContext, PREFS, key, value == null ? "" : value.toString());
            }
        }
    }
}
