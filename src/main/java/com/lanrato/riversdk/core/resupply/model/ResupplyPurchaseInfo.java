/*
 * Serializable resupply record, round-tripped through JSON by toJson and fromJson for storage in
 * preferences.
 */
package com.lanrato.riversdk.core.resupply.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One resupply request: the delivery url, the signed developer payload and the request params.
 */
public class ResupplyPurchaseInfo {
    private final String url;
    private final String developPayloadSign;
    private final Map<String, String> params;

    public ResupplyPurchaseInfo(String url, String developPayloadSign, Map<String, String> params) {
        this.url = url;
        this.developPayloadSign = developPayloadSign;
        this.params = params;
    }

    public String getUrl() {
        return url;
    }

    public String getDevelopPayloadSign() {
        return developPayloadSign;
    }

    public Map<String, String> getPurchaseRequestEntity() {
        return params;
    }

    /**
     * Produces {"url":...,"developPayloadSign":...,"params":{...}}, the shape fromJson reads back.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("url", url).put("developPayloadSign", developPayloadSign)
                .put("params", new JSONObject(params));
    }

    /**
     * Reads what toJson wrote using opt* getters, so absent fields do not throw. A missing
     * "params" object gives an empty map.
     */
    public static ResupplyPurchaseInfo fromJson(JSONObject json) {
        Map<String, String> params = new HashMap<>();
        JSONObject p = json.optJSONObject("params");
        if (p != null) {
            for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                String key = it.next();
                // Every param value is read back as a string, matching the Map<String, String>
                // type.
                params.put(key, p.optString(key));
            }
        }
        return new ResupplyPurchaseInfo(json.optString("url"), json.optString("developPayloadSign"), params);
    }
}
