/*
 * Runs Google Play in-app billing for one-time and subscription products through an IabHelper and
 * reports outcomes through PurchaseCallback. init builds the helper and starts its asynchronous
 * setup. Every other operation except queryProductDetails returns silently while no helper exists.
 * Otherwise each starts an async IabHelper call whose listener passes IabResult and Inventory to a
 * private handler, which turns them into onSuccess or an onFailure code: 10003 for init, 10004 for
 * query, 10005 for purchase, 10006 for consume and 10000 for cancellation. The host Activity must
 * forward onActivityResult through handleActivityResult and call dispose when finished.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * GooglePlay 支付操作包装类
 */
public class GooglePlayBillingApi {

    public static final String TAG = "GooglePlayBillingApi";
    /**
     * Passed as the request code to both purchase launches; the matching activity result reaches
     * the helper through handleActivityResult.
     */
    public static final int PURCHASE_REQUEST_CODE = 1888;

    /**
     * Only a successful setup sets this, and nothing resets it, so a later failed init leaves it
     * true; dispose reads it to decide whether to call disposeWhenFinished.
     */
    private AtomicBoolean setupComplete = new AtomicBoolean(false);
    /**
     * Stays null until init runs and is replaced on each init call; the null guards in the public
     * methods check this field.
     */
    private IabHelper iabHelper = null;

    /**
     * 初始化并连接GooglePlay的billingservice
     *
     * @param activity    当前activity
     * @param google_api_key 创建应用的base64EncodedPublicKey
     * @param callback 初始化结果回调
     */
    public void init(Activity activity, String google_api_key, final PurchaseCallback<Integer> callback) {
        LogHelper.d(TAG, "init google_api_key = " + google_api_key);

        // Bad input throws synchronously instead of reaching the callback, so callers of init must
        // be ready for IllegalArgumentException.
        if (StringUtils.isEmpty(google_api_key) || callback == null) {
            throw new IllegalArgumentException("google api key or callback is null!");
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        // The caller still holds the activity here, so get() returns it; the listener below
        // captures only the weak reference, not the Activity itself.
        iabHelper = new IabHelper(activityRef.get(), google_api_key);
        //打印IabHelper调试日志
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A null result falls back to a localized message looked up by resource name
                // through ResourceUtils.
                if (result == null) {
                    callback.onFailure(10003, activityRef.get().getApplicationContext().getString(ResourceUtils.getStringId(activityRef.get().getApplicationContext(), "r1_gp_init_exception")));
                } else if (result.isFailure()) {
                    LogHelper.d(TAG, "onIabSetupFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                    // Failure text has the form "[response]:message", e.g. response 3 with message
                    // "Billing unavailable" gives "[3]:Billing unavailable".
                    callback.onFailure(10003, "[" + result.getResponse() + "]:" + result.getMessage());
                } else {
                    // compareAndSet keeps the flag true once set, even if setup finishes again
                    // after a repeated init.
                    setupComplete.compareAndSet(false, true);
                    callback.onSuccess(1);
                }
            }
        });
    }

    /**
     * 查询GooglePlay商品信息及已购列表
     *
     * @param activity    当前activity
     * @param productId 商品id
     * @param callback 查询结果回调
     */
    public void queryInventory(Activity activity, final String productId, final PurchaseCallback<Map<String, Object>> callback) {
        // Before init there is no helper, so the call ends without invoking the callback or
        // throwing.
        if (iabHelper==null){
            return;
        }

        LogHelper.d(TAG, "queryInventory productId = " + productId);

        // This check runs after the helper check, so without a helper even empty arguments return
        // quietly instead of throwing.
        if (StringUtils.isEmpty(productId) || callback == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // The one product id goes in the in-app item list; the subscription list argument below is
        // null.
        ArrayList skuList = new ArrayList<String>();
        skuList.add(productId);
        try {
            iabHelper.queryInventoryAsync(true, skuList, null,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            handleInventoryResult(activityRef.get().getApplicationContext(), productId, result, inventory, callback);
                        }
                    });

        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:" + e.getMessage());
            // The helper refuses to start a second async operation while one is running; that case
            // is reported synchronously as 10004.
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * 处理queryInventory返回结果
     */
    private void handleInventoryResult(final Context context, final String productId, IabResult result, Inventory inventory, final PurchaseCallback<Map<String, Object>> callback) {
        // Three outcomes: a null result uses a resource message, a failed result or null inventory
        // uses the "[response]:message" form, and only a usable inventory goes on to the product
        // check.
        if (result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");
            callback.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
        } else if (result.isFailure() || inventory == null) {
            LogHelper.d(TAG, "onQueryInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
        } else {
            //查询到了商品信息
            if (inventory.getSkuDetails(productId) == null) {
                callback.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists")));
            } else {
                //查询是否有未消耗的单次inapp商品
                List<Purchase> purchasedList = inventory.getAllPurchases();
                List<Purchase> consumeList = new ArrayList<>();
                Map<String, Object> map = new HashMap<>();
                if (purchasedList != null && purchasedList.size() > 0) {
                    LogHelper.d(TAG, "onQueryInventoryFinished purchasedList size = " + purchasedList.size());
                    for (int i = 0; i < purchasedList.size(); i++) {
                        Purchase purchase = purchasedList.get(i);
                        //处理单次的INAPP消耗品
                        if ("inapp".equals(purchase.getItemType())) {
                            consumeList.add(purchase);
                        }
                    }
                }

                // The map holds either hasConsume=true with purchase_list or hasConsume=false with
                // skuDetail, never both; e.g. two owned in-app purchases give hasConsume=true, a
                // list of two and no skuDetail.
                if (consumeList.size() > 0) {
                    map.put("hasConsume", true);
                    map.put("purchase_list", consumeList);
                } else {
                    map.put("hasConsume", false);
                    map.put("skuDetail", inventory.getSkuDetails(productId));
                }
                callback.onSuccess(map);
            }
        }
    }

    /**
     * 拉起指定商品id的GooglePlay支付页面
     *
     * @param activity    当前activity
     * @param purchaseSku purchase productId
     * @param orderId 开发者订单号
     * @param callback 支付结果回调
     */
    public void launchPurchaseFlow(Activity activity, String purchaseSku, final String orderId, final PurchaseCallback<Purchase> callback) {
        if (iabHelper==null){
            return;
        }

        LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);

        // Unlike queryInventory, bad arguments here are only logged; the method returns without
        // exception or callback.
        if (StringUtils.isEmpty(purchaseSku) || callback == null) {
            LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        // A non-empty orderId is required, and it is passed as the last argument of the helper's
        // purchase flow.
        if (StringUtils.isEmpty(orderId)) {
            //订单号为空时不拉起支付页面
            LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        try {
            // The live activity starts the flow, while the listener reaches a Context only through
            // the weak reference.
            iabHelper.launchPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            // The listener runs once the helper processes the purchase outcome,
                            // which arrives with PURCHASE_REQUEST_CODE through
                            // handleActivityResult.
                            handlePurchaseResult(activityRef.get().getApplicationContext(), result, info, callback);
                        }
                    }, orderId
            );
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            callback.onFailure(10005, e.getMessage());
        }
    }

    /**
     * 处理GooglePlay返回结果
     *
     */
    private void handlePurchaseResult(Context context, IabResult result, Purchase info, PurchaseCallback<Purchase> callback) {
        // Maps a purchase outcome for both the in-app and the subscription flows: null gives 10005
        // with a resource message, and success passes info on unchanged.
        if (result == null) {
            callback.onFailure(10005, context.getString(ResourceUtils.getStringId(context, "r1_gp_billing_exception")));
        } else if (result.isFailure()) {
            // 1 和 -1005 视为用户取消
            if (result.getResponse() == 1 || result.getResponse() == -1005) {
                // Cancellation is reported as 10000 with the bare message and no "[response]:"
                // prefix, e.g. response -1005 gives onFailure(10000, message).
                callback.onFailure(10000, result.getMessage());
            } else {
                // Any other failure response becomes 10005 with the "[response]:message" text.
                callback.onFailure(10005, "[" + result.getResponse() + "]:" + result.getMessage());
            }
        } else {
            callback.onSuccess(info);
        }
    }

    /**
     * 消耗单次的itemType="inapp"的商品 index下标一一对应
     *
     * @param activity    当前activity
     * @param purchaseList purchase info
     * @param callback 消耗成功/失败统计列表回调
     */
    public void consumePurchases(Activity activity, final List<Purchase> purchaseList, final PurchaseCallback<Map<String, Object>> callback) {
        if (iabHelper==null){
            return;
        }

        LogHelper.d(TAG, "consumeAsync purchaseList size = " + (purchaseList == null ? "null" : "" + purchaseList.size()));

        // An empty or null list or a null callback only logs and returns, so the caller gets no
        // callback.
        if (purchaseList == null || purchaseList.size() == 0 || callback == null) {
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        try {
            // The helper reports one result per purchase, and the listener pairs them by list
            // index.
            iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                @Override
                public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    // A null or empty results list is treated as a whole-batch failure, 10006,
                    // with a resource message.
                    if (results == null || results.size() == 0) {
                        callback.onFailure(10006, activityRef.get().getApplicationContext().getString(ResourceUtils.getStringId(activityRef.get().getApplicationContext(), "r1_gp_consume_exception")));
                    } else {
                        Map<Purchase, IabResult> failedMap = new HashMap<>();
                        List<Purchase> successList = new ArrayList<>();

                        // The loop is driven by the size of results and reads purchases at the
                        // same index, so purchases needs at least that many entries.
                        int resultSize = results.size();
                        for (int i = 0; i < resultSize; i++) {
                            IabResult result = results.get(i);
                            Purchase purchase = purchases.get(i);
                            if (result.isFailure()) {
                                LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail purchase = " + purchase.toString());
                                LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = " + result.getResponse() + " msg = " + result.getMessage());
                                failedMap.put(purchase, result);
                            } else {
                                successList.add(purchase);
                            }
                        }

                        // onSuccess fires even when every consume failed; callers must inspect
                        // both entries. E.g. three purchases where the second fails give
                        // consume_succ_list [first, third] and consume_fail_map {second: its
                        // result}.
                        Map<String, Object> resultMap = new HashMap<>();
                        resultMap.put("consume_fail_map", failedMap);
                        resultMap.put("consume_succ_list", successList);
                        callback.onSuccess(resultMap);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * 消耗单次指定的itemType="inapp"的商品
     *
     * @param activity    当前activity
     * @param purchase 购买信息
     * @param callback 消耗成功/失败回调
     */
    public void consumePurchase(Activity activity, Purchase purchase, final PurchaseCallback<Purchase> callback) {
        if (iabHelper==null){
            return;
        }

        // A null purchase or callback returns without any callback.
        if (purchase == null || callback == null) {
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        try {
            iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // Here purchase is the listener's own parameter, which shadows the argument,
                    // so the helper's reported purchase is what gets checked and returned.
                    if (result == null || purchase == null) {
                        callback.onFailure(10006, activityRef.get().getApplicationContext().getString(ResourceUtils.getStringId(activityRef.get().getApplicationContext(), "r1_gp_consume_exception")));
                    } else {
                        if (result.isFailure()) {
                            LogHelper.w(TAG, "consumeAsync onConsumeFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                            callback.onFailure(10006, "[" + result.getResponse() + "]:" + result.getMessage());
                        } else {
                            callback.onSuccess(purchase);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10006, e.getMessage());
        }
    }

    /**
     * Must be called from the host Activity's onActivityResult for purchase flows to complete;
     * before init nothing is forwarded.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispose() {
        // Without a successful setup, dispose does nothing, and iabHelper keeps its reference
        // either way, so the null guards elsewhere still pass afterwards.
        if (iabHelper != null && setupComplete.get()) {
            iabHelper.disposeWhenFinished();
        }
    }

    //*****************************************************************************
    //------------------------ 基于IabHelper二次封装部分API ---------------------------
    //******************************************************************************

    public void initAndQueryProductDetails(Activity activity, String google_api_key, List<String> skus, final PurchaseCallback<JSONObject> callback) {
        // Chains init and queryProductDetails: the query starts only after setup succeeds, and
        // init's failure, cancel and error calls are forwarded unchanged to the JSON callback.
        init(activity, google_api_key, new PurchaseCallback<Integer>() {

            @Override
            public void onSuccess(Integer data) {
                // activity and skus are captured effectively-final parameters, so the query uses
                // the same list the caller passed in.
                queryProductDetails(activity, skus, callback);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callback.onFailure(errorCode, msg);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> payExtension) {
                callback.onError(errorCode, errorMsg, payExtension);
            }
        });
    }

    /**
     * 查询GoogleItem详情
     */
    public void queryProductDetails(Activity activity, List<String> skus, final PurchaseCallback<JSONObject> callback) {
        // Builds a JSONObject that maps each requested sku to its details' raw JSON, or reports
        // 10004 on the first sku that cannot be resolved.
        try {

            final WeakReference<Activity> activityRef = new WeakReference<>(activity);

            // The skus go in the in-app item list with no subscription list, so subscription ids
            // are not looked up here.
            iabHelper.queryInventoryAsync(true, skus, null,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                            if (result == null || inventory == null) {
                                // A null result or inventory stops the query before the loop; the
                                // string id is resolved with the captured activity, the text
                                // through the weak reference.
                                callback.onFailure(10004, activityRef.get().getString(ResourceUtils.getStringId(activity, "r1_gp_query_exception")));
                                return;
                            }

                            JSONObject responseObject = new JSONObject();

                            for (int i = 0; i < skus.size(); i++) {
                                try {
                                    String sku = skus.get(i);
                                    // Failure is checked inside the loop, so an empty skus list
                                    // skips it and succeeds with an empty object; with skus
                                    // ["a","b"] and "b" missing, onFailure(10004, message) fires
                                    // and the entry for "a" is dropped.
                                    if (result.isFailure() || inventory.getSkuDetails(sku) == null) {
                                        LogHelper.d(TAG, "---onQueryInventoryFinished---sku=" + sku + "result:" + result.getMessage());
                                        callback.onFailure(10004, result.getMessage());
                                        return;
                                    }
                                    // A JSON exception from put is printed and the loop continues,
                                    // so that sku is simply left out of the response.
                                    responseObject.put(sku, inventory.getSkuDetails(sku).getmJson());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            callback.onSuccess(responseObject);

                        }
                    });
        } catch (IabHelper.IabAsyncInProgressException e) {
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * Returns whether subscriptions are supported.
     */
    public boolean isSubscriptionSupported() {
        // Returns false before init, and otherwise whatever the helper reports.
        return iabHelper != null ? iabHelper.subscriptionsSupported() : false;
    }

    /**
     * 查询GooglePlay订阅商品信息
     *
     * @param activity    当前activity
     * @param productId 商品id
     * @param callback 查询结果回调
     */
    public void querySubscriptionInventory(final Activity activity, final String productId, final PurchaseCallback<Map<String, Object>> callback) {
        if (iabHelper==null){
            return;
        }

        LogHelper.d(TAG, "querySubscriptionInventory productId = " + productId);

        // As with queryInventory, this throws only after a helper exists.
        if (StringUtils.isEmpty(productId) || callback == null) {
            throw new IllegalArgumentException("product id or callback is null!");
        }

        // Here the product id goes in the subscription list, the third argument, and the in-app
        // list is null.
        ArrayList skuList = new ArrayList<String>();
        skuList.add(productId);
        try {
            iabHelper.queryInventoryAsync(true, null, skuList,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // This listener passes the captured activity directly, not through a
                            // weak reference.
                            handleSubscriptionInventoryResult(activity, productId, result, inventory, callback);
                        }
                    });

        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:" + e.getMessage());
            callback.onFailure(10004, e.getMessage());
        }
    }

    /**
     * 处理订阅商品queryInventory返回结果
     */
    private void handleSubscriptionInventoryResult(final Activity activity, final String productId, IabResult result, Inventory inventory, final PurchaseCallback<Map<String, Object>> callback) {
        // Same null and failure branches as handleInventoryResult, but owned subscriptions are
        // never examined: success always reports hasConsume=false with skuDetail.
        if (result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");
            callback.onFailure(10004, activity.getString(ResourceUtils.getStringId(activity, "r1_gp_query_exception")));
        } else if (result.isFailure() || inventory == null) {
            LogHelper.d(TAG, "onQuerySubscriptionInventoryFinished result response = " + result.getResponse() + " msg = " + result.getMessage());
            callback.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
        } else {
            //查询到了商品信息
            if (inventory.getSkuDetails(productId) == null) {
                callback.onFailure(10004, activity.getString(ResourceUtils.getStringId(activity, "r1_gp_product_id_not_exists")));
            } else {
                Map<String, Object> map = new HashMap<>();
                map.put("hasConsume", false);
                map.put("skuDetail", inventory.getSkuDetails(productId));

                callback.onSuccess(map);
            }
        }
    }

    /**
     * 拉起指定订阅商品id的GooglePlay支付页面
     *
     * @param activity    当前activity
     * @param purchaseSku purchase productId
     * @param orderId 开发者订单号
     * @param callback 支付结果回调
     */
    public void launchSubscriptionPurchaseFlow(final Activity activity, String purchaseSku, final String orderId, final PurchaseCallback<Purchase> callback) {
        if (iabHelper==null){
            return;
        }

        LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = " + purchaseSku + " orderId = " + orderId);

        if (StringUtils.isEmpty(purchaseSku) || callback == null) {
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            return;
        }

        if (StringUtils.isEmpty(orderId)) {
            //订单号为空时不拉起支付页面
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");
            return;
        }

        if (callback == null) {
            //如果没设置回调不需要调用iabhelper的方法
            LogHelper.w(TAG, "launchSubscriptionPurchaseFlow listener is null!");
            return;
        }

        try {
            // Subscription results go through the same handlePurchaseResult, so cancellation and
            // error codes match the in-app flow.
            iabHelper.launchSubscriptionPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            handlePurchaseResult(activity, result, info, callback);
                        }
                    }, orderId
            );
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : " + e.getMessage());
            // A busy helper is reported synchronously as 10005, matching launchPurchaseFlow.
            callback.onFailure(10005, e.getMessage());
        }
    }
}
