/*
 * Immutable pair of an SDK order id and a product id. The store handlers read both when they
 * launch a purchase flow.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * The SDK order id the store server gave for a product; it goes to the store as developer payload.
 */
public class OrderIdInfo {
    private final String orderId;
    private final String productId;

    public OrderIdInfo(String orderId, String productId) {
        this.orderId = orderId;
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getProductId() {
        return productId;
    }
}
