/*
 * Maps the SDK's authType onto the LINE SDK. For 0 it logs in and passes the user id, access token
 * and display name to the callback in a Bundle. For 1 it logs out and reports an empty Bundle, and
 * every other value fails with -2.
 */
package com.lanrato.riversdk.functions.line.handler;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;
import com.linecorp.linesdk.LineSdk;

/**
 * LINE sign-in over the LINE SDK (initialised by the SDK's lineInit).
 */
@RiverRoute(path = "/line/auth")
public class LineAuthHandler extends AuthHandler {

    public static final String TAG = "LineAuthHandler";

    @Override
    public String getName() {
        return "LineAuth";
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra, final AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType);
        switch (authType) {
            case 0:
                LineSdk.login(activity, new LineSdk.LoginCallback() {
                    @Override
                    public void onSuccess(String userId, String accessToken, String displayName) {
                        Bundle bundle = new Bundle();
                        // LoginManager.platformParams turns these keys into openId, accessToken
                        // and name for the server login.
                        bundle.putString(KEY_USERID, userId);
                        bundle.putString(KEY_TOKEN, accessToken);
                        bundle.putString(KEY_USERNAME, displayName);
                        callback.onSuccess(bundle);
                    }

                    @Override
                    public void onFailure(String message) {
                        // Every LINE login failure is reported with code -1 and the SDK's message.
                        callback.onFailure(-1, message);
                    }
                });
                break;
            case 1:
                // Logout counts as finished as soon as LineSdk.logout returns, and no result from
                // it is checked.
                LineSdk.logout();
                callback.onSuccess(new Bundle());
                break;
            default:
                callback.onFailure(-2, "LINE NOT SUPPORT GET_PROFILE!!");
                break;
        }
    }
}
