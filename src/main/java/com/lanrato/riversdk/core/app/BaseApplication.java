package com.lanrato.riversdk.core.app;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Per-platform application delegate, started by RiverSDKApplication.onCreate.
 */
public class BaseApplication {

    protected Context appContext;

    public void onCreate(Context context) {
        appContext = context.getApplicationContext();
        LogHelper.i(getClass().getSimpleName(), "onCreate " + appContext.getPackageName());
    }
}
