/*
 * Process-wide cache directory plus a properties index from full URL to file name. The index is
 * saved to cache_index.properties in that directory after every change. init must run first,
 * because every other method resolves files against cachePath.
 */
package com.lanrato.riversdk.core.webveiew.model;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The cache directory and the URLs whose copies were downloaded into it. The url -> file name
 * index is kept in the directory, so copies stay found after a restart.
 */
public class CacheStorage {
    private static final String TAG = "CacheStorage";
    private static final String INDEX_FILE = "cache_index.properties";
    /**
     * Volatile so that double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CacheStorage instance;

    private String cachePath;
    private final Properties index = new Properties();

    private CacheStorage() {
    }

    public static CacheStorage getInstance() {
        if (instance == null) {
            synchronized (CacheStorage.class) {
                if (instance == null) {
                    instance = new CacheStorage();
                }
            }
        }
        return instance;
    }

    public synchronized void init(String cachePath) {
        this.cachePath = cachePath;
        // Calling init again drops the in-memory index of the previous path before loading the new
        // one. An unreadable index leaves it empty.
        index.clear();
        File file = new File(cachePath, INDEX_FILE);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                index.load(in);
            } catch (IOException e) {
                LogHelper.w(TAG, "index load failed: " + e.getMessage());
            }
        }
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * Registers a finished download under its full URL.
     */
    public synchronized void addEntry(CacheEntry entry) {
        // A URL that is already indexed is overwritten, so the newest download wins.
        index.setProperty(entry.getUrl(), entry.getFileName());
        saveIndex();
    }

    /**
     * The entry for a full URL (query included) whose file is on disk, or null.
     */
    public synchronized CacheEntry findEntry(String url) {
        String fileName = index.getProperty(url);
        // Both the index and the disk must agree. For example, a URL indexed as "a.js" whose file
        // was removed returns null.
        if (fileName == null || !new File(cachePath, fileName).isFile()) {
            return null;
        }
        // Rebuilt from the index, so hash and html keep their defaults on entries returned here.
        CacheEntry entry = new CacheEntry(url);
        entry.setFilePath(cachePath);
        entry.setFileName(fileName);
        return entry;
    }

    /**
     * Deletes every registered copy and forgets them.
     */
    public synchronized void clear() {
        // Deletes only files named in the index; other files in the directory are left alone.
        for (String name : index.stringPropertyNames()) {
            new File(cachePath, index.getProperty(name)).delete();
        }
        index.clear();
        saveIndex();
    }

    private void saveIndex() {
        // Rewrites the whole index each time. It needs the cache directory to exist; an
        // IOException is only logged.
        try (OutputStream out = new FileOutputStream(new File(cachePath, INDEX_FILE))) {
            index.store(out, null);
        } catch (IOException e) {
            LogHelper.w(TAG, "index save failed: " + e.getMessage());
        }
    }
}
