/*
 * Starts a store purchase. It first stores the caller's callback under the PURCHASE type and saves
 * the purchase info, and only then launches the store activity by class name.
 */
package com.lanrato.riversdk.global.purchase.manager;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * Store purchase of the global SDK: the result reaches callback as the PURCHASE callback.
 */
public class PurchaseManager extends com.lanrato.riversdk.core.purchase.manager.PurchaseManager {

    public static void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        // The callback is registered before the store screen opens, so the result handler can find
        // it when the purchase ends.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);
        savePurchaseInfo(activity, purchaseInfo);
        launchStorePurchase(activity, GooglePlayV3Activity.class.getName(), purchaseInfo);
    }
}
