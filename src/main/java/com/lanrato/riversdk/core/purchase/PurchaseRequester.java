/*
 * Talks to the SDK's store server for one purchase: requestOrderId asks for an order id before the
 * store flow starts, and deliver reports a completed store purchase for delivery. Both build a
 * Bundle, turn it into parameters with the game's SECRETKEY through buildRequestEntity, and send
 * them with post. post checks the server's result code and passes the data object on to a
 * per-request Answer. The store chosen at construction fixes whether each URL uses the ONE store
 * path or the Google Play path.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.facebook.request.WebRequestUtil;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.ProductResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import java.util.Map;

import org.json.JSONObject;

/**
 * The store server side of a purchase: order id (submit) and delivery (callback), signed like the
 * other SDK requests.
 */
public class PurchaseRequester extends WebRequestUtil {
    public static final String TAG = "PurchaseRequester";
    /**
     * Fixed at construction: every platform other than ONESTORE, null included, uses the Google
     * Play paths.
     */
    private final boolean oneStore;

    public PurchaseRequester(PlatformInfo.Platform platform) {
        this.oneStore = platform == PlatformInfo.Platform.ONESTORE;
    }

    private String url(String oneStorePath, String googlePlayPath) {
        // Both paths hang off the same store base URL; only the suffix differs by store.
        return GlobalApiConstants.getStoreUrl() + (oneStore ? oneStorePath : googlePlayPath);
    }

    private Map<String, String> sign(Bundle bundle) {
        return buildRequestEntity(SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY"), bundle);
    }

    /**
     * 获取订单号: data.orderId of the answer becomes the OrderIdInfo.
     */
    public void requestOrderId(Activity activity, final PurchaseInfo info, PurchaseProductDetails details, final PurchaseCallback<OrderIdInfo> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", info.getProductId());
        // String.valueOf turns a null field into the text "null", so these keys always carry a
        // value; productId, price and currency are passed through as they are.
        bundle.putString("cpOrderId", String.valueOf(info.getCpOrderId()));
        bundle.putString("cpProductId", String.valueOf(info.getCpProductId()));
        bundle.putString("remark", String.valueOf(info.getRemark()));
        bundle.putString("serverId", String.valueOf(info.getServerId()));
        bundle.putString("roleId", String.valueOf(info.getRoleId()));
        bundle.putString("roleName", String.valueOf(info.getRoleName()));
        bundle.putString("roleLevel", String.valueOf(info.getRoleLevel()));
        bundle.putString("purchaseType", String.valueOf(info.getPurchaseType()));
        bundle.putString("price", details.getPrice());
        bundle.putString("currency", details.getCurrency());
        post(activity, url(GlobalApiConstants.ONE_STORE_SUBMIT, GlobalApiConstants.GOOGLE_PLAY_SUBMIT), sign(bundle), callback, new Answer() {
            @Override
            public void onData(JSONObject data) {
                String orderId = data.optString("orderId");
                // optString gives "" for a missing key, so an absent orderId and an empty one both
                // fail with 10003.
                if (orderId.isEmpty()) {
                    callback.onFailure(10003, "order id is empty");
                } else {
                    callback.onSuccess(new OrderIdInfo(orderId, info.getProductId()));
                }
            }
        });
    }

    /**
     * 发货: a transport error goes to onError, so the purchase is kept for resupply.
     */
    public void deliver(Activity activity, PurchaseInfo info, final StorePurchaseData purchase, final PurchaseCallback<ProductResult> callback) {
        Map<String, String> params = buildResupplyParams(activity, purchase);
        // remove both returns the target and takes "url" out of the map, so it is not posted as a
        // parameter.
        post(activity, params.remove("url"), params, callback, new Answer() {
            @Override
            public void onData(JSONObject data) {
                // Falls back to the purchase's own product id when the answer has none.
                callback.onSuccess(new ProductResult(data.optString("productId", purchase.getProductId())));
            }
        });
    }

    /**
     * The delivery request of a purchase, with its target under "url".
     */
    public Map<String, String> buildResupplyParams(Context context, StorePurchaseData purchase) {
        Bundle bundle = new Bundle();
        // The SDK order id is read from the purchase's developer payload.
        bundle.putString("orderId", purchase.getDeveloperPayload());
        bundle.putString("productId", purchase.getProductId());
        bundle.putString("storeOrderId", purchase.getOrderId());
        bundle.putString("purchaseToken", purchase.getPurchaseToken());
        bundle.putString("purchaseData", purchase.getOriginalJson());
        bundle.putString("signature", purchase.getSignature());
        Map<String, String> params = sign(bundle);
        // "url" is added after the parameters are built from the bundle, so buildRequestEntity
        // never receives it; callers must remove it before posting, as deliver does.
        params.put("url", url(GlobalApiConstants.ONE_STORE_CALLBACK, GlobalApiConstants.GOOGLE_PLAY_CALLBACK));
        return params;
    }

    /**
     * Receives only the data object of a successful answer; failures never reach it.
     */
    private interface Answer {
        void onData(JSONObject data);
    }

    /**
     * result 1 gives data to the answer; another result fails with the server's msg and result.
     */
    private void post(Activity activity, final String url, Map<String, String> params, final PurchaseCallback<?> callback, final Answer answer) {
        HttpRequestManager.getInstance().doPostRequest(activity, url, params, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, url + " result = " + result);
                if (result.optInt("result") == 1) {
                    JSONObject data = result.optJSONObject("data");
                    // A missing data object becomes an empty one, so answers can read it with
                    // optString defaults.
                    answer.onData(data == null ? new JSONObject() : data);
                } else {
                    // A missing result reads as 0 and fails with code 0; msg is "" when absent.
                    callback.onFailure(result.optInt("result"), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, url + " error = " + msg);
                // Transport failures always use code 10001 and no extra map.
                callback.onError(10001, msg, null);
            }
        });
    }
}
