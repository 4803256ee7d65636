/*
 * Downloads one cache entry's URL into its directory under a ".tmp" name. On success it renames
 * the file to the final name and registers the entry in CacheStorage. On failure it deletes the
 * temporary file. The entry must already carry filePath and fileName.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheStorage;
import com.lanrato.riversdk.core.webveiew.model.DownloadTask;

import java.io.File;

/**
 * Starts the download of a task's URL. The file is written under a temporary name and renamed to
 * the entry's filePath/fileName when complete, then the entry is registered in CacheStorage.
 */
public class Downloader {
    private static final String TAG = "Downloader";

    public void download(DownloadTask task) {
        final CacheEntry entry = task.getEntry();
        // Writing under a different name means a half-written file never sits at the name the
        // cache serves.
        final String tmpName = entry.getFileName() + ".tmp";
        HttpRequestManager.getInstance().downloadFile(task.getContext(), entry.getUrl(), tmpName, entry.getFilePath(),
                false, new RequestCallback<File>() {
                    @Override
                    public void callbackSuccess(File file) {
                        File target = new File(entry.getFilePath(), entry.getFileName());
                        // The old copy is deleted first because renameTo onto an existing file can
                        // fail on some platforms.
                        target.delete();
                        if (file.renameTo(target)) {
                            // The URL is indexed only after the rename succeeds, so findEntry
                            // never points at a missing or partial file.
                            CacheStorage.getInstance().addEntry(entry);
                            LogHelper.i(TAG, "downloaded " + entry);
                        }
                    }

                    @Override
                    public void callbackError(String msg) {
                        // Removes whatever part of the download was written.
                        new File(entry.getFilePath(), tmpName).delete();
                        LogHelper.w(TAG, "download failed url=" + entry.getUrl() + " msg=" + msg);
                    }
                });
    }
}
