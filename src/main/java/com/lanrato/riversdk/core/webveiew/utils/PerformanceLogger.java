/*
 * Logs web-view timing lines under one fixed tag; logCost adds the elapsed wall-clock
 * milliseconds.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import com.lanrato.riversdk.common.log.LogHelper;

public class PerformanceLogger {
    private static final String TAG = "WebViewPerf";

    public static void log(String msg) {
        LogHelper.d(TAG, msg);
    }

    public static void logCost(String label, long startTimeMillis) {
        // Example: start 1000 and now 1250 give the label followed by 250ms, with no separator
        // added.
        LogHelper.d(TAG, label + (System.currentTimeMillis() - startTimeMillis) + "ms");
    }
}
