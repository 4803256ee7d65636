/*
 * Wraps the Twitter SDK for login: initialize configures the SDK with an app key and secret, login
 * returns credentials in a Bundle under the KEY_LOGIN_* keys, logout clears the active session,
 * and handleActivityResult forwards authorization results. login first uses an active session's
 * token if there is one and otherwise calls authorize, which goes through a lazily created
 * TwitterAuthClient. That same client must receive the activity result before authorize's callback
 * fires, so the host activity has to route onActivityResult here.
 */
package com.lanrato.riversdk.functions.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.functions.twitter.callback.LoginCallback;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * TwitterManager </br></br>
 * 注意： </br></br>
 * 1. 已有活跃session的用户，可以直接获取到AuthToken；</br>
 * 2. 对于没有session或者没有AuthToken的用户，采用authorize()函数进行授权；</br>
 */
public class TwitterManager {

    /**
     * Kept for the manager's lifetime so that the client that starts authorization is also the one
     * given the activity result.
     */
    private TwitterAuthClient authClient;

    public static final String TAG = "TwitterApi";
    public static final String KEY_LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String KEY_LOGIN_SECRET = "LOGIN_SECRET";
    public static final String KEY_LOGIN_USERID = "LOGIN_USERID";
    public static final String KEY_LOGIN_USERNAME = "LOGIN_USERNAME";

    /**
     * Creates the client on the first call, checking again inside a class-wide lock, and returns
     * the stored instance on later calls.
     */
    private TwitterAuthClient getAuthClient() {
        if (null == authClient) {
            synchronized (TwitterManager.class) {
                if (null == authClient) {
                    authClient = new TwitterAuthClient();
                }
            }
        }

        return authClient;
    }

    /**
     * 初始化
     * @param context
     * @param appKey APP KEY
     * @param appSecret APP SECRET
     * @param debug 是否开启调试
     */
    public void initialize(Context context, String appKey, String appSecret, boolean debug) {
        // If the key or the secret is empty, the SDK is not initialized and the method returns
        // without reporting anything.
        if(StringUtils.isNotEmpty(appKey) && StringUtils.isNotEmpty(appSecret)) {
            TwitterAuthConfig authConfig = new TwitterAuthConfig(appKey, appSecret);
            // The application context is passed so the config does not refer to the caller's
            // activity. The logger is verbose whatever the debug flag is.
            TwitterConfig twitterConfig = new TwitterConfig.Builder(context.getApplicationContext())
                    .logger(new DefaultLogger(Log.VERBOSE))
                    .twitterAuthConfig(authConfig)
                    .debug(debug)
                    .build();
            Twitter.initialize(twitterConfig);
        }
    }

    /**
     * 执行登录
     * @param activity
     * @param callback 回调函数
     */
    public void login(Activity activity, LoginCallback<Bundle> callback) {
        // 获取活跃的twitter session，如果不存在session，则进行登录授权
        TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
        // The cached-session path returns only the token and secret, with no user id or name,
        // unlike authorize.
        if(null != session) {
            // An active session whose token is null falls back to authorize, the same as when
            // there is no session.
            TwitterAuthToken authToken = session.getAuthToken();
            if(null != authToken) {
                Bundle bundle = new Bundle();
                bundle.putString(KEY_LOGIN_TOKEN, authToken.token);
                bundle.putString(KEY_LOGIN_SECRET, authToken.secret);
                // On this path the callback runs synchronously, before login returns.
                callback.onSuccess(bundle);
            } else {
                authorize(activity, callback);
            }
        } else {
            authorize(activity, callback);
        }
    }

    /**
     * 执行登录授权
     * @param activity
     * @param callback 回调函数
     */
    private void authorize(Activity activity, final LoginCallback<Bundle> callback) {
        // This callback fires only after handleActivityResult passes the matching result to this
        // same client.
        getAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession twitterSession = result.data;
                Bundle loginResult = new Bundle();
                // The numeric user id is stored as its decimal string; for example, 12345 becomes
                // "12345".
                loginResult.putString(KEY_LOGIN_USERID, String.valueOf(twitterSession.getUserId()));
                loginResult.putString(KEY_LOGIN_USERNAME, twitterSession.getUserName());
                LogHelper.i(TAG, "login userId = " + twitterSession.getUserId() + " userName = " + twitterSession.getUserName());
                TwitterAuthToken authToken = twitterSession.getAuthToken();
                // 不在日志中输出token和secret
                LogHelper.i(TAG, "login authToken = " + (null == authToken ? "null" : "received"));
                // A session with no token still counts as success, and the Bundle then holds only
                // the user id and name.
                if(null != authToken) {
                    loginResult.putString(KEY_LOGIN_TOKEN, authToken.token);
                    loginResult.putString(KEY_LOGIN_SECRET, authToken.secret);
                }
                callback.onSuccess(loginResult);
            }

            @Override
            public void failure(TwitterException exception) {
                LogHelper.e(TAG, "login failure exception = " + exception.toString());
                if (null != exception) {
                    // The SDK's message becomes the failure text, with a fixed fallback message.
                    callback.onFailed(exception.getMessage());
                } else {
                    callback.onFailed("login failure");
                }
            }
        });
    }

    /**
     * 执行注销
     */
    public void logout() {
        // Only the active session is cleared, so the next login goes through authorize again.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * 处理登录结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so the activity can forward every result here.
        if(requestCode == getAuthClient().getRequestCode()) {
            getAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

}
