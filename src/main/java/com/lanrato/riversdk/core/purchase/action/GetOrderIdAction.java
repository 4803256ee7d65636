/*
 * Requests an order id from the server for a product and passes the returned OrderIdInfo on as the
 * next step's input. Every other outcome ends the chain through the caller's callback. Failures,
 * errors and cancels are reported under stage code 10003 against the order being bought. Errors
 * forward the server's extra map unchanged.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderIdInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.List;
import java.util.Map;

/**
 * 获取订单号
 */
public class GetOrderIdAction extends Action<Object> {

    public static final String TAG = "GetOrderIdAction";

    public GetOrderIdAction(String actionName) {
        super(actionName);
    }

    /**
     * Requests an order id for the product, given bare or as the one-element list of the
     * subscription query's cached fallback. On success, the OrderIdInfo becomes the next action's
     * input.
     */
    @Override
    public void run(Callback2 callback2, final Object data) {
        final ActionChain chain = (ActionChain) callback2;
        // data must be a PurchaseProductDetails or a List whose first element is one, or the cast
        // fails. Only element 0 of a list is used.
        final PurchaseProductDetails productDetails = (PurchaseProductDetails) (data instanceof List ? ((List<?>) data).get(0) : data);
        if (productDetails == null) {
            LogHelper.w(TAG, "getSDKOrderId request store server error！the productDetails is null!");
            // A null product stops the flow here with code 10003, before any request is sent.
            chain.callback.onFailure(10003, "request store server error！the productDetails is null!");
        } else {
            chain.purchaseRequester.requestOrderId(chain.activityRef.get(), chain.purchaseInfo, productDetails, new PurchaseCallback<OrderIdInfo>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(TAG, "getSDKOrderId onFailure[" + productDetails.toString() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10003, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(OrderIdInfo orderId) {
                    // chain and callback2 are the same object, so this continues the flow exactly
                    // as callback2.proceed would.
                    chain.proceed(orderId);
                }

                @Override
                public void onCancel() {
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10003, -1, "cancel", chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    // A cancel is reported with code -1 and the message cancel, as in the other
                    // steps.
                    chain.callback.onCancel();
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10003, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onError(errorCode, errorMsg, extra);
                }
            });
        }
    }

}
