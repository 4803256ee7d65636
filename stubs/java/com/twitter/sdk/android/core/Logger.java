// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core;

public interface Logger {

    void d(String tag, String text);
}
