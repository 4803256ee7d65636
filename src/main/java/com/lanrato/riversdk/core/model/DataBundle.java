/*
 * Collects Intent extras into one Bundle and reads any value back as text.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Values taken from Intent extras, read as Strings.
 */
public class DataBundle {

    private final Bundle data = new Bundle();

    /** A null bundle adds nothing. */
    public void putBundle(Bundle bundle) {
        if (bundle != null) {
            // A later bundle overwrites keys already present.
            data.putAll(bundle);
        }
    }

    public String getStringData(String key) {
        Object value = data.get(key);
        // A non-String value such as the int 5 comes back as "5".
        return value == null ? null : String.valueOf(value);
    }
}
