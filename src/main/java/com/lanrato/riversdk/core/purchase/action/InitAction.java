/*
 * Starts the purchase flow by initialising the store through the chain's PurchaseHandler with the
 * platform configuration given as input. On success, the handler's Integer response code becomes
 * the next step's input. Failure, error and cancel are reported under stage code 10000 and end the
 * chain through the caller's callback.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.Map;

public class InitAction extends Action<PlatformInfo.PlatformConfig> {

    public static final String TAG = "InitAction";

    public InitAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback2, final PlatformInfo.PlatformConfig paramsConfig) {
        // The config is logged before the null check, so a null input still leaves a log line.
        LogHelper.i(TAG, "PlatformConfig : " + (paramsConfig == null ? "null" : paramsConfig.toString()));
        final ActionChain chain = (ActionChain) callback2;
        if (paramsConfig == null) {
            LogHelper.w(TAG, "can't not start purchase! the params is null!");
            // A null config ends the flow with code 10000 without calling init.
            chain.callback.onFailure(10000, "can't not start purchase! the params is null!");
        } else {
            chain.purchaseHandler.init(chain.activityRef.get(), paramsConfig, new PurchaseCallback<Integer>() {
                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    LogHelper.w(TAG, "init onFailure statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10000, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onFailure(errorCode, errorMsg);
                }

                @Override
                public void onSuccess(Integer responseCode) {
                    // Only the response code moves on, not the configuration.
                    chain.proceed(responseCode);
                }

                @Override
                public void onError(int errorCode, String errorMsg, Map<String, Object> extra) {
                    LogHelper.w(TAG, "init onError statusCode = " + errorCode + " errorMsg = " + errorMsg);
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10000, errorCode, errorMsg, chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    // extra is forwarded unchanged to the caller's onError.
                    chain.callback.onError(errorCode, errorMsg, extra);
                }

                @Override
                public void onCancel() {
                    // A cancel is reported with code -1 and the message cancel before the caller's
                    // onCancel.
                    PurchaseErrorReporter.report(chain.activityRef.get().getApplicationContext(), 10000, -1, "cancel", chain.purchaseContext.getPlatform(), chain.purchaseInfo);
                    chain.callback.onCancel();
                }

            });
        }

    }

}
