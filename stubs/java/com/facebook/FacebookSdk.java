// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile Context applicationContext;

    public static synchronized void sdkInitialize(Context ctx, String appId) {
        applicationContext = ctx.getApplicationContext();
        applicationId = appId;
    }

    public static boolean isInitialized() {
        return applicationId != null && applicationId.length() > 0;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
