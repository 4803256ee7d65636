/*
 * Wraps a copied String map of config entries with lookups that fall back to a default.
 */
package com.lanrato.riversdk.core.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Read-only config entries; getStringData returns null for an absent key.
 */
public class DataMap {

    private final Map<String, String> data;

    public DataMap(Map<String, String> data) {
        // Copying means later changes to the caller's map are not seen here.
        this.data = new HashMap<>(data);
    }

    public String getStringData(String key) {
        return data.get(key);
    }

    public String getStringData(String key, String defaultValue) {
        String value = data.get(key);
        // A key stored with a null value also yields the default.
        return value == null ? defaultValue : value;
    }

    /** "true"/"false" (any case); anything else or absent gives the default. */
    public boolean getBoolData(String key, boolean defaultValue) {
        String value = data.get(key);
        // For example, "TRUE" gives true, while "yes" or "1" gives the default.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
