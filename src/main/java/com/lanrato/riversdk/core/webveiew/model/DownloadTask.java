/*
 * Pairs the context used for the download request with the entry to fetch.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.content.Context;

/**
 * One queued download of a CacheEntry.
 */
public class DownloadTask {
    private Context context;
    private CacheEntry entry;

    public DownloadTask(Context context, CacheEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    public Context getContext() {
        return context;
    }

    public CacheEntry getEntry() {
        return entry;
    }
}
