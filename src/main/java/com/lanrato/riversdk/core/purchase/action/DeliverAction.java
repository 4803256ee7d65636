package com.lanrato.riversdk.core.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.ProductResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.ArrayList;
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
     * Delivers each purchase. A callback acts on the chain only if remaining is empty when it
     * fires; otherwise it only reports.
     */
    @Override
    public void run(final Callback2 callback2, List<StorePurchaseData> storePurchaseDataList) {
        final ActionChain chain = (ActionChain) callback2;
        if (storePurchaseDataList != null && storePurchaseDataList.size() != 0) {
            final List<StorePurchaseData> remaining = new ArrayList<>();
            remaining.addAll(storePurchaseDataList);
            // Holds purchases whose delivery ended in onError; these are passed on together.
            final List<StorePurchaseData> faildList = new ArrayList<>();
            for (int i = 0; i < storePurchaseDataList.size(); i++) {
                // 依次取出待发货的商品
                final StorePurchaseData purchase = remaining.remove(0);
                chain.purchaseRequester.deliver(chain.activityRef.get(), chain.purchaseInfo, purchase, new PurchaseCallback<ProductResult>() {
                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(TAG, "devliver onFailure[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        // 10006 marks the delivery step in error reports.
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, errorCode, errorMsg, chain.purchaseContext.getPlatform(), purchase);
                        if (remaining.size() == 0) {
                            chain.callback.onFailure(errorCode, errorMsg);
                        }
                    }

                    @Override
                    public void onSuccess(ProductResult productResult) {
                        if (remaining.size() == 0) {
                            // 最后一个发货成功则回调成功
                            Bundle bundle = new Bundle();
                            bundle.putString("PRODUCT_ID", productResult.getProductId());
                            chain.callback.onSuccess(bundle);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                        LogHelper.e(TAG, "devliver onError[" + purchase.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, errorCode, errorMsg, chain.purchaseContext.getPlatform(), purchase);
                        // Unlike onFailure, onError keeps the purchase for the next action instead
                        // of ending the flow.
                        faildList.add(purchase);
                        if (remaining.size() == 0) {
                            // 最后一个发货失败，进行补单
                            callback2.proceed(faildList);
                        }
                    }

                    @Override
                    public void onCancel() {
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10006, -1, "cancel", chain.purchaseContext.getPlatform(), purchase);
                        if (remaining.size() == 0) {
                            chain.callback.onCancel();
                        }
                    }
                });
            }

        } else {

            LogHelper.e(TAG, "deliver error! the originalPurchase is empty!");
            // A null or empty list ends the flow with code 10004.
            notifyUnknownError(10004, chain.callback);
        }
    }

}
