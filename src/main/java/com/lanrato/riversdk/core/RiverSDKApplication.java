/*
 * Sets up the SDK when the process starts. After the framework's own setup, it reads PTCODE from
 * the SDKConfig class. Only the value "global" creates a GlobalSDKApplication and hands it this
 * Application as its Context; any other value is logged and nothing more starts.
 */
package com.lanrato.riversdk.core;

import android.app.Application;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKConfigReader;
import com.lanrato.riversdk.core.app.BaseApplication;
import com.lanrato.riversdk.global.GlobalSDKApplication;

/**
 * The SDK's Application: starts the application delegate of the configured platform (PTCODE).
 */
public class RiverSDKApplication extends Application {

    private static final String TAG = "RiverSDKApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        String ptCode = SDKConfigReader.getConfigValue("com.lanrato.riversdk.core.config.SDKConfig", "PTCODE");
        // Calling equals on the literal means a null ptCode cannot throw here; it takes the
        // warning path like any other value.
        if (!"global".equals(ptCode)) {
            LogHelper.w(TAG, "no application for platform " + ptCode);
            return;
        }
        BaseApplication platformApplication = new GlobalSDKApplication();
        platformApplication.onCreate(this);
    }
}
