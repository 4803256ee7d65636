// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core;

public class Twitter {

    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (config.logger != null) {
            config.logger.d("Twitter", "initialized, debug=" + config.debug);
        }
    }
}
