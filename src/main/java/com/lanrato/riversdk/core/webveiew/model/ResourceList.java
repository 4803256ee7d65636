/*
 * Parsed offline resource list, from which the cache decides which pages and files to fetch.
 */
package com.lanrato.riversdk.core.webveiew.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline resource list: its version, the html pages (URLs without query) and the static
 * files (url and optional content hash).
 */
public class ResourceList {
    private int version;
    private List<String> htmlUrls = new ArrayList<>();
    private List<CacheEntry> entries = new ArrayList<>();

    /**
     * Reads {"version":int,"html":[url,...],"resources":[{"url":...,"hash":...},...]}.
     */
    public static ResourceList fromJson(JSONObject data) {
        ResourceList list = new ResourceList();
        // A missing version reads as 0.
        list.version = data.optInt("version");
        JSONArray html = data.optJSONArray("html");
        // A missing "html" or "resources" array simply leaves that list empty.
        for (int i = 0; html != null && i < html.length(); i++) {
            list.htmlUrls.add(html.optString(i));
        }
        JSONArray resources = data.optJSONArray("resources");
        for (int i = 0; resources != null && i < resources.length(); i++) {
            JSONObject item = resources.optJSONObject(i);
            CacheEntry entry = new CacheEntry(item.optString("url"));
            // The URL and hash are read with optString, so an item without a hash does not throw.
            entry.setHash(item.optString("hash"));
            list.entries.add(entry);
        }
        return list;
    }

    public int getVersion() {
        return version;
    }

    public List<String> getHtmlUrls() {
        return htmlUrls;
    }

    public List<CacheEntry> getEntries() {
        return entries;
    }
}
