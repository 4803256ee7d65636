// Stand-in for the LINE SDK for Android (login), not served; only the members the SDK calls.
package com.linecorp.linesdk;

import android.app.Activity;
import android.content.Context;

/**
 * No LINE app here: login answers at once with the account of this app and device, ids and tokens
 * derived from the channel id.
 */
public class LineSdk {

    private static volatile String channelId;

    public interface LoginCallback {
        void onSuccess(String userId, String accessToken, String displayName);

        void onFailure(String message);
    }

    public static void init(Context ctx, String lineChannelId) {
        channelId = lineChannelId;
    }

    public static void login(Activity activity, LoginCallback callback) {
        if (channelId == null || channelId.isEmpty()) {
            callback.onFailure("LINE channel id is not set");
            return;
        }
        String userId = "U" + Integer.toHexString((channelId + ":" + activity.getPackageName()).hashCode());
        callback.onSuccess(userId, "line-" + Integer.toHexString((channelId + userId).hashCode()) + "-" + userId, "line_" + userId);
    }

    public static void logout() {
    }
}
