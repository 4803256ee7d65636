/*
 * Turns cache entries into DownloadTasks and runs them through a single Downloader. preload
 * filters a batch: it keeps html entries and URLs that WebViewCacheInterceptorInst.showPreload
 * accepts, derives each cache file name, skips files already present, queues the rest and drains
 * the queue. download queues one prepared entry and drains the same way. Draining happens on the
 * caller's thread, one task at a time, in queue order.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheStorage;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {
    private static final String TAG = DownloadManager.class.getSimpleName();

    private static volatile DownloadManager instance;
    private BlockingDeque<DownloadTask> taskQueue;
    private Downloader downloader;

    private DownloadManager() {
        taskQueue = new LinkedBlockingDeque<>();
        this.downloader = new Downloader();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * preload resources, skipping files that are already cached
     */
    public void preload(Context context, List<CacheEntry> entryList) {
        // A null or empty list returns at once without touching the queue.
        if (entryList == null || entryList.size() == 0) {
            return;
        }
        for (CacheEntry entry : entryList) {
            // Preloading depends on WebViewCacheInterceptorInst: before its init, showPreload is
            // false and only html entries pass the check below.
            String url = entry.getUrl();
            //如果不是静态资源，则不预加载
            // The listed html pages are preloaded whatever their extension.
            if (entry.isHtml() || WebViewCacheInterceptorInst.getInstance().showPreload(url)) {


                String filePath = CacheStorage.getInstance().getCachePath();
                // Cache names must match WebViewCacheInterceptor. Resources use hash(url), "_" and
                // the last path segment, so equal names in other directories get their own files.
                // Html uses hash(url) + ".html", so html URLs should come without a query.
                String fileName = Encrypter.hash(url) + "_" + url.substring(url.lastIndexOf("/") + 1);
                boolean isHtml = entry.isHtml();
                if (isHtml) {
                    fileName = Encrypter.hash(url) + ".html";
                }

                File file = new File(filePath + File.separator + fileName);
                if (isHtml && file.exists()) {
                    //html 不需要校验，不重复加载
                    LogHelper.i(TAG,
                            "html file exists，" + " url="
                                    + entry.getUrl());
                    continue;
                }
                // A resource is skipped only when the entry carries a hash equal to the hash of
                // the file on disk; an entry without a hash is queued again every time.
                String hash = Encrypter.hash(file);
                if (entry.getHash() != null && entry.getHash().equals(hash)) {
                    LogHelper.i(TAG,
                            "resource file exists，" + " url="
                                    + entry.getUrl());
                    continue;
                }
                // Path and name are set only on entries that get queued, so skipped entries keep
                // whatever values they had.
                entry.setFilePath(filePath);
                entry.setFileName(fileName);
                DownloadTask task = new DownloadTask(context, entry);
                taskQueue.add(task);
            }
        }
        processQueue();
    }


    /**
     * Takes tasks from the head in insertion order until the queue is empty, calling the
     * Downloader on this thread.
     */
    private void processQueue() {
        while (taskQueue.size() > 0) {
            DownloadTask task = taskQueue.poll();
            downloader.download(task);
        }
    }

    /**
     * No filtering or naming happens here: the entry is queued as given, so its file path and name
     * come from the caller, as WebViewCacheInterceptor's fallback methods set them; a null entry
     * is ignored.
     */
    public void download(Context mContext, CacheEntry cacheEntry) {
        if (cacheEntry != null) {
            DownloadTask task = new DownloadTask(mContext, cacheEntry);
            taskQueue.add(task);
            processQueue();
        }
    }
}
