/*
 * Builds signed requests for the SDK's web server and reads its standard JSON answers.
 * buildRequestEntity turns a Bundle into a RequestEntity, adds a server-corrected timestamp and
 * account and game fields, then signs it with signParams. requestServerTimestamp sends such an
 * entity and uses parseResult to decide success. Subclasses reuse these helpers for their own
 * endpoints.
 */
package com.lanrato.riversdk.core.facebook.request;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * <p>
 * 请求的公共逻辑：服务器时间获取、公共参数及sign的生成等
 */
public class WebRequestUtil {
    public static final String TAG = "WebRequestUtil";
    /**
     * Posts a signed request and passes data.timestamp to onSuccess with code 1; a server failure,
     * an empty answer or one without data goes to onFailure with 0, a transport error to onError
     * with 10001.
     */
    public void requestServerTimestamp(Activity activity, String url, String secretKey, Bundle bundle, final ResultCallback<Long> callback) {
        RequestEntity entity = buildRequestEntity(secretKey, bundle);
        HttpRequestManager.getInstance().doPostRequest(activity, url, entity, true, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess result=" + (result == null ? "null" : result.toString()));

                // A null callback keeps parseResult silent, so this method reports the failure
                // itself, exactly once, below.
                boolean isSuccess = parseResult(result, null);
                JSONObject object = isSuccess ? result.optJSONObject("data") : null;
                if (isSuccess && object != null) {
                    long serverTime = object.optLong("timestamp");
                    callback.onSuccess(1, serverTime);
                } else {
                    // A null answer yields an empty message; otherwise the server's msg is passed
                    // on.
                    callback.onFailure(0, result == null ? "" : result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerTimestamp callbackError" + " msg=" + msg);
                callback.onError(10001, msg);
            }
        });
    }

    /**
     * Joins key=value pairs in ascending key order with no separator between pairs, appends the
     * secret key and encrypts the whole string; for {b=2, a=1} and key k the string is a=1b=2k.
     * Every value must be non-null because toString is called on it.
     */
    protected String signParams(HashMap<String, String> params, String secretKey) {
        // 获取所有业务数据，并且按照key进行排序（从a-z排序）
        Set<Map.Entry<String, String>> entrys = new TreeMap<String, String>(params).entrySet();
        // 对所有业务数据进行字符串拼接时的数据容器
        StringBuilder builder = new StringBuilder();
        // 遍历所有业务数据，然后进行字符创拼接
        for (Map.Entry<String, String> entry : entrys) {
            // 业务数据，始终是键值对形式。这里使用=将键和值连接起来
            builder.append(entry.getKey()).append("=").append(entry.getValue().toString());
        }
        // 拼接密钥
        builder.append(secretKey);
        // 对拼接后的字符串进行加密，得到sign
        return Encrypter.encrypt(builder.toString());
    }

    /**
     * Success means the JSON field result equals 1; a missing field reads as 0 and fails. A null
     * result returns false without calling the callback. Any other failure logs msg and, when a
     * callback is given, sends it to onFailure with code 0.
     */
    protected boolean parseResult(JSONObject result, ResultCallback callback) {
        boolean isSuccess = false;
        if (result != null) {
            int code = result.optInt("result");
            if (1 == code) {
                isSuccess = true;
            } else {
                String msg = result.optString("msg");

                LogHelper.w(TAG, "paraseJsonData message=" + msg);
                if (callback != null) {
                    callback.onFailure(0, msg);
                }
            }
        }
        return isSuccess;
    }

    protected RequestEntity buildRequestEntity(String secretKey, Bundle bundle) {
        RequestEntity entity = new RequestEntity(bundle);
        // The Bundle's difference holds server minus device seconds, so device 1000 plus
        // difference 15 gives 1015. When it is absent, getLong gives 0 and plain device time is
        // used.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + bundle.getLong("difference"));
        // 获取当前时间作为时间戳，加入公共参数
        entity.put("timestamp", timestamp);
        // 获取当前登录账号等信息
        entity.put("loginAccount", UserSession.getInstance().getLoginAccount());
        entity.put("gameCode", SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE"));
        entity.put("gameId", SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID"));

        // Signing comes last so it covers every field put above; the sign itself is added
        // afterwards and is not part of the signed string.
        String sign = signParams(entity, secretKey);
        entity.put("sign", sign);
        return entity;
    }
}
