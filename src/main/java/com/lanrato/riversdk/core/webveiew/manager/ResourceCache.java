/*
 * Contract for a web resource cache: preload a ResourceList, update one entry, look an entry up by
 * key and clear everything, each given a Context. DefaultResourceCache is the implementation the
 * interceptor uses.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;

public abstract class ResourceCache {
    /**
     * 预处理资源
     */
    public abstract void preloadResources(Context context, ResourceList resourceList);

    /**
     * 更新资源链接
     */
    public abstract boolean updateResource(Context context, CacheEntry cacheEntry);

    /**
     * 获取缓存的文件
     */
    public abstract CacheEntry getResource(Context context, String key);

    /**
     * 清空所有缓存文件
     */
    public abstract void clearAll(Context context);


}
