/*
 * Gives the SDK one shared CacheInterceptor that callers can reach before it is configured. Every
 * interface method forwards to the interceptor stored by init. DownloadManager.preload reads
 * showPreload from here, so preloading of non-html entries depends on init having run.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;

import java.util.List;

/**
 * A process-wide front for one CacheInterceptor. Until init receives a non-null interceptor, the
 * delegating calls do nothing, interceptRequest returns null and the show checks return false.
 */
public class WebViewCacheInterceptorInst implements CacheInterceptor {
    /**
     * Lazily created under double-checked locking; volatile makes the finished object visible to
     * other threads.
     */
    private static volatile WebViewCacheInterceptorInst intance;
    /**
     * Set only through init; no method here clears it.
     */
    private CacheInterceptor mInterceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (intance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (intance == null) {
                    intance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return intance;
    }

    /**
     * A null argument is ignored and keeps the current interceptor, while a later non-null call
     * replaces it, so requests then go to the newer instance.
     */
    public void init(WebViewCacheInterceptor interceptor) {
        if (interceptor != null) {
            mInterceptor = interceptor;
        }
    }

    @Override
    public WebResourceResponse interceptRequest(WebResourceRequest request) {

        return mInterceptor != null ? mInterceptor.interceptRequest(request) : null;
    }

    @Override
    public WebResourceResponse interceptRequest(String url) {
        return mInterceptor != null ? mInterceptor.interceptRequest(url) : null;
    }

    /**
     * Forwards to the method WebViewCacheInterceptor subclasses provide; without an interceptor
     * the callback is never called.
     */
    @Override
    public void getStaticResourceList(ResultCallback<ResourceList> callback) {
        if (mInterceptor != null) {
            mInterceptor.getStaticResourceList(callback);
        }
    }

    @Override
    public void setHtmlList(List<String> pathes) {
        if (mInterceptor != null) {
            mInterceptor.setHtmlList(pathes);
        }
    }

    @Override
    public boolean showIntercept(String url) {
        if (mInterceptor != null) {
            return mInterceptor.showIntercept(url);
        }
        return false;
    }

    @Override
    public boolean showPreload(String url) {
        if (mInterceptor != null) {
            return mInterceptor.showPreload(url);
        }
        return false;
    }

    @Override
    public void closeIntercept() {
        if (mInterceptor != null) {
            mInterceptor.closeIntercept();
        }
    }
}
