// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;

    public static void sdkInitialize(Context ctx, String appId) {
        // The context is ignored; the app id comes only from this argument.
        applicationId = appId;
    }

    public static boolean isInitialized() {
        return applicationId != null && applicationId.length() > 0;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
