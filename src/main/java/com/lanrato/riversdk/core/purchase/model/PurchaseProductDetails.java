/*
 * Store-neutral product details, kept as the original JSON string together with its parsed form
 * for reading the price fields.
 */
package com.lanrato.riversdk.core.purchase.model;

import org.json.JSONObject;

/**
 * Store-neutral product details, kept as the store's JSON ("price", "price_currency_code").
 */
public class PurchaseProductDetails {
    private final String json;
    private final JSONObject object;

    public PurchaseProductDetails(String json) {
        this.json = json;
        // Parsed once, through the same fallback as StorePurchaseData. Unparsable JSON gives an
        // empty object, and both getters then return empty strings.
        this.object = StorePurchaseData.parse(json);
    }

    public String getPrice() {
        return object.optString("price");
    }

    public String getCurrency() {
        return object.optString("price_currency_code");
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return json;
    }
}
