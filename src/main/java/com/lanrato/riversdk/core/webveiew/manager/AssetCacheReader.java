/*
 * Indexes the files bundled under one assets directory and serves them in place of matching web
 * requests. setContext must come first, since it supplies the AssetManager and resets the pattern
 * set. setAssetDir then walks the directory tree through scanAssets and adds one end-anchored
 * pattern per file. findAsset tests a URL against those patterns and opens the first hit through
 * openAsset. The context, the directory and the patterns all live in one process-wide instance.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps request URLs to files bundled in assets. Each asset file becomes a pattern of its path
 * under assetDir, taken literally, so a URL matches when it ends with "/" and that path.
 */
public class AssetCacheReader {
    /**
     * Created lazily by double-checked locking; volatile keeps other threads from seeing a
     * half-built object.
     */
    private static volatile AssetCacheReader instance;
    private Context context;
    private static final String TAG = AssetCacheReader.class.getSimpleName();
    private HashSet<Pattern> patterns;
    private String assetDir = "";

    private AssetCacheReader() {
    }


    public static AssetCacheReader getInstance() {
        if (instance == null) {
            synchronized (AssetCacheReader.class) {
                if (instance == null) {
                    instance = new AssetCacheReader();
                }
            }
        }
        return instance;
    }

    public AssetCacheReader setContext(Context context) {
        this.context = context;
        patterns = new HashSet<>();
        return this;
    }

    /**
     * Returns a stream for the first pattern that finds a match, or null when none does or
     * setContext was never called; HashSet order decides between overlapping patterns, e.g. a root
     * file a.js and js/a.js both match ".../js/a.js".
     */
    public InputStream findAsset(String url) {
        if (patterns != null) {
            Iterator<Pattern> iterator = patterns.iterator();
            while (iterator.hasNext()) {
                Pattern pattern = iterator.next();
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    String patternUrl = "";
                    // For example, with assetDir "web", the matched path "js/a.js" opens
                    // "web/js/a.js".
                    if (TextUtils.isEmpty(assetDir)) {
                        patternUrl = matcher.group();
                    } else {
                        patternUrl = assetDir + File.separator + matcher.group();
                    }
                    return openAsset(patternUrl);
                }
            }
        }
        return null;
    }

    public AssetCacheReader setAssetDir(String assetDir) {
        this.assetDir = assetDir;
        scanAssets(assetDir);
        return this;
    }

    private AssetCacheReader scanAssets(String rootUrl) {
        try {
            String[] subDir = context.getAssets().list(rootUrl);
            for (String subUrl : subDir) {
                subUrl = rootUrl + File.separator + subUrl;
                String[] result = context.getAssets().list(subUrl);
                // AssetManager.list gives an empty array for a file, so an empty result marks a
                // leaf and anything else is descended into recursively.
                if (result.length == 0) {
                    if (!TextUtils.isEmpty(assetDir)) {
                        // Drops the assetDir prefix and its separator, e.g. "web/js/a.js" becomes
                        // "js/a.js", so patterns hold relative paths and findAsset adds the prefix
                        // back.
                        subUrl = subUrl.substring(assetDir.length() + File.separator.length());
                        LogHelper.i(TAG, "sub Dir=" + subUrl);
                    }
                    Pattern pattern = Pattern.compile("(?<![^/])" + Pattern.quote(subUrl) + "$");
                    patterns.add(pattern);
                } else {
                    scanAssets(subUrl);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;

    }

    /**
     * Returns null, after printing the stack trace, when the asset cannot be opened.
     */
    public InputStream openAsset(String urlPath) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(urlPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;

    }
}
