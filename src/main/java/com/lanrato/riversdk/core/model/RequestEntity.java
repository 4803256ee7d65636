/*
 * Turns a Bundle into a String-to-String map of request parameters.
 */
package com.lanrato.riversdk.core.model;

import android.os.Bundle;

import java.util.HashMap;

/**
 * Form parameters built from a Bundle: every non-null value as its String form (a long such as
 * "difference" is sent as its digits); null values are left out.
 */
public class RequestEntity extends HashMap<String, String> {

    public RequestEntity(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Skipping nulls leaves such a key out of the request instead of sending "null"; a
            // boolean true becomes "true".
            if (value != null) {
                put(key, String.valueOf(value));
            }
        }
    }
}
