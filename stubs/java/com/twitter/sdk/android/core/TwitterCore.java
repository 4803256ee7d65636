// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    /**
     * Never throws here; in Twitter Kit, getInstance itself throws IllegalStateException until
     * Twitter.initialize has run.
     */
    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }

    public TwitterAuthConfig getAuthConfig() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return Twitter.config.authConfig;
    }
}
