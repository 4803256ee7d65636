package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;

import java.util.List;

/**
 * The contract between the WebView client and the local cache. A null from interceptRequest means
 * the request is not served locally and the WebView should load it normally.
 */
public interface CacheInterceptor {
    /**
     * 拦截请求
     *
     * @param request WebResourceRequest
     * @return WebResourceResponse
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request);

    /**
     * 拦截请求
     *
     * @param url 请求url
     * @return WebResourceResponse
     */
    public WebResourceResponse interceptRequest(String url);

    /**
     * 设置 HTML 影射列表
     *
     * @param htmls list
     */
    public void setHtmlList(List<String> htmls);

    /**
     * 判断是否需要进行请求拦截
     * 如果url类型是图片、css、js等静态资源文件则拦截并且返回true
     *
     * @param url url
     * @return true 表示是有效的缓存链接
     */
    public boolean showIntercept(String url);

    /**
     * 是否需要预加载
     *
     * @param url url
     * @return true 表示是有效的预加载链接
     */
    public boolean showPreload(String url);

    /**
     * 关闭拦截功能，不拦截任何请求
     */
    public void closeIntercept();

    /**
     * 获取资源列表
     */
    public void getStaticResourceList(ResultCallback<ResourceList> callback);
}
