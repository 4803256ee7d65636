/*
 * Asks the server, through the chain's PurchaseRequester, to deliver each store purchase. All
 * requests are issued at once, and the flow waits for every callback before moving on. Purchases
 * whose delivery ends in onError are collected and passed to the next step when the last callback
 * arrives. Otherwise the last callback ends the flow with the caller's success, failure or cancel.
 * Each failure, error and cancel is reported per purchase under stage code 10006.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.ProductResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 发货
 */
public class DeliverAction extends Action<List<StorePurchaseData>> {

    public static final String TAG = "DeliverAction";

    public DeliverAction(String actionName) {
        super(actionName);
    }

    /**
     * Delivers each purchase. Each callback, on whichever thread it arrives, takes its purchase out
     * of remaining; the one that empties it acts on the chain, the others only report. If any
     * delivery ended in onError, that last callback passes those purchases on instead.
     */
    @Override
    public void run(final Callback2 callback2, List<StorePurchaseData> storePurchaseDataList) {
        final ActionChain chain = (ActionChain) callback2;
        if (storePurchaseDataList != null && storePurchaseDataList.size() != 0) {
            // remaining is a private copy, so removals never touch the caller's list. It holds the
            // purchases whose callback has not yet arrived.
            final List<StorePurchaseData> remaining = new ArrayList<>();
            remaining.addAll(storePurchaseDataList);
            // Synchronized because delivery callbacks may arrive on different threads.
            final List<StorePurchaseData> faildList = Collections.synchronizedList(new ArrayList<StorePurchaseData>());
            for (int i = 0; i < storePurchaseDataList.size(); i++) {
                // 依次取出待发货的商品
                final StorePurchaseData purchase = storePurchaseDataList.get(i);
                chain.purchaseRequester.deliver(chain.activityRef.get(), chain.purchaseInfo, purchase, new PurchaseCallback<ProductResult>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, errorCode, errorMsg, chain.purchaseContext.getPlatform(), purchase);
                        boolean last = takeOut(remaining, purchase);
                        // onFailure purchases are not added to faildList, so they are not handed
                        // on. If nothing ended in onError, the last callback's own outcome decides
                        // the result. Example: A fails, then B succeeds last; faildList is empty,
                        // so the caller gets onSuccess with B's product id.
                        if (last && faildList.size() > 0) {
                            callback2.proceed(faildList);
                        } else if (last) {
                            chain.callback.onFailure(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ProductResult productResult) {
                        boolean last = takeOut(remaining, purchase);
                        if (last && faildList.size() > 0) {
                            callback2.proceed(faildList);
                        } else if (last) {
                            // 最后一个发货成功则回调成功
                            Bundle bundle = new Bundle();
                            // Only the product id of the purchase whose callback arrived last goes
                            // into the Bundle.
                            bundle.putString("PRODUCT_ID", productResult.getProductId());
                            chain.callback.onSuccess(bundle);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                        LogHelper.e(TAG, "devliver onError[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, errorCode, errorMsg, chain.purchaseContext.getPlatform(), purchase);
                        // Added before takeOut, so the callback that empties remaining, whether
                        // this one or another thread's, already finds this purchase in faildList.
                        // Example: A ends in onError, then B succeeds last; B proceeds with [A].
                        faildList.add(purchase);
                        if (takeOut(remaining, purchase)) {
                            // 最后一个发货失败，进行补单
                            callback2.proceed(faildList);
                        }
                    }

                    @Override
                    public void onCancel() {
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, -1, "cancel", chain.purchaseContext.getPlatform(), purchase);
                        boolean last = takeOut(remaining, purchase);
                        if (last && faildList.size() > 0) {
                            callback2.proceed(faildList);
                        } else if (last) {
                            chain.callback.onCancel();
                        }
                    }
                });
            }

        } else {

            // A null or empty list ends the flow with code 10004 and the generic unknown-error
            // message.
            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            notifyUnknownError(10004, chain.callback);
        }
    }

    /**
     * Removes the purchase from remaining; true for the one call that leaves it empty.
     */
    private static boolean takeOut(List<StorePurchaseData> remaining, StorePurchaseData purchase) {
        synchronized (remaining) {
            remaining.remove(purchase);
            return remaining.isEmpty();
        }
    }

}
