/*
 * Consumes the store purchases handed in through the chain's PurchaseHandler, then passes the same
 * list on to the next step. The consume result never changes what moves on: success, failure and
 * error all proceed with the original purchases, so a failed consume does not stop the flow. A
 * cancel stops the chain and notifies the caller's onCancel. Failures, errors and cancels are
 * reported under stage code 10005.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConsumeAction extends Action<List<StorePurchaseData>> {
    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Callback2 callback2, final List<StorePurchaseData> purchases) {
        // The cast requires callback2 to be an ActionChain; the shared handler, context and caller
        // callback are read from it.
        final ActionChain chain = (ActionChain) callback2;
        if (purchases != null && purchases.size() != 0) {
            chain.purchaseHandler.consume(chain.activityRef.get(), purchases, new PurchaseCallback<Map<String, Object>>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(TAG, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    // The report is made against chain.purchaseInfo, the order being bought, not
                    // against the individual purchases.
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10005, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    //忽略 消耗失败的错误，继续发货
                    callback2.proceed(purchases);
                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    if (data != null) {
                        // 打印消耗失败的商品 start
                        List<StorePurchaseData> consumeSuccessList = (List<StorePurchaseData>) data.get("CONSUME_SUCCESS_LIST");
                        // Entries under CONSUME_FAIL_MAP are only logged; purchases is passed on
                        // unchanged whether or not some consumes failed.
                        Map<StorePurchaseData, PurchaseResult> consumeFailMap = (Map<StorePurchaseData, PurchaseResult>) data.get("CONSUME_FAIL_MAP");
                        logConsumeFailures(consumeFailMap);
                        // 打印消耗失败的商品 end
                    }
                    callback2.proceed(purchases);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> data) {
                    LogHelper.w(TAG, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10005, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    callback2.proceed(purchases);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(TAG, "comsumeAsyn cancel!");
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10005, -1, "cancel", chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    // Unlike the other outcomes, a cancel skips callback2, so no later step runs.
                    chain.callback.onCancel();
                }
            });
        } else {
            LogHelper.w(TAG, "comsumeAsyn error! the purchases is empty!");
            // A null or empty list is still passed on, leaving the next step to handle it.
            callback2.proceed(purchases);
        }
    }

    /**
     * Logs each failed purchase with its result, writing the text null for a null key or value. A
     * null or empty map logs nothing.
     */
    private void logConsumeFailures(Map<StorePurchaseData, PurchaseResult> faildMap) {
        if (faildMap != null && faildMap.size() > 0) {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = faildMap.entrySet().iterator();
            LogHelper.w(TAG, "consume Faild data start!");
            Map.Entry<StorePurchaseData, PurchaseResult> entry;
            StorePurchaseData key;
            PurchaseResult value;
            while (iterator.hasNext()) {
                entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
                LogHelper.w(TAG, "----------");
                LogHelper.w(TAG, "StorePurchaseData = " + (key == null ? "null" : key.toString()));
                LogHelper.w(TAG, "purchaseResult = " + (value == null ? "null" : value.toString()));
            }
            LogHelper.w(TAG, "consume Faild data end!");
        }
    }
}
