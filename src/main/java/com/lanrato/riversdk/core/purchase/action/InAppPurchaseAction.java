/*
 * Launches the store's purchase flow for an order id through the chain's PurchaseHandler. A
 * completed purchase is wrapped in a one-element list and passed on, matching the
 * List<StorePurchaseData> input that ConsumeAction and DeliverAction take. Failure, cancel and
 * error are reported under stage code 10004 and end the chain through the caller's callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 内购
 */
public class InAppPurchaseAction extends Action<OrderIdInfo> {

    public static final String TAG = "InAppPurchaseAction";

    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback2, OrderIdInfo orderId) {
        final ActionChain chain = (ActionChain) callback2;
        // Without an order id the purchase flow is not launched, and the caller gets code 10004.
        if (orderId == null) {
            LogHelper.e(TAG, "launchPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(10004, "launchPurchaseFlow error! orderId is null!");
        } else {
            chain.purchaseHandler.launchPurchaseFlow(chain.activityRef.get(), orderId, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    // Logs the product id from chain.purchaseInfo, since onFailure carries no
                    // purchase data.
                    LogHelper.w(TAG, "purchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10004, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    // A fresh list is built for each success, so later steps receive a list
                    // holding exactly this one purchase.
                    List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
                    storePurchaseDataList.add(storePurchaseData);
                    chain.proceed(storePurchaseDataList);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "purchase onCancel!!");
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10004, -1, "cancel", chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                    LogHelper.w(TAG, "purchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10004, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    // extra from the store handler is forwarded unchanged to the caller.
                    chain.callback.onError(errorCode, errorMsg, extra);
                }
            });
        }
    }

}
