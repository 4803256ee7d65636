// Stand-in for the Facebook Android SDK (login part), not served; only the members the SDK calls.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

/**
 * No Facebook app here: a log-in answers at once with the account of this app and device, ids and
 * tokens derived from the app id and the permissions asked for.
 */
public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity is used only for its package name, and the permissions are not checked, so any
     * set succeeds.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            callback.onError(new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first."));
            return;
        }
        String appId = FacebookSdk.getApplicationId();
        String userId = String.valueOf((appId + ":" + activity.getPackageName()).hashCode() & 0x7fffffffL);
        String token = "EAA" + Integer.toHexString((appId + userId + permissions).hashCode()) + userId;
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }

    /**
     * Clears only the token; the real logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
