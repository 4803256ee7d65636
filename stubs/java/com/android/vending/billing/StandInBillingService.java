// Stand-in for the Play Store's billing service (catalogue, purchases, consume); a stand-in, not the real store.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tests register it as the binder for "com.android.vending.billing.InAppBillingService.BIND".
 * The buy screen answers "user canceled" until setPaid(true); its intent carries the screen's
 * result extras, to be handed back as onActivityResult data with RESULT_OK.
 */
public class StandInBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** token -> {type, sku, purchase json} */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private boolean paid;
    private int orders;
    /** One request code per buy screen, so that each PendingIntent carries its own answer. */
    private int buyScreens;

    public StandInBillingService(Context context) {
        this.context = context;
    }

    public StandInBillingService addProduct(String sku, String type, String price, String title) {
        try {
            catalogue.put(sku, new JSONObject().put("productId", sku).put("type", type).put("price", price)
                    .put("price_currency_code", "USD").put("title", title).put("description", title));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public synchronized boolean isOwned(String sku) {
        for (String[] p : owned.values()) {
            if (p[1].equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records a paid purchase of sku and returns its JSON (also what the buy screen does when paid).
     */
    public synchronized String buy(String sku, String developerPayload) throws JSONException {
        orders++;
        String token = "token." + sku + "." + orders + "." + Integer.toHexString(developerPayload.hashCode());
        String json = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        owned.put(token, new String[]{catalogue.get(sku).optString("type"), sku, json});
        return json;
    }

    static String sign(String data) {
        try {
            // Unlike Play, which signs purchase data with the app's RSA key, this is only a Base64
            // SHA-256 digest of the data, so it does not verify against the app's public key.
            return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject p = catalogue.get(sku);
            if (p != null && type.equals(p.optString("type"))) {
                details.add(p.toString());
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        JSONObject p = catalogue.get(sku);
        if (p == null || !type.equals(p.optString("type"))) {
            b.putInt("RESPONSE_CODE", 4); // item unavailable
            return b;
        }
        if (isOwned(sku)) {
            b.putInt("RESPONSE_CODE", 7); // already owned
            return b;
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
        if (paid) {
            try {
                // The purchase is recorded as soon as the buy intent is made, before any screen is
                // shown; in Play it exists only after the user pays.
                String json = buy(sku, developerPayload);
                screen.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", sign(json));
            } catch (JSONException e) {
                screen.putExtra("RESPONSE_CODE", 6);
            }
        } else {
            screen.putExtra("RESPONSE_CODE", 1); // user canceled: not paid
        }
        b.putInt("RESPONSE_CODE", 0);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, ++buyScreens, screen, PendingIntent.FLAG_IMMUTABLE));
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] p : owned.values()) {
            if (type.equals(p[0])) {
                data.add(p[2]);
                signatures.add(sign(p[2]));
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        // No INAPP_PURCHASE_ITEM_LIST is returned, though the real service sends the SKUs in it
        // alongside these two lists.
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String[] p = owned.get(purchaseToken);
        if (p == null || !"inapp".equals(p[0])) {
            return 8; // not owned
        }
        owned.remove(purchaseToken);
        return 0;
    }
}
