/*
 * Launches the store's subscription purchase flow for the order id handed in by the previous step.
 * A null order id ends the chain at once with code 10012 and no store call. On success the single
 * purchase is wrapped in a one-element list and passed on, giving later steps the same
 * List<StorePurchaseData> shape that QueryPurchasesAction forwards. Failure, cancel and error are
 * each reported with code 10012 and then end the chain through the matching chain.callback method.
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

public class SubsPurchaseAction extends Action<OrderIdInfo> {
    public static final String TAG = "SubsPurchaseAction";

    public SubsPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Action.Callback2 chained, final OrderIdInfo orderId) {
        final ActionChain chain = (ActionChain) chained;

        // The order id is the previous step's output; without it there is nothing to pass to the
        // store flow, so the chain fails before any store call.
        if (orderId == null) {
            LogHelper.e(TAG, "launchSubscriptionPurchaseFlow error! orderId is null!");
            chain.callback.onFailure(10012, "launchSubscriptionPurchaseFlow error! orderId is null!");
            return;
        }
        chain.purchaseHandler.launchSubscriptionPurchaseFlow(chain.activityRef.get(), orderId,
                new PurchaseCallback<StorePurchaseData>() {
                    @Override
                    public void onSuccess(StorePurchaseData purchaseData) {
                        // Wrapping keeps the payload a list even though the subscription flow
                        // returns a single purchase.
                        List<StorePurchaseData> purchases = new ArrayList<>();
                        purchases.add(purchaseData);
                        chain.proceed(purchases);
                    }

                    @Override
                    public void onFailure(int pStatusCode, String pErrorMsg) {
                        LogHelper.w(TAG, "subsPurchase onFailure["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + pErrorMsg);
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10012,
                                pStatusCode,
                                pErrorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        // Unlike the query actions, a failed purchase flow has no retry or cache
                        // fallback; the chain ends here.
                        chain.callback.onFailure(pStatusCode, pErrorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is reported with status -1 and message "cancel" before the
                        // chain's cancel callback runs.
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
                        LogHelper.w(TAG, "subsPurchase onError["+chain.purchaseInfo.getProductId()+"] statusCode = "+pStatusCode+" errorMsg = " + pErrorMsg);
                        PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                                10012,
                                pStatusCode,
                                pErrorMsg,
                                chain.purchaseContext.getOrderState(),
                                chain.purchaseInfo);

                        // onError keeps extInfo and forwards it through callback.onError, while
                        // onFailure calls callback.onFailure with only the code and message.
                        chain.callback.onError(pStatusCode, pErrorMsg,extInfo);
                    }
                });
    }

}
