/*
 * Application class based on RiverSDKApplication that installs MultiDex once the base context is
 * attached, so classes in secondary dex files can load.
 */
package com.lanrato.sdkkog;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.lanrato.riversdk.core.RiverSDKApplication;

public class SqMultiDexApplication extends RiverSDKApplication {
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
