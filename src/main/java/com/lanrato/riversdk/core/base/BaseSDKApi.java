/*
 * Abstract entry point that each publishing platform extends. The subclass implements login,
 * binding, purchase, share and view calls, and inherits a few shared pieces: switch-account
 * registration, a Google Play SKU lookup, lifecycle hooks that only log, the init of the Facebook,
 * LINE and Naver SDKs, and the init result handed back to the game. Every setting it needs is read
 * by key from the game config through SDKConfigManager. Results always reach the game as an
 * SDKCallback status and a string map, with errors carried as {"msg": text}.
 */
package com.lanrato.riversdk.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.functions.googleplay.billing.GooglePlayBillingApi;
import com.linecorp.linesdk.LineSdk;
import com.navercorp.nid.NaverIdLoginSDK;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the per-platform SDK API: the entry points each platform implements, and what they share.
 */
public abstract class BaseSDKApi {

    private static final String TAG = "BaseSDKApi";

    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    public abstract void sqSDKSetLocalLanguage(Activity activity, int iso);

    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKPresentLoginView(Activity activity, SDKCallback callback);

    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKGoogleLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKTwitterLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKLineLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKNaverLogin(Activity activity, SDKCallback callback);

    public abstract void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback);

    public abstract void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback);

    /**
     * Registers through the shared SDKCallbackInstance, so the latest non-null callback wins. A
     * null argument is ignored, which leaves any earlier registration in place.
     */
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        if (callback != null) {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
        }
    }

    public abstract void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName);

    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);

    public abstract void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, SDKCallback callback);

    public abstract void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, int purchaseType, SDKCallback callback);

    public abstract void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback);

    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    public abstract void sqSDKFacebookShare(Activity activity, String fbId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback);

    public abstract void sqSDKKakaoShare(Activity activity, String kakaoId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback);

    public abstract void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    public abstract void sqSDKOpenGameHelper(Activity activity);

    /**
     * Queries the Google Play details of the skus. Success: status 1 and sku -> its details JSON.
     */
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skus, final SDKCallback callback) {
        // The billing key comes from the game config entry GOOGLE_API_KEY.
        String key = config("GOOGLE_API_KEY");
        // Each query gets its own billing instance, which every outcome disposes of before it
        // reports back.
        final GooglePlayBillingApi billingApi = new GooglePlayBillingApi();
        billingApi.initAndQueryProductDetails(activity, key, skus, new PurchaseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject details) {
                billingApi.dispose();
                Map<String, String> result = new HashMap<>();
                // Flattens the details object to sku -> text, and optString turns each nested JSON
                // value into its JSON string. An empty details object yields status 1 with an
                // empty map.
                for (Iterator<String> it = details.keys(); it.hasNext(); ) {
                    String sku = it.next();
                    result.put(sku, details.optString(sku));
                }
                callback.onResult(1, result);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                billingApi.dispose();
                errorCallback(errorCode, msg, callback);
            }

            @Override
            public void onCancel() {
                // A cancel is reported as failure code 0, "cancelled", and goes through onFailure
                // so the billing instance is still disposed.
                onFailure(0, "cancelled");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> payExtension) {
                // The payExtension map is dropped; only the code and the message reach the game.
                onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * The lifecycle hooks below only log, and a platform overrides whichever ones it needs.
     */
    public void onCreate(Activity activity) {
        LogHelper.i(TAG, "onCreate " + activity);
    }

    public void onResume(Activity activity) {
        LogHelper.i(TAG, "onResume " + activity);
    }

    public void onPause(Activity activity) {
        LogHelper.i(TAG, "onPause " + activity);
    }

    public void onStop(Activity activity) {
        LogHelper.i(TAG, "onStop " + activity);
    }

    public void onNewIntent(Intent intent) {
        LogHelper.i(TAG, "onNewIntent " + intent);
    }

    public void onDestroy(Activity activity) {
        LogHelper.i(TAG, "onDestroy " + activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    /**
     * The app id and the channel/client values are read from the game config by key, so those keys
     * must be present before the matching login is used.
     */
    protected void facebookInit(Context context) {
        FacebookSdk.sdkInitialize(context, config("FACEBOOK_APP_ID"));
    }

    protected void lineInit(Context context) {
        LineSdk.init(context, config("LINE_CHANNEL_ID"));
    }

    protected void naverInit(Context context) {
        NaverIdLoginSDK.initialize(context, config("NAVER_CLIENT_ID"), config("NAVER_CLIENT_SECRET"),
                config("NAVER_CLIENT_NAME"));
    }

    /**
     * Stores the advertising id and reports the init result (status 1) to the game.
     */
    protected void handleInit(Activity activity, String sdkName, DataMap sdkConfig, SDKCallback callback) {
        // The advertising id is saved on its own thread, and the callback below does not wait for
        // it, so the game may get status 1 before PREF_GPID is stored.
        LogHelper.i(TAG, "handleInit " + sdkName);
        saveAdvertisingId(activity.getApplicationContext());
        Map<String, String> result = new HashMap<>();
        result.put("packageName", activity.getPackageName());
        result.put("gid", config("PRODUCTID"));
        // pid is the only value read from the passed sdkConfig rather than from the game config.
        result.put("pid", sdkConfig.getStringData("RiverSDK.PublishPlatform"));
        result.put("ptCode", config("PTCODE"));
        result.put("device", SDKConfigManager.getInstance().getDevice());
        callback.onResult(1, result);
    }

    // The advertising id lookup blocks, so it runs off the main thread.
    private void saveAdvertisingId(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure here, such as the lookup being unavailable on the device, is
                    // only logged, and the stored id is left as it was.
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    PrefsUtils.putString(context, "RIVERSDK_LOGIN_SP_STORAGE", "PREF_GPID", id);
                } catch (Exception e) {
                    LogHelper.w(TAG, "advertising id unavailable: " + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Shared failure path: the code passes through unchanged and the text goes under "msg".
     */
    protected void errorCallback(int code, String msg, SDKCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(code, result);
    }

    /**
     * Every lookup goes through the SDKConfigManager singleton, which must already hold the game
     * config.
     */
    private static String config(String key) {
        return SDKConfigManager.getInstance().getGameConfig().getStringData(key);
    }
}
