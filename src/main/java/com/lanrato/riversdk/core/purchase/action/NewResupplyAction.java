/*
 * Sends the resupply requests given as input through the ResupplyManager singleton. A single
 * request is sent at once, and the server's answer decides the caller's success or failure. With
 * several requests, each is only saved through ResupplyManager and the caller is told of a network
 * error. For a single request, every failed outcome, including a cancel or a request to contact
 * customer service, ends in onFailure with code 10001 after a 10013 error report.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.resupply.callback.ResupplyCallback;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewResupplyAction extends Action<List<ResupplyPurchaseInfo>> {

    public static final String TAG = "NewResupplyAction";
    private ContactCsListener contactCsListener;

    public interface ContactCsListener {
        void contactCS(Activity activity);
    }

    public NewResupplyAction(String actionName, ContactCsListener contactCsListener) {
        super(actionName);
        this.contactCsListener = contactCsListener;
    }

    @Override
    public void run(final Callback2 callback2, final  List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        final ActionChain chain = (ActionChain) callback2;
        if(resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0) {
            LogHelper.w(TAG, "the resupplyPurchaseInfos is empty!");
            // A null or empty list ends the flow as a network error with code 10009.
            notifyNetworkError(chain.activityRef.get().getApplicationContext(), chain.callback);
        } else {
            LogHelper.w(TAG, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());
            // Example: with three infos, all three are saved, and after the third,
            // onFailure(10001) fires once with the network-error text. No request is sent for any
            // of them.
            if(resupplyPurchaseInfos.size() > 1) {
                for(int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                    ResupplyPurchaseInfo info = resupplyPurchaseInfos.get(i);
                    ResupplyManager.getInstance().saveResupplyInfo(chain.activityRef.get().getApplicationContext(), info);
                    if(i == resupplyPurchaseInfos.size() - 1) {
                        String defaultMsg = chain.activityRef.get().getString(ResourceUtils.getStringId(chain.activityRef.get(), "r1_network_error"));
                        chain.callback.onFailure(10001, defaultMsg);
                    }
                }
            } else {
                resupplyWithInfo(chain, resupplyPurchaseInfos.get(0));
            }
        }
    }

    /**
     * Synchronized on this action instance, so concurrent calls on the same instance start their
     * requests one at a time.
     */
    public synchronized void resupplyWithInfo(final ActionChain chain, final ResupplyPurchaseInfo info) {
        ResupplyManager.getInstance().resupply(chain.activityRef.get(), info, new ResupplyCallback<JSONObject>() {

            @Override
            public void onResupplySuccess(Object obj) {
                Bundle bundle = new Bundle();
                // A missing or non-JSON answer is treated as success with an empty Bundle.
                if (obj == null || !(obj instanceof JSONObject)) {
                    chain.callback.onSuccess(bundle);
                    return;
                }
                JSONObject jsonObject = (JSONObject) obj;

                // 1:补单成功
                int result = jsonObject.optInt("result");
                String msg = jsonObject.optString("msg");
                // Any result other than 1, including the 0 that optInt gives when the key is
                // absent, goes through onResupplyFailure with the server's msg.
                if (result == 1) {
                    chain.callback.onSuccess(bundle);
                } else {
                    onResupplyFailure(msg);
                }
            }

            @Override
            public void onResupplyFailure(String errorMsg) {
                // An empty message falls back to the localized r1_network_error text before
                // reporting.
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = chain.activityRef.get().getString(ResourceUtils.getStringId(chain.activityRef.get(), "r1_network_error"));
                }
                sendFailureAnalytics(chain.activityRef.get().getApplicationContext(), errorMsg, chain.purchaseContext.getPlatform(), info.getPurchaseRequestEntity());
                chain.callback.onFailure(10001, errorMsg);
            }

            @Override
            public void onResupplyCancel() {
                // A cancel is reported and ended exactly like a failure with the default message.
                onResupplyFailure(null);
            }

            @Override
            public void onContactService() {
                // The listener, if set, is called first, and the flow then still ends as a
                // failure.
                if(contactCsListener != null) {
                    contactCsListener.contactCS(chain.activityRef.get());
                }

                onResupplyFailure(null);
            }
        });
    }

    /**
     * Reports 10013 as both the stage and the error code, with the request parameters taken from
     * info.
     */
    private void sendFailureAnalytics(Context context, String errorMsg, PlatformInfo.Platform platform, Map<String, String> purchaseParams) {
        new PurchaseAnalyzeHandlerImpl().reportPurchaseError(context, 10013, 10013, errorMsg, platform, purchaseParams);
    }

}
