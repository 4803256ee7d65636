/*
 * Wraps one product's JSON description, keeping the raw text and the productId read from it once
 * when the object is built.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service gives them (JSON with productId, type, price, ...).
 */
public class SkuDetails {
    private final String mSku;
    private final String mJson;

    public SkuDetails(String json) throws JSONException {
        // A missing productId gives an empty string rather than null, and malformed JSON makes the
        // constructor throw.
        mSku = new JSONObject(json).optString("productId");
        mJson = json;
    }

    public String getSku() {
        return mSku;
    }

    public String getmJson() {
        return mJson;
    }
}
