// Stand-in for the Naver login SDK (com.navercorp.nid:oauth), not served; only the members the SDK calls.
package com.navercorp.nid;

import android.content.Context;

import com.navercorp.nid.oauth.OAuthLoginCallback;

/**
 * No Naver app here: authenticate answers at once; the access token is derived from the client
 * keys and this app.
 */
public class NaverIdLoginSDK {

    private static volatile String clientId;
    private static volatile String clientSecret;
    private static String accessToken;

    /**
     * clientName is ignored here; the Naver SDK shows it as the app name on its login screen.
     */
    public static void initialize(Context ctx, String naverClientId, String naverClientSecret, String clientName) {
        clientId = naverClientId;
        clientSecret = naverClientSecret;
    }

    public static void authenticate(Context context, OAuthLoginCallback callback) {
        if (clientId == null || clientId.isEmpty()) {
            callback.onError(-1, "NaverIdLoginSDK is not initialized");
            return;
        }
        String seed = clientId + ":" + context.getPackageName();
        accessToken = "AAAA" + Integer.toHexString((seed + clientSecret).hashCode()) + Integer.toHexString(seed.hashCode());
        callback.onSuccess();
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void logout() {
        accessToken = null;
    }
}
