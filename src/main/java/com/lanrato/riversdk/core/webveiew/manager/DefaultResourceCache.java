/*
 * Singleton ResourceCache that feeds the preload list to DownloadManager and answers lookups from
 * CacheStorage. preloadResources turns each listed html URL into an html-flagged entry and appends
 * it to the list from getEntries. It then hands the combined list to DownloadManager.preload and
 * records the list's version through WebResourceDao. getResource and clearAll go straight to the
 * CacheStorage singleton, which the interceptor's constructor initialises with the cache path.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheStorage;
import com.lanrato.riversdk.core.webveiew.model.ResourceList;
import com.lanrato.riversdk.core.webveiew.storage.WebResourceDao;

import java.util.List;

/**
 * <b>功能：</b>文件缓存和更新<br>
 */
public class DefaultResourceCache extends ResourceCache {
    private final static String TAG = DefaultResourceCache.class.getSimpleName();
    private static volatile DefaultResourceCache instance;

    private DefaultResourceCache() {
    }

    public static DefaultResourceCache getInstance() {
        if (instance == null) {
            synchronized (DefaultResourceCache.class) {
                if (instance == null) {
                    instance = new DefaultResourceCache();
                }
            }
        }
        return instance;
    }


    @Override
    public void preloadResources(Context context, ResourceList resourceList) {
        // A null list does nothing, and the stored version stays as it was.
        if (resourceList != null) {
            List<String> htmlList = resourceList.getHtmlUrls();
            List<CacheEntry> entryList = resourceList.getEntries();
            int version = resourceList.getVersion();
            for (String url : htmlList) {
                CacheEntry cacheEntry = new CacheEntry(url);
                cacheEntry.setHtml(true);
                entryList.add(cacheEntry);
            }
            DownloadManager.getInstance().preload(context, entryList);
            WebResourceDao preferenceStore = new WebResourceDao();
            // Written after DownloadManager.preload returns, however many entries it queued or
            // skipped.
            preferenceStore.saveResourceVersion(context, version);
        }
    }

    @Override
    public boolean updateResource(Context context, CacheEntry entry) {
        LogHelper.i(TAG, "updateResource cacheEntry=" + entry.toString());
        return false;
    }

    @Override
    public CacheEntry getResource(Context context, String url) {
        LogHelper.i(TAG, "getResource url=" + url);
        return CacheStorage.getInstance().findEntry(url);
    }

    @Override
    public void clearAll(Context context) {
        LogHelper.i(TAG, "clearAll Cache");
        CacheStorage.getInstance().clear();
    }


}
