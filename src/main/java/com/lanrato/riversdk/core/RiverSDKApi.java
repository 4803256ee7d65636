/*
 * Forwards each game call unchanged to the single BaseSDKApi chosen at construction. Only "global"
 * is accepted, so every call lands in GlobalSDKApi. Calls take the game's Activity for any UI and
 * a callback for the answer. The lifecycle methods at the end must be called from the matching
 * callbacks of the game's activity, so the SDK sees the whole run from onCreate to onDestroy plus
 * activity results. Nothing happens here before or after a call, so argument checks and threading
 * are left to the implementation.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.core.base.BaseSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.GlobalSDKApi;

import java.util.List;

/**
 * The game-facing facade: the platform code picks the SDK implementation every call goes to.
 */
public class RiverSDKApi {

    /**
     * Final and set once in the constructor, so every call on one instance goes to the same
     * implementation.
     */
    private final BaseSDKApi sdkApi;

    public RiverSDKApi(String platform) {
        // The literal's equals is used, so a null code fails the same check and throws here rather
        // than leaving sdkApi unset.
        if (!"global".equals(platform)) {
            throw new IllegalArgumentException("unsupported platform: " + platform);
        }
        sdkApi = new GlobalSDKApi();
    }

    public void sqSDKInit(Activity activity, SDKCallback callback) {
        // Init comes first in the order a game makes its calls; this facade does not enforce that
        // order itself.
        sdkApi.sqSDKInit(activity, callback);
    }

    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        sdkApi.sqSDKSetLocalLanguage(activity, iso);
    }

    public void sqSDKAutoLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKAutoLogin(activity, callback);
    }

    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKPresentLoginView(activity, callback);
    }

    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGuestLogin(activity, callback);
    }

    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKFacebookLogin(activity, callback);
    }

    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKGoogleLogin(activity, callback);
    }

    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKTwitterLogin(activity, callback);
    }

    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKLineLogin(activity, callback);
    }

    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        sdkApi.sqSDKNaverLogin(activity, callback);
    }

    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // bind and unbind take the same UserType to pick the platform account.
        sdkApi.sqSDKBindPlatform(activity, userType, callback);
    }

    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        sdkApi.sqSDKUnbindPlatform(activity, userType, callback);
    }

    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Takes no Activity, unlike the other calls, because it only hands over a callback.
        sdkApi.sqSDKSetSwitchAccountCallback(callback);
    }

    public void sqSDKReportServerCode(Activity activity, String serverId, String roleId, String roleName) {
        sdkApi.sqSDKReportServerCode(activity, serverId, roleId, roleName);
    }

    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentUserCenterView(activity, callback);
    }

    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        sdkApi.sqSDKPresentFAQView(activity, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, SDKCallback callback) {
        // The three purchase overloads differ only by the extra purchaseType and remark arguments.
        // Each goes to the matching BaseSDKApi overload, which decides the values used for the
        // missing ones.
        sdkApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, int purchaseType, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, purchaseType, callback);
    }

    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType, SDKCallback callback) {
        sdkApi.sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, purchaseType, callback);
    }

    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skus, SDKCallback callback) {
        // The list is passed as given, not copied.
        sdkApi.sqSDKRequestGoogleSkuDetail(activity, skus, callback);
    }

    public void sqSDKLogout(Context context, SDKCallback callback) {
        // Takes a Context rather than an Activity, so logout can be called without a screen at
        // hand.
        sdkApi.sqSDKLogout(context, callback);
    }

    public void sqSDKFacebookShare(Activity activity, String fbId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback) {
        sdkApi.sqSDKFacebookShare(activity, fbId, serverId, roleId, roleName, imagePath, callback);
    }

    public void sqSDKKakaoShare(Activity activity, String kakaoId, String serverId, String roleId, String roleName, String imagePath, SDKCallback callback) {
        sdkApi.sqSDKKakaoShare(activity, kakaoId, serverId, roleId, roleName, imagePath, callback);
    }

    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        // Takes a ShowViewCallback rather than an SDKCallback, like the user-centre and FAQ views,
        // since it opens a view.
        sdkApi.sqSDKOpenLink(activity, url, callback);
    }

    public void sqSDKOpenGameHelper(Activity activity) {
        sdkApi.sqSDKOpenGameHelper(activity);
    }

    public void onCreate(Activity activity) {
        // Each lifecycle forward must be called from the Activity callback of the same name.
        sdkApi.onCreate(activity);
    }

    public void onResume(Activity activity) {
        sdkApi.onResume(activity);
    }

    public void onPause(Activity activity) {
        sdkApi.onPause(activity);
    }

    public void onStop(Activity activity) {
        sdkApi.onStop(activity);
    }

    public void onNewIntent(Intent intent) {
        // Receives only the new Intent, without the activity it arrived at.
        sdkApi.onNewIntent(intent);
    }

    public void onDestroy(Activity activity) {
        sdkApi.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results of activities started from the game's activity are delivered to that activity's
        // onActivityResult, so the game must forward them here for the SDK to see them.
        sdkApi.onActivityResult(activity, requestCode, resultCode, data);
    }
}
