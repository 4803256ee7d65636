// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib (attribution SDK, not served): logs each tracked event.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; nothing is sent to AppsFlyer.
        Log.i("AppsFlyer", "trackEvent " + eventName + " " + eventValues);
    }
}
