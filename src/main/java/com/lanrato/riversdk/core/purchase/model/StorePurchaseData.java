/*
 * Store-neutral purchase data. The JSON is parsed once in the constructor, and the order id,
 * product id, token and payload getters read fields from it. The raw JSON and signature are kept
 * unchanged, so the store handlers can rebuild their own purchase objects from them.
 */
package com.lanrato.riversdk.core.purchase.model;

import org.json.JSONObject;

/**
 * Store-neutral purchase: the store's purchase JSON and its signature. The developer payload is
 * the SDK order id given at launch.
 */
public class StorePurchaseData {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    /**
     * Parsed view of originalJson; a missing field reads as an empty string through optString.
     */
    private final JSONObject object;

    public StorePurchaseData(String itemType, String originalJson, String signature) {
        this.itemType = itemType;
        this.originalJson = originalJson;
        this.signature = signature;
        this.object = parse(originalJson);
    }

    public String getItemType() {
        return itemType;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return object.optString("orderId");
    }

    public String getProductId() {
        return object.optString("productId");
    }

    public String getPurchaseToken() {
        return object.optString("purchaseToken");
    }

    public String getDeveloperPayload() {
        return object.optString("developerPayload");
    }

    /**
     * Package-private so that PurchaseProductDetails can share it. Any exception while parsing,
     * including malformed text, gives an empty object, so the getters return "" instead of
     * throwing.
     */
    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return "StorePurchaseData(" + itemType + "):" + originalJson;
    }
}
