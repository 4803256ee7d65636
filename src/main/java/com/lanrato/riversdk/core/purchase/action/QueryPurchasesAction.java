/*
 * Checks the store for existing purchases of the chain's product before going on. A non-empty
 * result list makes the chain jump to the step named "ConsumeAction" with that list, while an
 * empty or null list passes the incoming data to the next step unchanged. Query failures and
 * errors are only logged and also pass the data on, so they never stop the chain; only cancel ends
 * it.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public class QueryPurchasesAction extends Action<Object> {
    public static final String TAG = "QueryPurchasesAction";

    public QueryPurchasesAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Action.Callback2 chained, final Object data) {
        final ActionChain chain = (ActionChain) chained;
        chain.purchaseHandler.queryPurchases(chain.activityRef.get(), chain.purchaseInfo.getProductId(),
                new PurchaseCallback<List<StorePurchaseData>>() {
                    @Override
                    public void onSuccess(List<StorePurchaseData> purchaseResList) {
                        consumeOrProceed(chain, purchaseResList, data);
                    }

                    @Override
                    public void onFailure(int pStatusCode, String pErrorMsg) {
                        LogHelper.e(TAG, "queryPurchase error = " + pErrorMsg);
                        // A failed lookup is not fatal: the original data moves on exactly as when
                        // no purchases are found.
                        chain.proceed(data);
                    }

                    @Override
                    public void onCancel() {
                        chain.callback.onCancel();
                    }

                    @Override
                    public void onError(int pStatusCode, String pErrorMsg, Map<String, Object> extInfo) {
                        LogHelper.e(TAG, "queryPurchase error = " + pErrorMsg);
                        chain.proceed(data);
                    }
                });
    }

    //查询到购买记录时跳到ConsumeAction，否则继续下一步
    private void consumeOrProceed(ActionChain chain,List<StorePurchaseData> purchaseResList,Object data) {
        // Example: a list of two purchases goes to the index found for "ConsumeAction" instead of
        // the next step, while a null or zero-size list takes the normal next step with data.
        if (purchaseResList != null && purchaseResList.size() > 0) {
            chain.proceed(purchaseResList, chain.findActionIndex("ConsumeAction"));//跳到consume阶段重新消耗商品
        } else {
            chain.proceed(data);
        }
    }
}
