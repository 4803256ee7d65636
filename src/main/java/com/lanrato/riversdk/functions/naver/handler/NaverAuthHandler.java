/*
 * Maps the SDK's authType onto the Naver login SDK. For 0 it authenticates and, on success, reads
 * the access token from NaverIdLoginSDK into a Bundle under KEY_TOKEN. For 1 it logs out and
 * reports an empty Bundle, and any other value fails with -2.
 */
package com.lanrato.riversdk.functions.naver.handler;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.OAuthLoginCallback;

/**
 * Naver sign-in over the Naver login SDK (initialised by the SDK's naverInit). Only the access
 * token is handed on; the server resolves the user from it.
 */
@RiverRoute(path = "/naver/auth")
public class NaverAuthHandler extends AuthHandler {

    public static final String TAG = "NaverAuthHandler";

    @Override
    public String getName() {
        return "NaverAuth";
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra, final AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType);
        switch (authType) {
            case 0:
                NaverIdLoginSDK.authenticate(activity, new OAuthLoginCallback() {
                    @Override
                    public void onSuccess() {
                        Bundle bundle = new Bundle();
                        // The token is fetched from the SDK after success instead of arriving as
                        // an argument. With no user id or name in the Bundle,
                        // LoginManager.platformParams sends only accessToken.
                        bundle.putString(KEY_TOKEN, NaverIdLoginSDK.getAccessToken());
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onFailure(int httpStatus, String message) {
                        // HTTP failures here and SDK errors in onError both become code -1, so
                        // callers can tell them apart only by the message.
                        callback.onFailure(-1, message);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        callback.onFailure(-1, message);
                    }
                });
                break;
            case 1:
                // Logout reports success right after NaverIdLoginSDK.logout returns, with nothing
                // to check.
                NaverIdLoginSDK.logout();
                callback.onSuccess(new Bundle());
                break;
            default:
                callback.onFailure(-2, "NAVER NOT SUPPORT GET_PROFILE!!");
                break;
        }
    }
}
