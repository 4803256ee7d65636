/*
 * Adapts the ONE store PurchaseClient to the PurchaseHandler actions. init creates the client and
 * connects it, and every later action uses that client, so init must come first. Each client
 * listener is turned into PurchaseCallback calls: errors become failures with a fixed stage code
 * and a "[code]:msg" message. A successful connect sets the connected flag, and
 * isSubscriptionSupported reports that flag. dispose terminates the client.
 */
package com.lanrato.riversdk.core.purchase.handler;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ONE store for the purchase actions, on the ONE store IAP client (API v5). Product types: "inapp"
 * one-time, "auto" subscription.
 */
public class OneStorePurchaseHandler implements PurchaseHandler {
    /**
     * The API version passed to every client call.
     */
    private static final int API_VERSION = 5;
    /**
     * Created only in init; every action except dispose uses it without a null check.
     */
    private PurchaseClient client;
    /**
     * Becomes true only when connect succeeds and is never reset. It is the sole answer to
     * isSubscriptionSupported.
     */
    private boolean connected;

    /**
     * Joins a store code and message into one string; for example, code 3 and msg "busy" give
     * "[3]:busy".
     */
    private static String message(int code, String msg) {
        return "[" + code + "]:" + msg;
    }

    @Override
    public void init(Activity activity, PlatformInfo.PlatformConfig config, final PurchaseCallback<Integer> callback) {
        // Built from the app secret, so the config must be a PlatformAppConfig.
        client = new PurchaseClient(activity, ((PlatformInfo.PlatformAppConfig) config).getAppSecret());
        client.connect(new PurchaseClient.Listener<Void>() {
            @Override
            public void onSuccess(Void result) {
                connected = true;
                // Success passes the constant 1. A connect error becomes failure 10003.
                callback.onSuccess(1);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(10003, message(code, msg));
            }
        });
    }

    @Override
    public void queryPurchases(Activity activity, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) {
        // The productId argument is not used: every "inapp" purchase the client returns is listed.
        client.queryPurchasesAsync(API_VERSION, "inapp", new PurchaseClient.Listener<List<PurchaseClient.PurchaseData>>() {
            @Override
            public void onSuccess(List<PurchaseClient.PurchaseData> purchases) {
                List<StorePurchaseData> list = new ArrayList<>();
                for (PurchaseClient.PurchaseData p : purchases) {
                    list.add(toStoreData(p));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onError(int code, String msg) {
                // Query errors become failure 10004.
                callback.onFailure(10004, message(code, msg));
            }
        });
    }

    @Override
    public void queryInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(activity, productId, "inapp", callback);
    }

    @Override
    public void querySubsInventory(Activity activity, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
        queryDetails(activity, productId, "auto", callback);
    }

    private void queryDetails(final Activity activity, String productId, String type, final PurchaseCallback<PurchaseProductDetails> callback) {
        // Asks for exactly one product id, so only the first returned entry is used.
        client.queryProductsAsync(API_VERSION, Collections.singletonList(productId), type, new PurchaseClient.Listener<List<String>>() {
            @Override
            public void onSuccess(List<String> details) {
                if (details.isEmpty()) {
                    // An empty answer is reported as failure 10004 with the localised
                    // "r1_gp_product_id_not_exists" text instead of a null success.
                    callback.onFailure(10004, activity.getString(ResourceUtils.getStringId(activity, "r1_gp_product_id_not_exists")));
                } else {
                    callback.onSuccess(new PurchaseProductDetails(details.get(0)));
                }
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(10004, message(code, msg));
            }
        });
    }

    @Override
    public void launchPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback) {
        launch(activity, orderIdInfo, "inapp", callback);
    }

    @Override
    public void launchSubscriptionPurchaseFlow(Activity activity, OrderIdInfo orderIdInfo, PurchaseCallback<StorePurchaseData> callback) {
        launch(activity, orderIdInfo, "auto", callback);
    }

    private void launch(Activity activity, OrderIdInfo orderIdInfo, String type, final PurchaseCallback<StorePurchaseData> callback) {
        // 1888 is the request code handed to the client. The SDK order id goes in after the
        // product type.
        client.launchPurchaseFlowAsync(API_VERSION, activity, 1888, orderIdInfo.getProductId(), "", type,
                orderIdInfo.getOrderId(), "", false, new PurchaseClient.Listener<PurchaseClient.PurchaseData>() {
                    @Override
                    public void onSuccess(PurchaseClient.PurchaseData purchase) {
                        callback.onSuccess(toStoreData(purchase));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // Only RESULT_USER_CANCELED becomes onCancel. Every other error becomes
                        // failure 10005.
                        if (code == PurchaseClient.RESULT_USER_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onFailure(10005, message(code, msg));
                        }
                    }
                });
    }

    /**
     * Consumes one by one; success holds both lists once every item has an answer.
     */
    @Override
    public void consume(Activity activity, final List<StorePurchaseData> purchases, final PurchaseCallback<Map<String, Object>> callback) {
        // These two collections are shared by all listeners created in the loop. Their combined
        // size counts the answers received so far.
        final List<StorePurchaseData> succeeded = new ArrayList<>();
        final Map<StorePurchaseData, PurchaseResult> failed = new HashMap<>();
        for (final StorePurchaseData data : purchases) {
            // The ONE store form is rebuilt with the purchase token taken from the JSON, where the
            // Google handler uses the signature.
            PurchaseClient.PurchaseData purchase = new PurchaseClient.PurchaseData(data.getItemType(), data.getOriginalJson(), data.getPurchaseToken());
            client.consumeAsync(API_VERSION, purchase, new PurchaseClient.Listener<PurchaseClient.PurchaseData>() {
                @Override
                public void onSuccess(PurchaseClient.PurchaseData result) {
                    succeeded.add(data);
                    done();
                }

                @Override
                public void onError(int code, String msg) {
                    failed.put(data, new PurchaseResult(code, msg));
                    done();
                }

                private void done() {
                    // Reports only when the last answer arrives. For 3 purchases with 2 successes
                    // and 1 failure, the third answer makes 2 + 1 == 3 and fires the callback
                    // once. With an empty list no listener is created, so the callback never
                    // fires.
                    if (succeeded.size() + failed.size() == purchases.size()) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("CONSUME_SUCCESS_LIST", succeeded);
                        result.put("CONSUME_FAIL_MAP", failed);
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    @Override
    public boolean isSubscriptionSupported() {
        // True only after a successful connect, whatever the store itself supports.
        return connected;
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The ONE store client reports purchases through its listener.
    }

    @Override
    public void dispose() {
        // Guards the case where dispose is called before init created a client.
        if (client != null) {
            client.terminate();
        }
    }

    private static StorePurchaseData toStoreData(PurchaseClient.PurchaseData p) {
        // Keeps the product type, original JSON and signature.
        return new StorePurchaseData(p.getProductType(), p.getOriginalJson(), p.getSignature());
    }
}
