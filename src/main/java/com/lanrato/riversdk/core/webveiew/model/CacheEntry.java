/*
 * Mutable record of one cacheable URL: its content hash, whether it is an html page, and the
 * directory and name of its local copy. Only the URL is set at construction; the other fields stay
 * null or false until set.
 */
package com.lanrato.riversdk.core.webveiew.model;

/**
 * One cacheable URL and where its copy lives (filePath/fileName).
 */
public class CacheEntry {
    private String url;
    /**
     * Filled from the resource list's optional "hash"; CacheStorage does not store it.
     */
    private String hash;
    private String filePath;
    private String fileName;
    private boolean html;

    public CacheEntry(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public boolean isHtml() {
        return html;
    }

    public void setHtml(boolean html) {
        this.html = html;
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + ", hash=" + hash + ", file=" + filePath + "/" + fileName + ", html=" + html + "}";
    }
}
