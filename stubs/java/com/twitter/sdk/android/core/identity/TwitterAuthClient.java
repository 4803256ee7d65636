// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core), not served; only the members the SDK calls.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * No Twitter app or web page here: authorize answers at once with the account of this app and
 * device, ids and tokens derived from the consumer key, and makes it the active session.
 */
public class TwitterAuthClient {

    /**
     * A missing Twitter.initialize reaches the callback as a failure here; in Twitter Kit,
     * creating the client already throws IllegalStateException.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthConfig config;
        try {
            config = TwitterCore.getInstance().getAuthConfig();
        } catch (IllegalStateException e) {
            callback.failure(new TwitterException(e.getMessage()));
            return;
        }
        String seed = config.getConsumerKey() + ":" + activity.getPackageName();
        long userId = seed.hashCode() & 0x7fffffffL;
        TwitterAuthToken token = new TwitterAuthToken("tw-" + Integer.toHexString((seed + config.getConsumerSecret()).hashCode()) + "-" + userId,
                Integer.toHexString(config.getConsumerSecret().hashCode()));
        TwitterSession session = new TwitterSession(token, userId, "tw_user_" + userId);
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        callback.success(new Result<>(session));
    }

    public int getRequestCode() {
        return TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize already answered; there is no web flow whose result would arrive here.
    }
}
