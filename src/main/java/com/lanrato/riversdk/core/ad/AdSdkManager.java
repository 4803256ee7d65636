/*
 * Sends one install-tracking POST. It copies every entry of the params Bundle except "url" into a
 * form, adds the device from SDKConfigManager, and posts the form to the "url" entry through
 * HttpRequestManager. The answer or the error is only logged. The single shared instance keeps no
 * state between calls.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Install tracking: posts the signed install parameters to the install_info URL.
 */
public class AdSdkManager {

    private static final String TAG = "AdSdkManager";
    private static final AdSdkManager INSTANCE = new AdSdkManager();

    public static AdSdkManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Activity activity, DataMap gameConfig, Bundle params) {
        String url = params.getString("url");
        Map<String, String> form = new HashMap<>();
        for (String key : params.keySet()) {
            // The target address is left out, so it is not also sent as a form field.
            if (!"url".equals(key)) {
                // Bundle.getString gives null for an entry that is not a String, so such a key is
                // posted with a null value.
                form.put(key, params.getString(key));
            }
        }
        // This is put after the loop, so it replaces any "device" entry taken from params.
        form.put("device", SDKConfigManager.getInstance().getDevice());
        HttpRequestManager.getInstance().doPostRequest(activity.getApplicationContext(), url, form, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // optInt and optString give 0 and "" when the answer lacks "result" or "msg".
                LogHelper.i(TAG, "install tracking result=" + result.optInt("result") + " msg=" + result.optString("msg"));
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "install tracking failed: " + msg);
            }
        });
    }
}
