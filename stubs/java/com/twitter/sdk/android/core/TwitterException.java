// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
