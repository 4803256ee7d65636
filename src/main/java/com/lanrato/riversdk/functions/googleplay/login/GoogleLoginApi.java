/*
 * Drives Google sign-in for GoogleActivity: init builds the client with the activity's connection
 * listeners, connect starts it, and the activity then calls signIn or signOut. Every path ends in
 * finish, which sets the activity result and closes the activity, so GoogleAuthHandler receives
 * exactly the extras placed here. Connection errors and forwarded sign-in screen results also end
 * the activity. signIn and signOut need init first, because unlike connect and disconnect they do
 * not check for a null client, and release only drops the client reference.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.auth.AuthHandler;

/**
 * GoogleApiClient wrapper for GoogleActivity: signs in or out once connected and ends the activity
 * with the result (RESULT_OK with the AuthHandler.KEY_* extras, or RESULT_CANCELED with KEY_MSG).
 */
public class GoogleLoginApi {

    public static final String TAG = "GoogleLoginApi";
    public static final String KEY_MSG = "msg";

    private GoogleApiClient googleApiClient;

    public void init(Activity activity, String serverClientId, GoogleApiClient.ConnectionCallbacks callbacks,
                     GoogleApiClient.OnConnectionFailedListener failedListener) {
        // The server client id goes to requestIdToken, and signIn later puts the account's id
        // token under KEY_TOKEN.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addConnectionCallbacks(callbacks)
                .addOnConnectionFailedListener(failedListener)
                .requestIdToken(serverClientId)
                .build();
    }

    public void connect() {
        if (null != googleApiClient) {
            googleApiClient.connect();
        }
    }

    public void disconnect() {
        if (null != googleApiClient) {
            googleApiClient.disconnect();
        }
    }

    public void release() {
        googleApiClient = null;
    }

    public void signIn(Activity activity) {
        GoogleSignInAccount account = googleApiClient.signIn();
        // A null account counts as failure: the result is RESULT_CANCELED with a KEY_MSG text,
        // which GoogleAuthHandler hands to its callback.
        if (null == account) {
            finish(activity, Activity.RESULT_CANCELED, new Intent().putExtra(KEY_MSG, "google sign-in failed"));
            return;
        }
        LogHelper.i(TAG, "signIn id = " + account.getId());
        Intent data = new Intent();
        data.putExtra(AuthHandler.KEY_USERID, account.getId());
        data.putExtra(AuthHandler.KEY_TOKEN, account.getIdToken());
        data.putExtra(AuthHandler.KEY_USERNAME, account.getDisplayName());
        finish(activity, Activity.RESULT_OK, data);
    }

    public void signOut(Activity activity) {
        googleApiClient.signOut();
        // Sign-out sets no extras, and GoogleAuthHandler ignores this result because it handles
        // only the sign-in request code.
        finish(activity, Activity.RESULT_OK, null);
    }

    /** A sign-in screen's answer is passed on to GoogleActivity's caller. */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            // resultCode and data pass through unchanged, so GoogleActivity's caller sees the
            // sign-in screen's own result.
            finish(activity, resultCode, data);
        }
    }

    /** result is null when the connection was suspended. */
    public void handleConnectionError(Activity activity, int errorCode, ConnectionResult result) {
        LogHelper.w(TAG, "connection error " + errorCode + " " + result);
        finish(activity, Activity.RESULT_CANCELED, new Intent().putExtra(KEY_MSG, "google connection error " + errorCode));
    }

    private void finish(Activity activity, int resultCode, Intent data) {
        // setResult must come before finish so the result reaches the activity that started
        // GoogleActivity.
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
