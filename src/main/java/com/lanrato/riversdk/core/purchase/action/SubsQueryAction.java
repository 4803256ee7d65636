/*
 * Queries subscription product details for the chain's product id, mirroring QueryInventoryAction
 * for subscriptions. run calls chain.purchaseHandler.querySubsInventory. On success the details
 * are cached per product id and the chain proceeds with them. Failure and error are logged,
 * reported with code 10012 and passed to handleSubsQueryFailure. The retryCount field allows one
 * step-back retry per instance, after which a cached entry lets the chain continue and its absence
 * ends the chain with onFailure; cancel is reported and ends the chain without retrying.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDetailsCache;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SubsQueryAction extends Action<Object> {
    public static final String TAG = "SubsQueryAction";

    /**
     * Per-instance retry counter, moved only from 0 to 1 here and never reset in this class.
     */
    protected AtomicInteger retryCount = new AtomicInteger(0);

    public SubsQueryAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Action.Callback2 chained, final Object data) {
        final ActionChain chain = (ActionChain) chained;
        chain.purchaseHandler.querySubsInventory(chain.activityRef.get(),
                chain.purchaseInfo.getProductId(),
                new PurchaseCallback<PurchaseProductDetails>() {
                    @Override
                    public void onSuccess(PurchaseProductDetails productDetails) {
                        handleSubsQuerySuccess(chain, productDetails);
                    }

                    @Override
                    public void onFailure(int pStatusCode, String pErrorMsg) {
                        // The retry count goes only into the logged text; the report and the
                        // failure handler receive the plain store message.
                        String errorMsg = pErrorMsg + " retryTimes=" + retryCount.get();
                        LogHelper.w(TAG, "querySubsInventory onFailure["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + errorMsg);
                        // 记录商品查询错误时的订单状态信息
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10012,
                                pStatusCode,
                                pErrorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        handleSubsQueryFailure(chain, pStatusCode, pErrorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported with status -1 and message "cancel" and ends the
                        // chain; retryCount is left unchanged.
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10012,
                                -1,
                                "cancel",
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        chain.callback.onCancel();
                    }

                    @Override
                    public void onError(int pStatusCode, String pErrorMsg, Map<String, Object> extInfo) {
                        String errorMsg = pErrorMsg + " retryTimes=" + retryCount.get();
                        LogHelper.w(TAG, "querySubsInventory onError["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + errorMsg);
                        // 记录商品查询错误时的订单状态信息
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10012,
                                pStatusCode,
                                pErrorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);
                        handleSubsQueryFailure(chain, pStatusCode, pErrorMsg);
                    }
                });
    }

    /**
     * Worked case: the first failure finds retryCount 0, sets it to 1 and asks the chain to
     * proceed from chain.index - 1 with null data. A second failure after that rerun finds 1 and
     * reads the cache instead of stepping back again.
     */
    protected void handleSubsQueryFailure(ActionChain chain, int pStatusCode, String pErrorMsg) {
        // 原生订单查询重试机制：首次失败回到上一步重试一次
        if (retryCount.get() == 0) {
            retryCount.getAndIncrement();
            chain.proceed(null, chain.index - 1);
        } else {
            // The cache holds details saved by handleSubsQuerySuccess under this product id, so
            // the fallback only works after an earlier successful query of the same product.
            PurchaseProductDetails orderProductDetails = PurchaseDetailsCache.get(chain.activityRef.get().getApplicationContext(),
                    chain.purchaseInfo.getProductId());
            if (orderProductDetails != null) {
                // This fallback passes a one-element list, while handleSubsQuerySuccess passes the
                // details object itself, so the next step can receive either shape.
                List<PurchaseProductDetails> products = new ArrayList<>();
                products.add(orderProductDetails);
                chain.proceed(products);
            } else {
                // query error notify msg
                String msg = "[ code = " + pStatusCode + " ] " + pErrorMsg;
                LogHelper.w(TAG, "querySubsInventory onError msg = " + msg);
                // With no cached entry, the chain ends using the store's own status code and
                // message rather than a local code.
                chain.callback.onFailure(pStatusCode, pErrorMsg);
            }

        }
    }

    private void handleSubsQuerySuccess(ActionChain chain, PurchaseProductDetails productDetails) {
        // Null details from a success callback end the chain with code 10012, without caching or
        // retrying.
        if (productDetails == null) {
            LogHelper.w(TAG, "query subs inventory error! productDetails is null");
            chain.callback.onFailure(10012, "query subs inventory error! productDetails is null");
            return;
        }
        PurchaseDetailsCache.save(chain.activityRef.get().getApplicationContext(),
                chain.purchaseInfo.getProductId(), productDetails);

        chain.proceed(productDetails);
    }
}
