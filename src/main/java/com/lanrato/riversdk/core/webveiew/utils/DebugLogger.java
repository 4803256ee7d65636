/*
 * Sends web-cache debug messages to the SDK log helper under one fixed tag.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class DebugLogger {
    private static final String TAG = "WebViewCache";

    public static void debug(String msg) {
        LogHelper.d(TAG, msg);
    }
}
