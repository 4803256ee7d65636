/*
 * Sign-in handler registered under a router path. authorize picks an action by authType. For a
 * login, the outcome arrives later: handleActivityResult feeds the stored CallbackManager, which
 * then calls the AuthCallback registered for that login.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.Collections;

/**
 * Facebook sign-in over the Facebook login SDK (initialised by the SDK's facebookInit).
 */
@RiverRoute(path = "/facebook/auth")
public class FacebookAuthHandler extends AuthHandler {

    public static final String TAG = "FacebookAuthHandler";

    private CallbackManager callbackManager;

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra, final AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType);
        // 0 logs in, 1 logs out, and any other value fails with -2.
        switch (authType) {
            case 0:
                // A new manager for each login replaces the previous one, so handleActivityResult
                // only feeds the newest login.
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Bundle bundle = new Bundle();
                        // User ID and token both come from the login's access token.
                        bundle.putString(KEY_USERID, loginResult.getAccessToken().getUserId());
                        bundle.putString(KEY_TOKEN, loginResult.getAccessToken().getToken());
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both report -1; only the message tells them apart.
                        callback.onFailure(-1, "facebook login cancelled");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.onFailure(-1, error.getMessage());
                    }
                });
                // Only public_profile is requested.
                LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
                break;
            case 1:
                LoginManager.getInstance().logOut();
                // Logout completes at once and succeeds with an empty bundle.
                callback.onSuccess(new Bundle());
                break;
            default:
                callback.onFailure(-2, "FACEBOOK NOT SUPPORT GET_PROFILE!!");
                break;
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Null until the first login, so results arriving before then are dropped.
        if (null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
