/*
 * Decides by file extension which URLs the web cache may store.
 */
package com.lanrato.riversdk.core.webveiew.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * File extensions the web cache may serve. Pages and server scripts are never cached by
 * extension; html pages are cached only through the resource list.
 */
public class CacheExtensionConfig {
    private final Set<String> cacheable = new HashSet<>(Arrays.asList("js", "css", "png", "jpg", "jpeg", "gif",
            "webp", "bmp", "ico", "svg", "woff", "woff2", "ttf", "otf", "eot", "mp3", "mp4", "ogg", "wav"));
    private final Set<String> excluded = new HashSet<>(Arrays.asList("html", "htm", "php", "jsp", "asp", "aspx"));

    public boolean isCacheable(String ext) {
        // Matching ignores case, so "PNG" and "png" are both cacheable. A null extension is
        // neither cacheable nor excluded.
        return ext != null && cacheable.contains(ext.toLowerCase());
    }

    public boolean isExcluded(String ext) {
        return ext != null && excluded.contains(ext.toLowerCase());
    }
}
