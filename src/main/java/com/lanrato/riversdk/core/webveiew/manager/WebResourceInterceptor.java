/*
 * Lets outside code veto interception per URL; it returns whether the URL may be served by the
 * cache.
 */
package com.lanrato.riversdk.core.webveiew.manager;

/**
 * An outside veto on which URLs the cache interceptor may serve.
 */
public interface WebResourceInterceptor {
    boolean shouldIntercept(String url);
}
