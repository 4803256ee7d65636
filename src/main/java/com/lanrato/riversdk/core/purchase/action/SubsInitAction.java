/*
 * Gates the subscription chain on store support for subscriptions. When chain.purchaseHandler
 * reports no support, it loads a localized message by resource name, reports it with code 10011
 * and ends the chain with onFailure(10011, message). Otherwise it passes the incoming data
 * straight to the next step.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

public class SubsInitAction extends Action<Object> {
    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final Action.Callback2 chained, final Object data) {
        final ActionChain chain = (ActionChain) chained;
        if (!chain.purchaseHandler.isSubscriptionSupported()) {
            // Subscriptions are not available.
            String subsNotAvailable = chain.activityRef.get().getString(ResourceUtils.getStringId(chain.activityRef.get(), "r1_gp_subscriptions_are_not_available"));
            // 记录订阅不可用时的订单状态信息
            PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(),
                    10011,
                    10011,
                    subsNotAvailable,
                    chain.purchaseContext.getOrderState(),
                    chain.purchaseInfo);

            chain.callback.onFailure(10011, subsNotAvailable);
            // Returning here stops the chain from proceeding after it has already been ended with
            // a failure.
            return;
        }
        chain.proceed(data);
    }

}
