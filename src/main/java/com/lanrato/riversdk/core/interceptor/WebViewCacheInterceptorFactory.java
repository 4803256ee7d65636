/*
 * Picks the WebView cache interceptor for a platform code.
 */
package com.lanrato.riversdk.core.interceptor;

import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;

/**
 * Builds the cache interceptor of a platform (PTCODE); null for a platform without one.
 */
public class WebViewCacheInterceptorFactory {

    public static WebViewCacheInterceptor createInterceptor(WebViewCacheInterceptor.Builder builder, String ptCode) {
        // Comparing from the literal is null-safe, so a null ptCode simply gets null back.
        if ("global".equals(ptCode)) {
            return new GlobalWebViewCacheInterceptor(builder);
        }
        return null;
    }
}
