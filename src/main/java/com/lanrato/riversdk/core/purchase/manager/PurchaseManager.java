/*
 * Starts a store purchase and stores purchase data for the payment flow. launchStorePurchase
 * checks its inputs, chooses OneStore or Google Play from the SDK config and puts that store's
 * keys into PlatformInfo. It then opens GooglePlayV3Activity with the platform, page class path
 * and purchase info as intent extras. savePurchaseInfo copies the purchase fields into a Bundle
 * for PurchaseInfoDao, and registerResultCallback stores a WEBVIEW callback whose dismissal calls
 * notifyResult with the captured code and message.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseInfoDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 客户端支付
 */
public class PurchaseManager {
    public static final String TAG = "PurchaseManager";

    /**
     * 发起支付
     *
     * @param activity       required
     * @param viewClassPath  页面类路径
     * @param purchaseInfo   required
     */
    public static void launchStorePurchase(Activity activity, String viewClassPath,
                                           PurchaseInfo purchaseInfo) {
        // Both checks only log and return, so the caller gets no callback when the view path is
        // empty or purchaseInfo is null.
        if (StringUtils.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Only the exact value "oneStore" selects OneStore. Any other value, including null, falls
        // back to Google Play with GOOGLE_API_KEY from the game config.
        String store = SDKConfigManager.getInstance().getSdkConfig().getStringData("RiverSDK.Store");
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if("oneStore".equals(store)){
            String oneStore_APPID = SDKConfigManager.getInstance().getGameConfig().getStringData("ONESTORE_APPID");
            String oneStore_API_KEY = SDKConfigManager.getInstance().getGameConfig().getStringData("ONESTORE_API_KEY");
            // Keys are set on PlatformInfo before the activity check, so they are updated even
            // when no activity ends up being started.
            PlatformInfo.setOneStoreKeys(oneStore_APPID,oneStore_API_KEY);
            platform = PlatformInfo.Platform.ONESTORE;
        }else {
            String googlePlay_API_KEY = SDKConfigManager.getInstance().getGameConfig().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGoogleApiKey(googlePlay_API_KEY);
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }

        // If the activity is no longer alive, the call ends silently with no intent sent and
        // nothing reported.
        if (ActivityUtils.isActivityAlive(activity)) {
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // The extra keys PURCHASE_PLATFORM, IVIEW_CLASS_PATH and PURCHASEINFO are what the
            // launched activity must read, so renaming any of them breaks the handoff.
            intent.putExtra("PURCHASE_PLATFORM",platform);
            intent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
            intent.putExtra("PURCHASEINFO", purchaseInfo);
            activity.startActivity(intent);
        }
    }

    /**
     * 保存PurchaseInfo数据
     */
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        // purchaseInfo must be non-null, since every getter below is called on it directly.
        PurchaseInfoDao purchaseInfoDao = new PurchaseInfoDao();
        Bundle bundle = new Bundle();

        // Each field goes under its own PREF_ key, with the purchase type stored as an int and all
        // other fields as strings.
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        purchaseInfoDao.save(activity.getApplicationContext(), bundle);
    }

    /**
     * 注册WEBVIEW回调，页面关闭时通过callback回传支付结果
     *
     * @param code
     * @param msg
     * @param callback
     */
    protected static void registerResultCallback(final int code,final  String msg,final  SDKCallback callback) {
        // onViewShow does nothing; only dismissal of the view delivers the result.
        ShowViewCallback viewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
                // nothing
            }

            @Override
            public void onViewDismiss() {
                // code, msg and callback are captured at registration, so the dismissal reports
                // exactly the values passed when registerResultCallback ran.
                notifyResult(code, msg, callback);
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, viewCallback);
    }

    protected static void notifyResult(int code, String msg, SDKCallback callback) {
        // A null callback makes this a no-op.
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            // Example: msg "paid" gives a map with msg=paid, while an empty msg gives a map with
            // no entries; the code is passed through unchanged either way.
            if (StringUtils.isNotEmpty(msg)) {
                data.put("msg", msg);
            }
            callback.onResult(code, data);
        }
    }
}
