/*
 * Sends SDK requests to the server and reports clicks in the UI. getSdkParam, clearRedPoint and
 * fbShare all post to river_sdk/execute under the events API base URL. Each sends a Bundle holding
 * game_id (the PRODUCTID config value), an action name and a params JSON string built from device
 * info, the session's user info and fields specific to the call. A response whose result field is
 * 1 counts as success. getSdkParam and fbShare pass the data object, or the failure code and
 * message, on to the caller's ResultCallback, while clearRedPoint and reportClick only log the
 * outcome.
 */
package com.lanrato.riversdk.global.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import org.json.JSONObject;

/**
 * SDK 服务端请求接口
 */
public class SdkRequests {
    public static final String TAG = SdkRequests.class.getSimpleName();

    /**
     * Each ACTION value is sent in the action field, which names the operation for the shared
     * execute endpoint.
     */
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";//获取配置信息
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";//清除红点
    public static final String ACTION_FB_SHARE = "fb_share";//分享

    public static final String ACTION_SHOW_WINDOW = "show_window";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";

    public static final String ACTION_SUPPORT = "support";
    public static final String ACTION_SERIAL_EXCHANGE = "serial_exchange";
    public static final String ACTION_USER_CENTER = "user_center";
    public static final String ACTION_USER_POLICY = "user_policy";
    public static final String ACTION_BIND_AWARD = "bind_award";//绑定奖励

    public static final String ACTION_CUSTOM = "custom";

    /**
     * 获取配置信息
     */
    public static void getSdkParam(Context context, final ResultCallback<JSONObject> callback){
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        Bundle args = new Bundle();
        args.putString("game_id", productId);
        JSONObject params = new JSONObject();
        // If filling params throws, the fields added so far are kept and the request is still sent
        // with that partial JSON.
        try{
            //设备信息
            params.put("device", SDKConfigManager.getInstance().getDeviceInfo());

            //用户信息
            String user = UserSession.getInstance().getUserInfo();
            params.put("user", user);
            // role_id comes from the session here, whereas fbShare takes it from its RoleInfo
            // argument.
            String roleId = UserSession.getInstance().getRoleId();
            params.put("role_id", roleId);
        } catch (Exception e){
        }
        // params travels as one serialized JSON string inside the form fields, not as separate
        // fields.
        args.putString("params", params.toString());
        args.putString("action", ACTION_GET_SDK_PARAM);//action

        String url = GlobalApiConstants.getEventsApiUrl()+"river_sdk/execute";

        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunctionList[url = " + ACTION_GET_SDK_PARAM + "] result = " + (result == null ? "null" : result.toString()));
                // A null response invokes no callback at all, so the caller receives neither
                // success nor failure.
                if(result != null) {
                    // optInt yields 0 when result is missing, so such a response is treated as a
                    // failure.
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    // code is used only on failure, and defaults to 0 when the response lacks it.
                    int code = result.optInt("code");

                    if(res == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        // The caller gets the fixed code 1 and the data object, which is null when
                        // data is missing or is not a JSON object.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errTip) {
                LogHelper.e(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackError! msg = " + errTip);
                // Transport errors reach the caller as the fixed code 10001 with the error text
                // from the request layer.
                callback.onError(10001, errTip);
            }
        };

        RequestEntity entity = new RequestEntity(args);

        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), url, entity, requestCallback);
    }

    /**
     * 上报点击事件
     */
    public static void reportClick(Context context, String category, String functionName, String functionType) {
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        Bundle args = new Bundle();
        args.putString("gid", productId);
        //用户信息
        String user = UserSession.getInstance().getUserInfo();
        args.putString("la", user);
        // id is always sent as "1".
        args.putString("id", "1");
        // The server names the category "ext", the function type "e1" and its name "e2".
        args.putString("ext", category);
        args.putString("e1", functionType);
        args.putString("e2", functionName);

        // Click reports go to a fixed collection endpoint instead of the events API base URL.
        String url = "https://datacollect.example/ps.gif";
        // Results are only logged and no caller callback exists, so a failed report never reaches
        // the caller.
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // url is effectively final, which lets the anonymous callback use it in its log
                // lines.
                LogHelper.i(TAG, "reportClick[url = " + url + "] result = " + (result == null ? "null" : result.toString()));
                if (result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");

                    if (res == 1) {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] fail! msg = " + msg);
                    }
                }
            }

            @Override
            public void callbackError(String errTip) {
                LogHelper.e(TAG, "reportClick[url = " + url + "] callbackError! msg = " + errTip);
            }
        };

        RequestEntity entity = new RequestEntity(args);

        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), url, entity, requestCallback);
    }

    /**
     * 清除红点功能
     */
    public static void clearRedPoint(Activity activity, final String configId) {

        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        Bundle args = new Bundle();
        args.putString("game_id", productId);
        JSONObject params = new JSONObject();
        try{
            //设备信息
            params.put("device", SDKConfigManager.getInstance().getDeviceInfo());

            //用户信息
            String user = UserSession.getInstance().getUserInfo();
            params.put("user", user);
            // config_id names the entry whose red point is cleared; it is final so the callbacks
            // can include it in their logs.
            params.put("config_id", configId);
        } catch (Exception e){
        }

        args.putString("params", params.toString());
        args.putString("action", ACTION_CLEAR_RED_POINT);//action

        String url = GlobalApiConstants.getEventsApiUrl()+"river_sdk/execute";

        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + (result == null ? "null" : result.toString()));
                if(result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");

                    // The outcome is only logged; the caller has no callback, so a failed clear
                    // goes unnoticed by the caller.
                    if(res == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }

            @Override
            public void callbackError(String errTip) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + errTip);
            }
        };

        RequestEntity entity = new RequestEntity(args);

        // Unlike the other requests, this one passes the activity itself rather than its
        // application context.
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, requestCallback);
    }

    public static void fbShare(Context context, RoleInfo roleInfo, final ResultCallback<JSONObject> callback) {
        String productId = SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID");
        Bundle args = new Bundle();
        args.putString("game_id", productId);
        JSONObject params = new JSONObject();
        try{
            //设备信息
            params.put("device", SDKConfigManager.getInstance().getDeviceInfo());

            //用户信息
            String user = UserSession.getInstance().getUserInfo();
            params.put("user", user);

            // Each role field falls back to an empty string when roleInfo is null, so the share
            // request is still sent without a role.
            String roleName = roleInfo == null ? "" : roleInfo.getRoleName();
            params.put("role_name", roleName);

            String roleId = roleInfo == null ? "" :  roleInfo.getRoleId();
            params.put("role_id", roleId);

            String roleLevel = roleInfo == null ? "" : roleInfo.getRoleLevel();
            params.put("role_level", roleLevel);

            String sid = roleInfo == null ? "" : roleInfo.getServerId();
            params.put("sid", sid);
        } catch (Exception e){
        }

        args.putString("params", params.toString());
        args.putString("action", ACTION_FB_SHARE);//action

        String url = GlobalApiConstants.getEventsApiUrl()+"river_sdk/execute";
        RequestCallback<JSONObject> requestCallback = new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + (result == null ? "null" : result.toString()));
                if(result != null) {
                    int res = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");

                    // Success and failure reach the caller as in getSdkParam: code 1 with the data
                    // object, or the server's code and msg.
                    if(res == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }

            @Override
            public void callbackError(String errTip) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + errTip);
                // Uses the same fixed code 10001 as getSdkParam for transport errors.
                callback.onError(10001, errTip);
            }
        };

        RequestEntity entity = new RequestEntity(args);

        HttpRequestManager.getInstance().doPostRequest(context.getApplicationContext(), url, entity, requestCallback);
    }
}
