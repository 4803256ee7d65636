/*
 * Subclass of BaseApplication whose onCreate(Context) only delegates to the base class and adds no
 * startup work of its own.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.app.BaseApplication;

public class GlobalSDKApplication extends BaseApplication {

    public static final String TAG = "GlobalSDKApplication";

    @Override
    public void onCreate(Context context){
        super.onCreate(context);
    }
}
