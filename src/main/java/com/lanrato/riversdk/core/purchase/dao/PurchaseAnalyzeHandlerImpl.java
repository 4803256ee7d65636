/*
 * Hands a purchase error on to PurchaseErrorReporter unchanged. The platform becomes the reported
 * state and the purchase request parameters become its data. This class adds no logic of its own.
 */
package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.utils.PurchaseErrorReporter;

import java.util.Map;

public class PurchaseAnalyzeHandlerImpl {

    public void reportPurchaseError(Context context, int stage, int errorCode, String errorMsg,
                                    PlatformInfo.Platform platform, Map<String, String> purchaseParams) {
        PurchaseErrorReporter.report(context, stage, errorCode, errorMsg, platform, purchaseParams);
    }
}
