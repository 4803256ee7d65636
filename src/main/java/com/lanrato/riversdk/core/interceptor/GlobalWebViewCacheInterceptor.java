/*
 * Cache interceptor for the "global" platform, whose list of static resources comes from the abres
 * host.
 */
package com.lanrato.riversdk.core.interceptor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.manager.DefaultResourceCache;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;
import com.lanrato.riversdk.core.webveiew.storage.WebResourceDao;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The "global" interceptor: its resource list comes from the abres server. On success the listed
 * html pages are intercepted and every entry is preloaded.
 */
public class GlobalWebViewCacheInterceptor extends WebViewCacheInterceptor {
    /**
     * Appended to GlobalApiConstants.getAbresUrl, so that base URL must end with a slash.
     */
    private static final String RESOURCE_LIST = "static/resource_list";

    public GlobalWebViewCacheInterceptor(Builder builder) {
        super(builder);
    }

    @Override
    public void getStaticResourceList(final ResultCallback<ResourceList> callback) {
        Map<String, String> params = new HashMap<>();
        // Sends the locally stored resource version, read through WebResourceDao, as a string.
        params.put("version", String.valueOf(new WebResourceDao().getResourceVersion(mContext)));
        String url = GlobalApiConstants.getAbresUrl() + RESOURCE_LIST;
        HttpRequestManager.getInstance().doGetRequest(mContext, url, params, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Both result == 1 and an object under "data" are required. For example,
                // {"result":0,"msg":"busy"} leads to onFailure(0, "busy"), and {"result":1} with
                // no data leads to onFailure(0, "").
                if (json.optInt("result") != 1 || data == null) {
                    callback.onFailure(0, json.optString("msg"));
                    return;
                }
                ResourceList resourceList = ResourceList.fromJson(data);
                // The html list is set and the preload started before onSuccess, so interception
                // is already active when the caller hears of success.
                setHtmlList(resourceList.getHtmlUrls());
                DefaultResourceCache.getInstance().preloadResources(mContext, resourceList);
                callback.onSuccess(1, resourceList);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "getStaticResourceList error: " + msg);
                // 10001 marks a transport failure, which matches the onError convention of
                // ResultCallback.
                callback.onError(10001, msg);
            }
        });
    }
}
