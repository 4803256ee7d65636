/*
 * Sends SDK requests to the game backend as static calls that share no state of their own. Each
 * method reads identifiers from SDKConfigManager and UserSession, puts form fields in a Bundle,
 * POSTs them through HttpRequestManager to a URL built from GlobalApiConstants, and turns the JSON
 * reply into ResultCallback calls. In every method a reply whose "result" is 1 gives onSuccess(1,
 * ...), and a transport error gives onError(10001, error). Other results go to onFailure(0, msg)
 * or onError(0, msg) depending on the method. A null reply body is only logged, and no callback
 * fires. Three methods sign their fields with Encrypter, and each concatenates its parts in its
 * own order.
 */
package com.lanrato.riversdk.global.support;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.storage.PushPreferences;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import org.json.JSONObject;

/**
 * Requests to the SDK backend.
 */

public class BusinessCallUtil {
    /**
     * Tag used on every log line these methods write.
     */
    public static final String TAG = "BusinessCallUtil";

    /**
     * 上报当前用户连接的服务器ID和角色信息
     */
    public static void reportServerCode(final Activity activity, final String serverCode, final String roleId,
                         final String roleName,
                         final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "reportServerCode" +
                " serverCode=" + serverCode +
                " roleId=" + roleId +
                " roleName=" + roleName);

        // The login account and user id are read at call time, so they reflect whichever session
        // is current when the request is built.
        String userName = UserSession.getInstance().getLoginAccount();
        String uid = UserSession.getInstance().getUserId();

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");
        // The server must rebuild this exact order. Example: userName "a", uid "7", gameCode "g",
        // timeStamp "100" and secretKey "k" give "a7g100k" before encryption; a null part joins as
        // the text "null".
        String oriSign = userName + uid + gameCode + timeStamp + secretKey;
        String sign = Encrypter.encrypt(oriSign);


        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);
        // serverCode is sent as gameServerId; it appears in the form but not in the signature.
        params.putString("gameServerId", serverCode);
        params.putString("loginName", userName);
        params.putString("uid", uid);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);

        RequestEntity entity = new RequestEntity(params);
        // Server entry is posted to the passport host's add_server path.
        String url = GlobalApiConstants.getPassportUrl() + "add_server";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + (null == jsonObject ? "null" : jsonObject.toString()));
                if (null != jsonObject) {
                    // optInt returns 0 when "result" is missing or not numeric, so such a reply
                    // takes the failure branch with whatever "msg" holds.
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if (result == 1) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject data = jsonObject.optJSONObject("data");
                        // data comes from optJSONObject and is null when the reply has no "data"
                        // object, so callers must handle a null success payload.
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                // Transport failures reach the caller as onError with the fixed code 10001, unlike
                // server-side rejections, which use code 0.
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + error);
                callback.onError(10001, error);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, requestCallback);
    }


    /**
     * 请求第三方支付状态
     */
    public static void doGetThirdPaymentStatus(final Activity activity, String serverId, String gameUserId, String roleId,
                         String roleName, String roleLevel,
                         final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "doGetThirdPaymentStatus serverId = " + serverId
                + " productId = " + gameUserId + " roleId = " + roleId + " roleName = "
                + roleName + " roleLevel:" + roleLevel);
        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");

        // channelCode and appCode enter the signature only and are not sent as fields, so the
        // server must know them separately.
        String channelCode = SDKConfigManager.getInstance().getChannelCode();
        String loginName = UserSession.getInstance().getLoginAccount();

        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("serverId", serverId);
        params.putString("roleLevel", roleLevel);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        // The "productId" field carries the gameUserId argument, while "gameId" carries the
        // configured PRODUCTID.
        params.putString("productId", gameUserId);
        params.putString("loginAccount", loginName);

        String appCode = SDKConfigManager.getInstance().getAppCode();
        // Example order: secretKey "k", productId "p", serverId "s", roleLevel "3", channelCode
        // "c", appCode "a", gameUserId "u" and timeStamp "100" give "kps3cau100".
        String oriSign = secretKey + productId + serverId + roleLevel + channelCode + appCode + gameUserId + timeStamp;
        String sign = Encrypter.encrypt(oriSign);
        params.putString("sign", sign);


        RequestEntity entity = new RequestEntity(params);
        // Payment status is posted to the store host's isMobileOpen2 path.
        String url = GlobalApiConstants.getStoreUrl() + "isMobileOpen2";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + (null == jsonObject ? "null" : jsonObject.toString()));
                if (null != jsonObject) {
                    int result = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (result == 1) {
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + error);
                callback.onError(10001, error);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, false, requestCallback);
    }

    public static void requestServerGameVerify(final Activity activity, final ResultCallback<JSONObject> callback) {

        LogHelper.i(TAG, "requestServerGameVerify");

        String timeStamp = ActivityUtils.getTimeStamp();
        String gameCode = SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE");
        String gameId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String secretKey = SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");
        // This signature covers only the game id, the time and the secret. Example: "p", "100" and
        // "k" give "p100k".
        String oriSign = gameId + timeStamp + secretKey;
        String sign = Encrypter.encrypt(oriSign);


        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        params.putString("timeStamp", timeStamp);
        params.putString("sign", sign);

        RequestEntity entity = new RequestEntity(params);
        String url = GlobalApiConstants.getPassportUrl() + "game_verify";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + (null == json ? "null" : json.toString()));
                if (null != json) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    JSONObject dataJson = json.optJSONObject("data");
                    // Success here also requires a "data" object; result 1 without one goes to
                    // onFailure with the reply's msg.
                    if (result == 1 && null != dataJson) {
                        //是否需要更新版本，暂不处理
                        String needUpdate = dataJson.optString("version");
                        callback.onSuccess(1, dataJson);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestServerGameVerify error :" + error);
                callback.onError(10001, error);
            }
        };
        // This is the only request here sent with the flag true; the others pass false or use the
        // four-argument overload.
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, requestCallback);
    }

    public static void uploadTokenToServer(final Activity activity, final String firebaseToken, final ResultCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer");
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        String loginName = UserSession.getInstance().getLoginAccount();
        String defaultUid = UserSession.getInstance().getUserId();
        // firebaseProjectId is read from the app's gcm_defaultSenderId string resource, so that
        // resource must be present in the host app.
        String firebaseProjectId = activity.getString(ResourceUtils.getStringId(activity, "gcm_defaultSenderId"));


        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("loginAccount", loginName);
        params.putString("devicePlate", "android");
        // The token is sent exactly as received; NotificationHandler passes the already encoded
        // form, and the same string is persisted below.
        params.putString("firebaseToken", firebaseToken);
        params.putString("userId", defaultUid);
        params.putString("firebaseProjectId", firebaseProjectId);

        RequestEntity entity = new RequestEntity(params);
        String url = GlobalApiConstants.getEventsApiUrl() + "game_message/collect_token";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + (null == json ? "null" : json.toString()));
                if (null != json) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    if (result == 1) {
                        // The token is persisted only after the server accepts it. The comparison
                        // in NotificationHandler relies on this to skip repeated uploads.
                        new PushPreferences().setFcmToken(activity, firebaseToken);
                        callback.onSuccess(1, msg);
                    } else {
                        // A rejected upload is reported through onError with code 0, not
                        // onFailure.
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + error);
                callback.onError(10001, error);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, false, requestCallback);
    }


    public static void statisticNotificationClick(final Activity activity, final String sendId, final ResultCallback<String> callback) {

        LogHelper.i(TAG, "statisticNotificationClick");

        Bundle params = new Bundle();
        // The click report sends only the notification's send id, with no game id, account or
        // signature.
        params.putString("SEND_ID", sendId);

        RequestEntity entity = new RequestEntity(params);
        String url = GlobalApiConstants.getEventsApiUrl() + "game_message/open_times";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + (null == json ? "null" : json.toString()));
                if (null != json) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    if (result == 1) {
                        callback.onSuccess(1, msg);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "statisticNotificationClick error :" + error);
                callback.onError(10001, error);
            }
        };
        // The caller in NotificationHandler ignores every outcome, so these callbacks only matter
        // to other callers.
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, false, requestCallback);
    }


    /**
     * 向运营中心请求游戏的设置信息
     */
    public static void requestSDKConfig(final Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestSDKConfig");
        // The configuration request sends only the configured PRODUCTID, so it does not depend on
        // a logged-in user.
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");

        Bundle params = new Bundle();
        params.putString("gameId", productId);

        RequestEntity entity = new RequestEntity(params);
        // Configuration is fetched from the events host's sdkInit path.
        String url = GlobalApiConstants.getEventsApiUrl() + "sdkInit";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                LogHelper.w(TAG, "requestSDKConfig callbackSuccess result:" + (null == json ? "null" : json.toString()));
                if (null != json) {
                    int result = json.optInt("result");
                    String msg = json.optString("msg");
                    JSONObject jData = json.optJSONObject("data");
                    // As with the other requests, jData may be null on success when the reply has
                    // no "data" object.
                    if (result == 1) {
                        callback.onSuccess(1, jData);
                    } else {
                        // A non-1 result is reported as onError with code 0 and the server's msg.
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "requestSDKConfig error :" + error);
                callback.onError(10001, error);
            }
        };
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, false, requestCallback);
    }

}
