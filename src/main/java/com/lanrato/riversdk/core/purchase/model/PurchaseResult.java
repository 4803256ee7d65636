/*
 * Immutable pair of a code and a message. toString formats it as "[code]:message"; for example,
 * code 7 with message "busy" gives "[7]:busy".
 */
package com.lanrato.riversdk.core.purchase.model;

/**
 * A store's result for one item, e.g. a failed consume.
 */
public class PurchaseResult {
    private final int code;
    private final String message;

    public PurchaseResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "[" + code + "]:" + message;
    }
}
