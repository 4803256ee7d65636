/*
 * Carries the store, purchase request, server requester and result callback of one purchase, so
 * each action in the chain reads them from one place; the cancel flag is its only mutable part.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * State of one purchase, shared by every step of its ActionChain.
 */
public class PurchaseContext {
    private final PlatformInfo.Platform platform;
    private final PurchaseInfo purchaseInfo;
    private final PurchaseRequester purchaseRequester;
    private final PurchaseCallback<Bundle> callback;
    /**
     * volatile, so a cancel set on one thread is seen by whichever thread next checks it; once set
     * it is never cleared.
     */
    private volatile boolean cancelled;

    public PurchaseContext(PlatformInfo.Platform platform, PurchaseInfo purchaseInfo,
                           PurchaseRequester purchaseRequester, PurchaseCallback<Bundle> callback) {
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.purchaseRequester = purchaseRequester;
        this.callback = callback;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseRequester getPurchaseRequester() {
        return purchaseRequester;
    }

    public PurchaseCallback<Bundle> getCallback() {
        return callback;
    }

    /**
     * The chain checks this before each action starts.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Store and state of the order, for error reports.
     */
    public String getOrderState() {
        // For example "ONESTORE running", or "ONESTORE cancelled" after cancel() was called.
        return platform + (cancelled ? " cancelled" : " running");
    }
}
