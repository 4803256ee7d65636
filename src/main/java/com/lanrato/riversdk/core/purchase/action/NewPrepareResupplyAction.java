/*
 * Turns store purchases into resupply requests. For each purchase it builds request parameters,
 * splits the target url out of them and signs the purchase's developer payload. The resulting
 * list, in input order, is then passed to the next step.
 */
package com.lanrato.riversdk.core.purchase.action;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewPrepareResupplyAction extends Action<List<StorePurchaseData>> {

    public static final String TAG = "NewPrepareResupplyAction";

    public NewPrepareResupplyAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(Callback2 callback2, final List<StorePurchaseData> purchases) {
        final ActionChain chain = (ActionChain) callback2;

        if (purchases == null || purchases.size() == 0) {
            LogHelper.e(TAG, "the purchases is empty!");
            // A null or empty list ends the flow as a network error with code 10009, through
            // onFailure.
            notifyNetworkError(chain.activityRef.get().getApplicationContext(), chain.callback);
        } else {
            List<ResupplyPurchaseInfo> resupplyInfoList = new ArrayList<>();
            for(StorePurchaseData data : purchases) {
                Map<String, String> params = chain.purchaseRequester.buildResupplyParams(chain.activityRef.get().getApplicationContext(), data);
                // remove both reads the url and drops it from params, so it is not carried again
                // among the parameters.
                String url = params.remove("url");
                String developPayload = data.getDeveloperPayload();
                // The sign key is prefixed to the payload before Encrypter runs, and the result is
                // stored as the payload signature.
                String developPayloadSign = Encrypter.encrypt(ActivityUtils.getSignKey() + developPayload);
                ResupplyPurchaseInfo resupplyPurchaseInfo = new ResupplyPurchaseInfo(url, developPayloadSign, params);
                resupplyInfoList.add(resupplyPurchaseInfo);
            }
            chain.proceed(resupplyInfoList);
        }
    }
}
