/*
 * Opens a cached web resource as a raw file stream found under the entry's directory by its file
 * name; the caller owns the returned stream and must close it.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class CacheStreamReader {

    /**
     * Opens the entry's cached file; null for a null entry or when nothing is cached.
     */
    public static InputStream read(CacheEntry entry) {
        if (entry == null) {
            return null;
        }
        try {
            return new FileInputStream(new File(entry.getFilePath(), entry.getFileName()));
        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
