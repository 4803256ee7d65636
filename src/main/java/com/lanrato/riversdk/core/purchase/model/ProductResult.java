/*
 * Immutable holder for the product id of a delivered product, and nothing else.
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * Result of a delivery.
 */
public class ProductResult {
    private final String productId;

    public ProductResult(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
