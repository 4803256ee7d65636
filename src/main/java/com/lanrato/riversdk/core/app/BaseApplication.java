/*
 * Default per-platform delegate: onCreate only logs the context's package name, tagged with the
 * runtime class's simple name.
 */
package com.lanrato.riversdk.core.app;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Per-platform application delegate, started by RiverSDKApplication.onCreate.
 */
public class BaseApplication {

    public void onCreate(Context context) {
        LogHelper.i(getClass().getSimpleName(), "onCreate " + context.getPackageName());
    }
}
