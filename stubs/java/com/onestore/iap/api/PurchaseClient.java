// Stand-in for the ONE store IAP SDK client (API v5); a stand-in, not the real library.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ONE store service is unavailable until a test installs it with a catalogue; a purchase is
 * canceled (unpaid) until setPaid(true).
 */
public class PurchaseClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    public interface Listener<T> {
        void onSuccess(T result);

        void onError(int code, String message);
    }

    /** productId -> {type, price} */
    private static final Map<String, String[]> catalogue = new LinkedHashMap<>();
    /** purchaseToken -> purchase */
    private static final Map<String, PurchaseData> owned = new LinkedHashMap<>();
    private static boolean installed;
    private static boolean paid;
    private static int orders;

    /**
     * Installs the ONE store service with products {productId, type ("inapp"/"auto"), price}.
     */
    public static synchronized void install(String[]... products) {
        installed = true;
        for (String[] p : products) {
            catalogue.put(p[0], new String[]{p[1], p[2]});
        }
    }

    public static synchronized void uninstall() {
        installed = false;
        paid = false;
        catalogue.clear();
        owned.clear();
    }

    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static class PurchaseData {
        private final String productType;
        private final String originalJson;
        private final String purchaseToken;

        public PurchaseData(String productType, String originalJson, String purchaseToken) {
            this.productType = productType;
            this.originalJson = originalJson;
            this.purchaseToken = purchaseToken;
        }

        public String getProductType() {
            return productType;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        /**
         * Only a hex hash of the JSON, which no key can verify; the ONE store signs the purchase
         * data so that the app's public key can check it.
         */
        public String getSignature() {
            return Integer.toHexString(originalJson.hashCode());
        }

        public String getPurchaseToken() {
            return purchaseToken;
        }
    }

    private boolean connected;

    /**
     * Context and public key are dropped, so no signature is ever checked with the key.
     */
    public PurchaseClient(Context context, String base64PublicKey) {
    }

    public void connect(Listener<Void> listener) {
        connected = installed;
        if (connected) {
            listener.onSuccess(null);
        } else {
            listener.onError(RESULT_SERVICE_UNAVAILABLE, "ONE store service is not installed");
        }
    }

    public void terminate() {
        connected = false;
    }

    /**
     * Details JSON per known product of the type: productId, type, price, price_currency_code.
     */
    public void queryProductsAsync(int apiVersion, List<String> productIds, String productType, Listener<List<String>> listener) {
        if (!connected) {
            listener.onError(RESULT_SERVICE_UNAVAILABLE, "not connected");
            return;
        }
        List<String> details = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (String id : productIds) {
                String[] p = catalogue.get(id);
                if (p != null && p[0].equals(productType)) {
                    details.add("{\"productId\":\"" + id + "\",\"type\":\"" + p[0] + "\",\"price\":\"" + p[1] + "\",\"price_currency_code\":\"KRW\"}");
                }
            }
        }
        listener.onSuccess(details);
    }

    public void queryPurchasesAsync(int apiVersion, String productType, Listener<List<PurchaseData>> listener) {
        if (!connected) {
            listener.onError(RESULT_SERVICE_UNAVAILABLE, "not connected");
            return;
        }
        List<PurchaseData> list = new ArrayList<>();
        synchronized (PurchaseClient.class) {
            for (PurchaseData p : owned.values()) {
                if (p.productType.equals(productType)) {
                    list.add(p);
                }
            }
        }
        listener.onSuccess(list);
    }

    /**
     * Activity, request code, product name, game user id and promotion flag are ignored, and the
     * listener answers at once; the ONE store instead opens its own payment screen.
     */
    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId, String productName,
                                        String productType, String devPayload, String gameUserId, boolean promotionApplicable,
                                        Listener<PurchaseData> listener) {
        PurchaseData purchase = null;
        int code;
        synchronized (PurchaseClient.class) {
            String[] p = catalogue.get(productId);
            if (!connected) {
                code = RESULT_SERVICE_UNAVAILABLE;
            } else if (p == null || !p[0].equals(productType)) {
                code = RESULT_ITEM_UNAVAILABLE;
            } else if (!paid) {
                code = RESULT_USER_CANCELED;
            } else {
                purchase = buy(productId, devPayload);
                code = purchase == null ? RESULT_ITEM_ALREADY_OWNED : RESULT_OK;
            }
        }
        if (purchase != null) {
            listener.onSuccess(purchase);
        } else {
            listener.onError(code, code == RESULT_USER_CANCELED ? "user canceled" : "purchase failed");
        }
    }

    /**
     * Records a paid purchase; null when the product is already owned.
     */
    private static synchronized PurchaseData buy(String productId, String devPayload) {
        for (PurchaseData p : owned.values()) {
            if (p.originalJson.contains("\"productId\":\"" + productId + "\"")) {
                return null;
            }
        }
        orders++;
        String token = "onestore." + productId + "." + orders;
        try {
            String json = new JSONObject().put("orderId", "ONESTORE-" + orders).put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseId", "P" + orders)
                    .put("developerPayload", devPayload).put("purchaseToken", token).put("purchaseState", 0).toString();
            PurchaseData data = new PurchaseData(catalogue.get(productId)[0], json, token);
            owned.put(token, data);
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    public void consumeAsync(int apiVersion, PurchaseData purchase, Listener<PurchaseData> listener) {
        boolean removed;
        synchronized (PurchaseClient.class) {
            removed = connected && owned.remove(purchase.getPurchaseToken()) != null;
        }
        if (removed) {
            listener.onSuccess(purchase);
        } else {
            listener.onError(RESULT_ITEM_NOT_OWNED, "item not owned");
        }
    }
}
