/*
 * Adapts GooglePlayBillingApi to the PurchaseHandler actions. Each action passes its work to the
 * billing API with a Relay that turns billing results into the store-neutral StorePurchaseData and
 * PurchaseProductDetails, while failures, cancels and errors go through unchanged. The consume
 * step maps Purchase objects back to the caller's own StorePurchaseData instances. The billing API
 * instance is owned here: init prepares it, handleActivityResult forwards results to it, and
 * dispose releases it.
 */
package com.lanrato.riversdk.core.purchase.handler;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.billing.GooglePlayBillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play store for the purchase actions, on GooglePlayBillingApi.
 */
public class GooglePlayPurchaseHandler implements PurchaseHandler {
    /**
     * One billing API per handler; every action in this class goes through this same instance.
     */
    private final GooglePlayBillingApi billingApi = new GooglePlayBillingApi();

    @Override
    public void init(Activity activity, PlatformInfo.PlatformConfig config, PurchaseCallback<Integer> callback) {
        try {
            // The config must be a PlatformAppConfig, because its app key is what the billing API
            // is initialised with.
            billingApi.init(activity, ((PlatformInfo.PlatformAppConfig) config).getAppKey(), callback);
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException thrown by the billing init is reported as failure 10003
            // instead of being propagated.
            callback.onFailure(10003, e.getMessage());
        }
    }

    @Override
    public void queryPurchases(Activity activity, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) {
        // Uses the same inventory query as queryInventory, but reads the purchase list from the
        // answer instead of the product details.
        billingApi.queryInventory(activity, productId, new PurchaseCallback.Relay<Map<String, Object>, List<StorePurchaseData>>(callback) {
            @Override
            public void onSuccess(Map<String, Object> data) {
                List<StorePurchaseData> list = new ArrayList<>();
                // Purchases are read only when "hasConsume" is exactly Boolean.TRUE. When it is
                // false or missing, the callback gets an empty list rather than null.
                if (Boolean.TRUE.equals(data.get("hasConsume"))) {
                    for (Purchase purchase : (List<Purchase>) data.get("purchase_list")) {
                        list.add(toStoreData(purchase));
                    }
                }
                target.onSuccess(list);
            }
        });
    }

    @Override
    public void queryInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        // The inventory query and the subscription inventory query share detailsOf, so both take
        // the product details the same way.
        billingApi.queryInventory(activity, productId, detailsOf(callback));
    }

    @Override
    public void querySubsInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        billingApi.querySubscriptionInventory(activity, productId, detailsOf(callback));
    }

    /**
     * "skuDetail" of the billing answer; null when the answer holds pending purchases instead.
     */
    private PurchaseCallback<Map<String, Object>> detailsOf(PurchaseCallback<PurchaseProductDetails> callback) {
        return new PurchaseCallback.Relay<Map<String, Object>, PurchaseProductDetails>(callback) {
            @Override
            public void onSuccess(Map<String, Object> data) {
                SkuDetails details = (SkuDetails) data.get("skuDetail");
                target.onSuccess(details == null ? null : new PurchaseProductDetails(details.getmJson()));
            }
        };
    }

    @Override
    public void launchPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback) {
        // The SDK order id is passed into the flow next to the product id.
        billingApi.launchPurchaseFlow(activity, orderIdInfo.getProductId(), orderIdInfo.getOrderId(), purchaseOf(callback));
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback) {
        billingApi.launchSubscriptionPurchaseFlow(activity, orderIdInfo.getProductId(), orderIdInfo.getOrderId(), purchaseOf(callback));
    }

    /**
     * The billing API reports a user cancel as failure 10000; here it becomes onCancel.
     */
    private PurchaseCallback<Purchase> purchaseOf(PurchaseCallback<StorePurchaseData> callback) {
        return new PurchaseCallback.Relay<Purchase, StorePurchaseData>(callback) {
            @Override
            public void onSuccess(Purchase purchase) {
                target.onSuccess(toStoreData(purchase));
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code 10000 becomes onCancel. Every other failure code is forwarded unchanged.
                if (code == 10000) {
                    target.onCancel();
                } else {
                    target.onFailure(code, msg);
                }
            }
        };
    }

    @Override
    public void consume(Activity activity, List<StorePurchaseData> purchases, PurchaseCallback<Map<String, Object>> callback) {
        // Keys are compared by reference. A lookup therefore finds an entry only when the billing
        // answer returns the exact Purchase objects built in this loop.
        final Map<Purchase, StorePurchaseData> storeData = new IdentityHashMap<>();
        List<Purchase> list = new ArrayList<>();
        for (StorePurchaseData data : purchases) {
            try {
                // Rebuilds a billing Purchase from the stored item type, JSON and signature.
                Purchase purchase = new Purchase(data.getItemType(), data.getOriginalJson(), data.getSignature());
                storeData.put(purchase, data);
                list.add(purchase);
            } catch (Exception e) {
                // If any item fails to build, the whole call fails with 10006 and returns at once.
                // Nothing is consumed in that case, not even the items built before it.
                callback.onFailure(10006, e.getMessage());
                return;
            }
        }
        billingApi.consumePurchases(activity, list, new PurchaseCallback.Relay<Map<String, Object>, Map<String, Object>>(callback) {
            @Override
            public void onSuccess(Map<String, Object> data) {
                List<StorePurchaseData> succeeded = new ArrayList<>();
                // Each consumed Purchase is mapped back to the caller's StorePurchaseData, so the
                // lists hold the same instances the caller passed in.
                for (Purchase purchase : (List<Purchase>) data.get("consume_succ_list")) {
                    succeeded.add(storeData.get(purchase));
                }
                Map<StorePurchaseData, PurchaseResult> failed = new HashMap<>();
                // Each failed item is paired with the billing response code and message, wrapped
                // in a PurchaseResult.
                for (Map.Entry<Purchase, IabResult> e : ((Map<Purchase, IabResult>) data.get("consume_fail_map")).entrySet()) {
                    failed.put(storeData.get(e.getKey()), new PurchaseResult(e.getValue().getResponse(), e.getValue().getMessage()));
                }
                // Builds the result map under the same two keys the ONE store handler uses, so
                // callers can read both stores alike.
                Map<String, Object> result = new HashMap<>();
                result.put("CONSUME_SUCCESS_LIST", succeeded);
                result.put("CONSUME_FAIL_MAP", failed);
                target.onSuccess(result);
            }
        });
    }

    @Override
    public boolean isSubscriptionSupported() {
        return billingApi.isSubscriptionSupported();
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        billingApi.handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void dispose() {
        billingApi.dispose();
    }

    /**
     * Copies the item type, original JSON and signature; the JSON is parsed again inside
     * StorePurchaseData.
     */
    private static StorePurchaseData toStoreData(Purchase purchase) {
        return new StorePurchaseData(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
    }
}
