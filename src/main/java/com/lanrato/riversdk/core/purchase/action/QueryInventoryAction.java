/*
 * Queries store product details for the chain's product id and moves the purchase chain on with
 * them. run sends the query through chain.purchaseHandler. On success, handleQuerySuccess caches
 * the details per product id and proceeds with them. On failure or error, the callback logs,
 * reports with code 10001 and hands off to handleQueryFailure. The shared retryCount field lets
 * the first failure send the chain back one step, while a later failure falls back to cached
 * details or ends the chain with onFailure; cancel is reported and ends the chain without a retry.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDetailsCache;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryInventoryAction extends Action<Object> {
    public static final String TAG = "QueryAction";

    /**
     * Counts retries for this action instance. Only 0 and 1 are ever set here, and nothing in this
     * class resets it, so one instance allows a single step-back retry.
     */
    protected AtomicInteger retryCount = new AtomicInteger(0);

    public QueryInventoryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Action.Callback2 chained, final Object data) {
        final ActionChain chain = (ActionChain) chained;
        chain.purchaseHandler.queryInventory(chain.activityRef.get(),
                chain.purchaseInfo.getProductId(),
                new PurchaseCallback<PurchaseProductDetails>() {
                    @Override
                    public void onSuccess(PurchaseProductDetails purchaseProductDetails) {
                        handleQuerySuccess(chain, purchaseProductDetails);
                    }

                    @Override
                    public void onFailure(int pStatusCode, String pErrorMsg) {
                        // The retry count is appended only to the logged and reported text;
                        // handleQueryFailure still receives the plain store message.
                        String errorMsg = pErrorMsg + " retryTimes=" + retryCount.get();
                        LogHelper.w(TAG, "queryInventory onFailure["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + errorMsg);
                        // 记录商品查询错误时的订单状态信息
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10001,
                                pStatusCode,
                                errorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);
                        handleQueryFailure(chain, pStatusCode, pErrorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported with status -1 and message "cancel", then finishes
                        // the chain without touching retryCount, so a cancel never triggers the
                        // retry path.
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10001,
                                -1,
                                "cancel",
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        chain.callback.onCancel();
                    }

                    @Override
                    public void onError(int pStatusCode, String pErrorMsg, Map<String, Object> extInfo) {

                        String errorMsg = pErrorMsg + " retryTimes=" + retryCount.get();
                        LogHelper.w(TAG, "queryInventory onError["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + errorMsg);
                        // 记录商品查询错误时的订单状态信息
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10001,
                                pStatusCode,
                                errorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        handleQueryFailure(chain, pStatusCode, pErrorMsg);
                    }
                }
        );
    }

    /**
     * Worked case: the first failure sees retryCount 0, sets it to 1 and asks the chain to proceed
     * from index chain.index - 1 with null data. If that rerun reaches this action and fails
     * again, retryCount is 1, so the cache branch runs instead of another step back.
     */
    protected void handleQueryFailure(ActionChain chain,int pStatusCode, String pErrorMsg){
        // 原生订单查询重试机制：首次失败回到上一步重试一次
        if (retryCount.get() == 0) {
            retryCount.getAndIncrement();
            chain.proceed(null, chain.index - 1);
        } else {
            // Details saved by an earlier successful query of the same product id let the chain
            // continue as if this query had succeeded. With no cached entry, the chain ends with
            // the store's own status code and message.
            PurchaseProductDetails orderProductDetails = PurchaseDetailsCache.get(chain.activityRef.get().getApplicationContext(),
                    chain.purchaseInfo.getProductId());
            if (orderProductDetails != null) {
                chain.proceed(orderProductDetails);
            } else {
                // query error notify msg
                String msg = "[ code = " + pStatusCode + " ] " + pErrorMsg;
                LogHelper.w(TAG, "queryInventory onError msg = " + msg);
                chain.callback.onFailure(pStatusCode, pErrorMsg);
            }

        }
    }

    protected void handleQuerySuccess(ActionChain chain,PurchaseProductDetails productDetails) {
        // A success that carries null details is treated as a failure with code 10001, skipping
        // both the cache and the retry.
        if (productDetails == null) {
            LogHelper.w(TAG, "query inventory error! productDetails is null");
            chain.callback.onFailure(10001, "query inventory error! productDetails is null");
            return;
        }
        // Saving before proceeding keeps the cache filled for the fallback in handleQueryFailure
        // when a later query of this product fails.
        PurchaseDetailsCache.save(chain.activityRef.get().getApplicationContext(),
                chain.purchaseInfo.getProductId(), productDetails);

        chain.proceed(productDetails);
    }

}
