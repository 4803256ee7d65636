/*
 * Config and plug-in classes are reached by name through reflection, so a build can leave them out
 * and callers get an empty map or null instead of failing. Nothing is cached, so every lookup
 * reflects again.
 */
package com.lanrato.riversdk.common.utils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a config class by name. The class holds its entries in a static String[][] field CONFIG,
 * each row {key, value}.
 */
public class SDKConfigReader {
    public static final String TAG = "SDKConfigReader";

    /** All entries of the config class, in order; empty when the class or field is missing. */
    public static Map<String, String> getConfig(String configClassName) {
        Map<String, String> config = new LinkedHashMap<>();
        try {
            // getField finds only a public field, and get(null) needs that field to be static. A
            // wrong type fails the cast, and every such case lands in the catch.
            String[][] rows = (String[][]) Class.forName(configClassName).getField("CONFIG").get(null);
            for (String[] row : rows) {
                // A later row with the same key replaces the value but keeps the key's first
                // position in the LinkedHashMap. A row with fewer than two entries throws and
                // stops the loop, but the rows already read are kept.
                config.put(row[0], row[1]);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getConfig " + configClassName + " failed: " + e);
        }
        return config;
    }

    public static String getConfigValue(String configClassName, String key) {
        // Builds the whole map for a single key, so repeated calls redo the reflection each time.
        // The result is null when the key or the class is missing.
        return getConfig(configClassName).get(key);
    }

    /** A new instance of the named class, or null for an empty name or a class that cannot be created. */
    public static Object newInstance(String classPath) {
        if (StringUtils.isEmpty(classPath)) {
            return null;
        }
        try {
            // Needs a no-argument constructor. A class without one, or one that cannot be loaded
            // or created, gives null after the error is logged.
            return Class.forName(classPath).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogHelper.e(TAG, "newInstance " + classPath + " failed: " + e);
            return null;
        }
    }
}
