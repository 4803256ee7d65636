/*
 * Acts as the game-facing entry point: each BaseSDKApi call is handed to a singleton manager
 * (login, bind, purchase, share, float view, notifications, web views), and the result comes back
 * through an SDKCallback. sqSDKInit must run first, because it loads the configuration and starts
 * the managers that every later call reads. Most calls store the caller's callback in
 * SDKCallbackInstance under a type before the asynchronous work starts, and failures go through
 * the base class's errorCallback. Reporting a server code after login starts the float view, order
 * resupply and notification steps, and the lifecycle hooks pass activity events on to those same
 * managers.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKConfigReader;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.ad.AdSdkManager;
import com.lanrato.riversdk.core.base.BaseSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.interceptor.WebViewCacheInterceptorFactory;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.storage.PushPreferences;
import com.lanrato.riversdk.core.util.ConfigurationUtils;
import com.lanrato.riversdk.core.util.UpdateDialogUtil;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.callback.PrivacyCallback;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.login.manager.LoginManager;
import com.lanrato.riversdk.global.login.manager.PlatformBindManager;
import com.lanrato.riversdk.global.model.GameStateManager;
import com.lanrato.riversdk.global.notification.NotificationHandler;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.global.support.BusinessCallUtil;
import com.lanrato.riversdk.global.support.LanguageUtils;
import com.lanrato.riversdk.global.support.PrivacyManager;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.lanrato.riversdk.global.webview.helper.WebViewUrlBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Cross-call state is held almost entirely in the singletons this class calls, and callbacks are
 * parked in SDKCallbackInstance so that results arriving later can still reach the game.
 */
public class GlobalSDKApi extends BaseSDKApi {

    public static final String TAG = "GlobalSDKApi";
    private boolean isShowPrivacyDialog = false;


    @Override
    public void sqSDKInit(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInit");
        // loadConfig has to run before getSdkConfig and getGameConfig are read below, since every
        // later step in this method takes its values from them.
        SDKConfigManager.getInstance().loadConfig(activity, "com.lanrato.riversdk.core.config.SDKConfig");

        // The locale is set from LanguageUtils before any URL or UI text is built; onResume sets
        // it again.
        SDKConfigManager.getInstance().setLocale(LanguageUtils.getLocaleString());
        UserSession.getInstance().init(activity);
        // The application context is stored in addition to the activity, and it stays valid for
        // the whole process rather than just this activity.
        UserSession.getInstance().setAppContext(activity.getApplicationContext());
        DataMap sdkConfig = SDKConfigManager.getInstance().getSdkConfig();
        // The current GlobalApiConstants.domain is passed as the fallback for the "RiverSDK.SLD"
        // entry. The assignment runs before initAdSdk and the update check build their passport
        // URLs.
        GlobalApiConstants.domain = sdkConfig.getStringData("RiverSDK.SLD", GlobalApiConstants.domain);

        LanguageUtils.applyLanguage(activity);
        //ad tracking sdk初始化
        DataMap gameConfig = SDKConfigManager.getInstance().getGameConfig();
        // Ad tracking is started with the game config before the social SDKs, the update check and
        // handleInit.
        initAdSdk(activity, gameConfig);


        //初始化facebookSDK
        facebookInit(activity.getApplicationContext());
        // LINE and Naver get the application context, as Facebook does above, rather than the
        // activity.
        lineInit(activity.getApplicationContext());
        naverInit(activity.getApplicationContext());
        //升级对话框,初始化dialog
        UpdateDialogUtil.showUpdateDialog(activity, GlobalApiConstants.getPassportUrl() + "check_version",
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_dialog_text")),
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_message")),
                activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_update_btn_text")));

        // This is the only place in sqSDKInit that receives the caller's init callback; none of
        // the later steps here uses it.
        handleInit(activity, "RiverSDK_GLOBAL", SDKConfigManager.getInstance().getSdkConfig(), callback);
        //初始化补单管理
        ResupplyManager.getInstance().init(activity);
        //初始化悬浮窗
        FloatViewManager.getInstance().init(activity);

        // The login mode comes from the game config's "USER_MODE" entry.
        LoginManager.getInstance().init(activity.getApplicationContext(), SDKConfigManager.getInstance().getGameConfig().getStringData("USER_MODE"));
        //initialize NotificationHandler
        NotificationHandler.getInstance().initialize(activity);

        //初始化拦截
        initWebInterceptor(activity);
        // Fetching the init info runs last. PrivacyManager is consulted again later, when
        // sqSDKAutoLogin calls checkPrivacy.
        PrivacyManager.getInstance().fetchSdkInitInfo(activity);
    }

    /**
     * Builds the signed parameter bundle for ad tracking. The secret key is used only inside the
     * sign and is never put into the bundle itself.
     */
    private void initAdSdk(Activity activity, DataMap gameConfig) {
        String passportUrl = GlobalApiConstants.getPassportUrl();
        // The tracking endpoint is the passport URL with "install_info" appended.
        String tracking_url = passportUrl + "install_info";

        //ad tracking sdk初始化
        String timestamp = ActivityUtils.getTimeStamp();
        String secretKey = gameConfig.getStringData("SECRETKEY");
        String game_id = gameConfig.getStringData("PRODUCTID");
        String gameCode = gameConfig.getStringData("GAMECODE");
        // The sign covers the concatenation in a fixed order. For example, game_id "10", gameCode
        // "gx", timestamp "T" and secret "S" give Encrypter.encrypt("10gxTS"), and swapping any
        // two parts changes the sign.
        String sign = Encrypter.encrypt(game_id + gameCode + timestamp + secretKey);
        Bundle mParams = new Bundle();
        mParams.putString("gameId", game_id);
        mParams.putString("timeStamp", timestamp);
        mParams.putString("gameCode", gameCode);
        mParams.putString("sign", sign);
        mParams.putString("url", tracking_url);
        // The bundle carries gameId, timeStamp, gameCode, sign and url, plus the full game config
        // passed alongside it.
        AdSdkManager.getInstance().initialize(activity, gameConfig, mParams);
    }

    /**
     * 离线包资源拦截
     */
    private void initWebInterceptor(Context context) {
        // Sets up interception of WebView requests so they can be served from offline package
        // files. PTCODE both picks the interceptor through the factory and names the cache
        // subfolder.
        String ptCode = SDKConfigReader.getConfigValue("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE");
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        // The cache path is the app cache directory plus PTCODE, for example "<cacheDir>/ab" for
        // "ab". A missing PTCODE would be concatenated as the text "null".
        String cachePath = context.getCacheDir().getAbsolutePath() + File.separator + ptCode;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        // 本地初始化默认路径
        builder.setAssetDir("static").setCacheExtensionConfig(cacheExtensionConfig).setCachePath(cachePath);
        // 配置拦截器
        WebViewCacheInterceptor settingConfig = WebViewCacheInterceptorFactory.createInterceptor(builder, ptCode);
        // The singleton has to hold the configured interceptor before the resource list is
        // requested just below.
        WebViewCacheInterceptorInst.getInstance().init(settingConfig);
        // 请求离线资源列表
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<ResourceList>() {

            @Override
            public void onSuccess(int statusCode, ResourceList datas) {
                // On success the method only logs, and interception stays enabled.
                LogHelper.i(TAG, "getStaticResourceList success");
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // 失败：关闭拦截模式
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onFailure msg=" + msg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // 错误：关闭拦截模式
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(TAG, "getStaticResourceList onError msg=" + errorMsg);
            }
        });

    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int iso) {
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + iso);
        // The numeric language id is stored in the session first. The same iso value is then
        // turned into a Configuration, whose locale supplies the language and country codes for
        // LanguageUtils.
        UserSession.getInstance().setLanguageId(iso);
        //设置SDK的活动语言
        Configuration configuration = ConfigurationUtils.createConfiguration(activity, iso);
        LanguageUtils.setAppLanguage(configuration.locale.getLanguage(), configuration.locale.getCountry());
    }

    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKAutoLogin");
        // The login callback is registered before the fast-click check, so a call that gets
        // throttled still replaces the stored LOGIN callback.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!");
            return;
        }
        // Auto login runs only after privacy is accepted. onRefusePrivacy has an empty body, so on
        // refusal the caller gets no result from this path.
        PrivacyManager.getInstance().checkPrivacy(activity, new PrivacyCallback() {
            @Override
            public void onAcceptPrivacy() {
                autoLogin(activity, callback);
            }

            @Override
            public void onRefusePrivacy() {

            }
        });
    }

    private void autoLogin(Activity activity, SDKCallback callback) {
        // On success the login view is dismissed before the result is handed to handleLoginResult.
        // Failure and error both fall back to the manual login view.
        LoginManager.getInstance().autoLogin(activity, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> successInfoMap) {
                LogHelper.i(TAG, "sqSDKAutoLogin success!");
                LoginManager.getInstance().dismissLoginView(activity);
                LoginManager.getInstance().handleLoginResult(successInfoMap, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                handleAutoLoginFailed(activity, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + statusCode + " errorMsg=" + errorMsg);
                handleAutoLoginFailed(activity, errorMsg, callback);
            }
        });
    }

    /**
     * 处理自动登录失败的逻辑
     */
    private void handleAutoLoginFailed(Activity activity, String errorMsg, SDKCallback callback) {
        // The server's error text is shown as a toast, and then the login view opens.
        // sqSDKPresentLoginView registers the same callback again, so the eventual manual login
        // reports to the original caller.
        ToastUtil.toastByData(activity, errorMsg);
        //自动登录失败后弹窗让用户再去登录
        sqSDKPresentLoginView(activity, callback);
    }


    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentLoginView");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        // Only the view is shown here; the login result reaches the game later through the stored
        // LOGIN callback.
        LoginManager.getInstance().showLoginView(activity);
    }

    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGuestLogin");
        // The guest, Facebook, Google, Twitter, LINE and Naver entry points differ only in the
        // UserType they pass to login.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }

    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookLogin");
        login(activity, UserType.FACEBOOK_TYPE, callback);
    }

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKGoogleLogin");
        login(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKTwitterLogin");
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKLineLogin");
        login(activity, UserType.LINE_TYPE, callback);
    }

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        login(activity, UserType.NAVER_TYPE, callback);
    }

    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGIN, callback);
        // The third argument to loginWithType is always null from this class. Success and failure
        // are split in the anonymous callback below.
        LoginManager.getInstance().loginWithType(activity, userType, null, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                LogHelper.i(TAG, "login success! userType = " + userType.name());
                //登录成功之后移除登录窗口
                LoginManager.getInstance().dismissLoginView(activity);
                // The stored login view is dismissed first, and then handleLoginResult delivers
                // the login data to the caller.
                LoginManager.getInstance().handleLoginResult(data, callback);
                // The activity is finished only when the login was started from the SDK's own
                // login activity, so a game activity passed in directly keeps running.
                if (null != activity && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "login failed! userType = " + userType.name() + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                // Both failure and error go to the base class's errorCallback with the original
                // status code and message.
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "login error! userType = " + userType.name() + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }


    /**
     * 绑定账号接口
     */
    @Override
    public void sqSDKBindPlatform(Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKBindPlatform userType = " + userType);
        // The callback is stored under BIND, but on success it is also called directly with the
        // map built by createBindInfo.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.BIND, callback);
        PlatformBindManager.getInstance().bindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> successInfoMap) {
                callback.onResult(statusCode, createBindInfo(userType, successInfoMap));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "bind fail! userType = " + String.valueOf(userType) + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "bind error! userType = " + String.valueOf(userType) + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /**
     * 解绑账号接口
     */
    @Override
    public void sqSDKUnbindPlatform(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKUnBindPlatform userType = " + userType);
        // Unbinding follows the same pattern as binding, with the UNBIND slot and the same
        // createBindInfo result shape.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.UNBIND, callback);

        PlatformBindManager.getInstance().unbindPlatform(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> successInfoMap) {
                callback.onResult(statusCode, createBindInfo(userType, successInfoMap));
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "unbind fail! userType = " + String.valueOf(userType) + "statusCode = " + statusCode + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "unbind error! userType = " + String.valueOf(userType) + " errorMsg=" + errorMsg);
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }

    /**
     * 封装绑定信息
     */
    private Map<String, String> createBindInfo(UserType userType, Map<String, String> callbackInfo) {
        // Builds the map sent to the game after bind or unbind. It mixes the platform's reply with
        // session and config values. Keys missing from callbackInfo become null values, which
        // HashMap allows. For example, {"msg":"ok","IS_BIND_GP":"1"} gives msg "ok", is_gp_bind
        // "1" and null for the other five reply fields. A null callbackInfo would throw on the
        // first get.
        Map<String, String> bindInfoMap = new HashMap<>();
        // userType is stored in its toString form.
        bindInfoMap.put("userType", userType.toString());
        bindInfoMap.put("msg", callbackInfo.get("msg"));
        bindInfoMap.put("userId", UserSession.getInstance().getUserId());
        bindInfoMap.put("device", SDKConfigManager.getInstance().getDevice());

        bindInfoMap.put("gameCode", SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE"));
        bindInfoMap.put("channelId", SDKConfigManager.getInstance().getSdkConfig().getStringData("RiverSDK.PublishPlatform"));

        // extra bind info
        bindInfoMap.put("is_gp_bind", callbackInfo.get("IS_BIND_GP"));
        bindInfoMap.put("is_fb_bind", callbackInfo.get("IS_BIND_FB"));
        bindInfoMap.put("is_tw_bind", callbackInfo.get("IS_BIND_TW"));
        bindInfoMap.put("gp_name", callbackInfo.get("GP_NAME"));
        bindInfoMap.put("fb_name", callbackInfo.get("FB_NAME"));
        bindInfoMap.put("tw_name", callbackInfo.get("TW_NAME"));
        return bindInfoMap;
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // The base class always gets the callback, even when it is null. Only the local SWITCH
        // slot is skipped for null, and an earlier callback stays in place.
        super.sqSDKSetSwitchAccountCallback(callback);
        LogHelper.i(TAG, "sqSDKSetSwitchAccountCallback");
        if (callback == null) {
            LogHelper.i(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SWITCH, callback);
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, String serverId, String roleId, String roleName) {
        LogHelper.i(TAG, "sqSDKReportServerCode serverCode = " + serverId
                + " roleId = " + roleId
                + " roleName = " + roleName);
        // The server and role are saved locally, with an empty fifth argument, before the network
        // report is sent.
        LoginInfoManager.getInstance().saveServerInfo(activity, serverId, roleId, roleName, "");

        // The report's outcome is only logged. The steps below run right away and do not wait for
        // it.
        BusinessCallUtil.reportServerCode(activity, serverId, roleId, roleName, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject successInfoMap) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);
            }
        });

        //Refresh FloatView
        RoleInfo roleInfo = new RoleInfo(serverId, roleId, roleName);
        // The role has to be set on the float view before it is shown and its function list is
        // requested. Resupply of pending orders also starts only once a server and role are
        // reported.
        FloatViewManager.getInstance().setRoleInfo(roleInfo);
        FloatViewManager.getInstance().show();
        FloatViewManager.getInstance().requestFunctionList(activity);
        ResupplyManager.getInstance().startResupply(activity);

        //check权限并上传token
        NotificationHandler.getInstance().checkPermissionStatus();
        // The permission status is checked before the server code is reported to the notification
        // handler and the permission dialog opens.
        NotificationHandler.getInstance().reportServerCode();

        // The dialog's result is only logged and never passed on to the game.
        NotificationHandler.getInstance().showPermissionDialog(activity, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String successInfo) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onSuccess");
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }
        });
    }

    @Override
    public void sqSDKPresentUserCenterView(Activity activity, final ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentUserCenterView");
        // The account web view requires a logged-in session. Otherwise only a toast appears and
        // the callback is not stored.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            WebViewLauncher.openWebViewByType(activity, WebViewUtil.WebType.ACCOUNT, null);
        }
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKPresentFAQView");
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else {
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
            // FAQ first builds its URL with getWebUrl and then opens it, while the account page
            // opens by type. Both use the WEBVIEW callback slot.
            WebViewLauncher.openWebView(activity, WebViewLauncher.getWebUrl(activity, WebViewUtil.WebType.FAQ, null));
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, SDKCallback callback) {
        // Uses purchase type 1 when the caller gives none, then hands off to the full overload.
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", cpProductId, 1, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, int pruchaseType, SDKCallback callback) {
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId, productId, cpOrderId, "", cpProductId, pruchaseType, callback);
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int pruchaseType, SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKInAppPurchase roleId=" + roleId + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId + " remark=" + remark + " pruchaseType=" + pruchaseType);
        // Here throttling happens before the callback is registered, so a rejected call leaves the
        // previous PURCHASE callback untouched. Not being logged in also returns with only a
        // toast.
        if (ActivityUtils.isFastClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else {
            // The callback is stored in the PURCHASE slot and is also passed directly to
            // PurchaseManager.
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE, callback);

            PurchaseInfo purchaseInfo = new PurchaseInfo(roleId,
                    roleName, roleLevel, serverId, productId, cpOrderId, cpProductId, remark, pruchaseType);

            PurchaseManager.purchase(activity, purchaseInfo, callback);
        }
    }

    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKLogout");
        if (!UserSession.getInstance().isLoggedIn()) {
            // A logout without a session reports failure through errorCallback, with status 0 and
            // the localized "not logged in" text.
            errorCallback(0, context.getString(ResourceUtils.getStringId(context, "g1_toast_login_info")), callback);
        } else {
            UserType userType = UserSession.getInstance().getUserType();
            LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
            SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.LOGOUT, callback);
            LoginManager.getInstance().logout(context, userType, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int statusCode, Map<String, String> successInfoMap) {
                    // Local state is cleared before the game is notified: the float view is
                    // destroyed, the function info is set to null, and the login and push tokens
                    // are emptied. The game therefore sees a clean session when onResult arrives.
                    FloatViewManager.getInstance().destroy();
                    //清除悬浮窗功能信息
                    LoginInfoManager.getInstance().saveFunctionInfo(context, null);
                    //清除登录token
                    LoginInfoManager.getInstance().saveLoginToken(context, "");
                    //清除fcmToken
                    new PushPreferences().setFcmToken(context, "");
                    callback.onResult(statusCode, successInfoMap);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // Failure and error skip the local cleanup, so the session data stays as it
                    // was.
                    errorCallback(statusCode, errorMsg, callback);

                }

                @Override
                public void onError(int statusCode, String errorMsg) {
                    errorCallback(statusCode, errorMsg, callback);
                }
            });
        }
    }

    @Override
    public void sqSDKFacebookShare(Activity activity, String fbId, String serverId, String roleId, String roleName, String imagePath, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKFacebookShare id=" + fbId + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + imagePath);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle bundle = new Bundle();
        // Facebook sharing is configured again on every call, with the app host and secret key,
        // before shareWithImage runs.
        String appHost = GlobalApiConstants.getFbappsUrl();
        bundle.putString("FBSOCIAL_APP_HOST", appHost);
        String secretKey = "YOUR_SECRET_KEY";
        bundle.putString("SECRETKEY", secretKey);
        FacebookShare.getInstance().configure(bundle);
        FacebookShare.getInstance().shareWithImage(activity, fbId, serverId, roleId, roleName, imagePath, new FacebookShare.ShareCallback() {
            @Override
            public void onFinished(int errorCode, String message) {
                // The share result becomes a map with only a "msg" entry, and the platform's error
                // code is used as the status.
                Map<String, String> shareResult = new HashMap<>();
                shareResult.put("msg", message);
                callback.onResult(errorCode, shareResult);
            }
        });
    }

    @Override
    public void sqSDKKakaoShare(Activity activity, String kakaoId, String serverId, String roleId, String roleName, String imagePath, final SDKCallback callback) {
        LogHelper.i(TAG, "sqSDKKakaoShare id=" + kakaoId + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName + " path=" + imagePath);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle bundle = new Bundle();
        String appHost = GlobalApiConstants.getFbappsUrl();
        // Kakao takes the same host from getFbappsUrl, but under the key "SOCIAL_APP_HOST" rather
        // than "FBSOCIAL_APP_HOST".
        bundle.putString("SOCIAL_APP_HOST", appHost);

        String secretKey = "YOUR_SECRET_KEY";
        bundle.putString("SECRETKEY", secretKey);

        // init runs on every share, before kakaoShareWithImage, in the same way as the Facebook
        // configure call.
        KakaoShare.getInstance().init(bundle);
        KakaoShare.getInstance().kakaoShareWithImage(activity, kakaoId, serverId, roleId, roleName, imagePath, new KakaoShare.ShareCallback() {
            public void onFinished(int errorCode, String message) {
                Map<String, String> shareResult = new HashMap<>();
                shareResult.put("msg", message);
                callback.onResult(errorCode, shareResult);
            }
        });
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback) {
        LogHelper.i(TAG, "sqSDKOpenLink url=" + url);
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, callback);
        // The caller's URL is rewritten by WebViewUrlBuilder before it opens. Unlike the account
        // and FAQ views, no login check is made here.
        String linkUrl = WebViewUrlBuilder.buildLinkUrl(url);
        WebViewLauncher.openLink(activity, linkUrl);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        LogHelper.i(TAG, "sqSDKOpenGameHelper");
        // The game helper needs a session and a role id. TextUtils.isEmpty treats a null role id
        // and an empty one the same way and shows the role toast.
        if (!UserSession.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
        } else if (TextUtils.isEmpty(UserSession.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
        } else {
            activity.startActivity(new Intent(activity, GameHelperActivity.class));
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // The launch intent is checked when the activity is created, so a notification that
        // started the app can be handled.
        NotificationHandler.getInstance().handleLaunchIntent(activity.getIntent());
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        GameStateManager.getInstance().onActivityResumed(activity);
        FloatViewManager.getInstance().resumeFloatView();
        // The locale is set again on each resume, so later calls read the current value from
        // LanguageUtils.
        SDKConfigManager.getInstance().setLocale(LanguageUtils.getLocaleString());
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // The float view is hidden on both pause and stop, and onResume shows it again.
        FloatViewManager.getInstance().dismissFloatView();
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
        FloatViewManager.getInstance().dismissFloatView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NotificationHandler.getInstance().handleNewIntent(intent);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Destroying the activity removes the float view and clears the game state stored in
        // GameStateManager.
        FloatViewManager.getInstance().destroy();
        GameStateManager.getInstance().clear();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Activity results are passed to LoginManager, which receives the results of login flows
        // that return through onActivityResult.
        LoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
