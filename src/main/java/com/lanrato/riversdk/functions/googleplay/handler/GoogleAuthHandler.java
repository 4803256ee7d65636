/*
 * Routes Google sign-in and sign-out through GoogleActivity, which is started for a result with
 * the server client id and request code as extras. For sign-in, the caller's callback is kept in
 * pending until handleActivityResult sees the sign-in request code. It is then answered once,
 * either with the activity's extras or with a failure message. Sign-out answers at once, and
 * profile requests (authType 2) fail with -2.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * Google sign-in: GoogleActivity (started for result) signs in and hands back the account; the
 * config's app key is the server client id.
 */
@RiverRoute(path = "/google/auth")
public class GoogleAuthHandler extends AuthHandler {

    public static final String TAG = "GoogleAuthHandler";

    /** Waiting for the sign-in result; answered once. */
    private AuthCallback<Bundle> pending;

    @Override
    public String getName() {
        return "GoogleAuth";
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra, AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType + " config = " + config);
        if (authType == 2) {
            callback.onFailure(-2, "GOOGLE NOT SUPPORT GET_PROFILE!!");
            return;
        }
        // Every authType except 0 and 2, not just 1, gets the sign-out request code.
        int reqCode = authType == 0 ? GoogleActivity.REQUEST_GOOGLE_SIGNIN : GoogleActivity.REQUEST_GOOGLE_SIGNOUT;
        if (null != activity) {
            Intent intent = new Intent(activity, GoogleActivity.class);
            intent.putExtra(GoogleActivity.SERVER_CLIENT_ID, ((PlatformInfo.PlatformAppConfig) config).getAppKey());
            intent.putExtra(GoogleActivity.REQUEST_CODE, reqCode);
            activity.startActivityForResult(intent, reqCode);
        }
        // Only sign-in waits for the activity result; sign-out reports success straight away,
        // without waiting for GoogleActivity to finish.
        if (authType == 0) {
            pending = callback;
        } else {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != GoogleActivity.REQUEST_GOOGLE_SIGNIN || null == pending) {
            return;
        }
        // Clearing pending before answering makes a second result with the same code return early,
        // so the callback is answered at most once.
        AuthCallback<Bundle> callback = pending;
        pending = null;
        if (resultCode == Activity.RESULT_OK && null != data && null != data.getExtras()) {
            callback.onSuccess(data.getExtras());
        } else {
            // A null data is reported as a cancel; otherwise the text GoogleLoginApi put under
            // KEY_MSG is passed on, and that text may be null.
            callback.onFailure(-1, null == data ? "google sign-in cancelled" : data.getStringExtra(GoogleLoginApi.KEY_MSG));
        }
    }
}
