/*
 * Declares the store operations a purchase chain drives, all reporting asynchronously through
 * PurchaseCallback. GooglePlayV3Activity picks the Google Play or ONE store implementation, puts
 * InitAction first in every chain it builds, forwards its activity results to handleActivityResult
 * and calls dispose when it is destroyed.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * A store as the purchase actions see it.
 */
public interface PurchaseHandler {

    void init(Activity activity, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback);

    /**
     * Unconsumed one-time purchases; an empty list when nothing is pending.
     */
    void queryPurchases(Activity activity, String productId, PurchaseCallback<List<StorePurchaseData>> callback);

    void queryInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    /**
     * Takes the OrderIdInfo produced by PurchaseRequester.requestOrderId.
     */
    void launchPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback);

    /**
     * Success map: "CONSUME_SUCCESS_LIST" List&lt;StorePurchaseData&gt; and "CONSUME_FAIL_MAP"
     * Map&lt;StorePurchaseData, PurchaseResult&gt;.
     */
    void consume(Activity activity, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback);

    boolean isSubscriptionSupported();

    void querySubsInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback);

    void launchSubscriptionPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback);

    /**
     * Fed from the hosting activity's onActivityResult with every result it receives.
     */
    void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Called from the hosting activity's onDestroy, before the activity's own teardown.
     */
    void dispose();
}
