// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    private final String consumerKey;
    private final String consumerSecret;

    /**
     * Null keys are stored as given; Twitter Kit rejects them with IllegalArgumentException.
     */
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }
}
