// Stand-in for Google Play services sign-in (play-services-base/auth), which cannot connect without the Play services app; only the members the SDK calls.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;

/**
 * connect() answers at once (connected, or DEVELOPER_ERROR without a server client id); signIn()
 * returns the account of this app and device, ids and tokens derived from the server client id.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        if (builder.serverClientId == null || builder.serverClientId.isEmpty()) {
            builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.DEVELOPER_ERROR));
            return;
        }
        connected = true;
        builder.callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    /** Stands for Auth.GoogleSignInApi's sign-in; null when not connected. */
    public GoogleSignInAccount signIn() {
        if (!connected) {
            return null;
        }
        String seed = builder.serverClientId + ":" + builder.context.getPackageName();
        String id = String.valueOf(seed.hashCode() & 0x7fffffffL);
        return new GoogleSignInAccount(id, "gid." + Integer.toHexString(("token" + seed).hashCode()) + "." + id, "gp_user_" + id);
    }

    /** Stands for Auth.GoogleSignInApi.signOut. */
    public boolean signOut() {
        // Changes nothing: the client stays connected and signIn keeps returning the same account,
        // where a real sign-out clears it.
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;
        private String serverClientId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** Stands for GoogleSignInOptions.Builder.requestIdToken added through addApi. */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
