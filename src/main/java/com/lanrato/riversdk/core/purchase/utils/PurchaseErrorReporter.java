/*
 * Logs a purchase error as a warning and then sends it as a "purchase_error" event to the data
 * collection URL. Each value is flattened to a string parameter, with the game id taken from the
 * SDK game config. The stage codes in the existing comment tell at which step the error happened.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a purchase error to data collection. Stages: 10000 init, 10001 query, 10003 order id,
 * 10004 purchase, 10005 consume, 10006 deliver, 10011/10012 subscription, 10013 resupply.
 */
public class PurchaseErrorReporter {
    public static final String TAG = "PurchaseErrorReporter";

    /**
     * @param state the platform or order state
     * @param data  the purchase request or store purchase concerned
     */
    public static void report(Context appContext, int stage, int errorCode, String errorMsg, Object state, Object data) {
        LogHelper.w(TAG, "stage=" + stage + " code=" + errorCode + " msg=" + errorMsg + " state=" + state + " data=" + data);
        Map<String, String> params = new HashMap<>();
        // The game id comes from the "PRODUCTID" entry of the game config.
        params.put("gid", SDKConfigManager.getInstance().getGameConfig().getStringData("PRODUCTID"));
        params.put("ext", "purchase_error");
        params.put("stage", String.valueOf(stage));
        params.put("code", String.valueOf(errorCode));
        // String.valueOf turns a null message, state or data into the text "null", so every
        // parameter is always present.
        params.put("msg", String.valueOf(errorMsg));
        params.put("state", String.valueOf(state));
        params.put("data", String.valueOf(data));
        // Sent as a GET through the shared request manager; the last argument is null.
        HttpRequestManager.getInstance().doGetRequest(appContext, GlobalApiConstants.COLLECT_DATA_URL, params, null);
    }
}
