/*
 * Exposes Twitter login and logout to the SDK's auth routing at /twitter/auth by adapting
 * AuthHandler calls to a TwitterManager that the handler owns. setup initializes the Twitter SDK
 * from the platform's app key, secret and debug flag and marks the handler as configured.
 * authorize runs that setup first if it has not happened yet, then dispatches on authType. Login
 * outcomes are translated from LoginCallback to AuthCallback, and activity results must come
 * through handleActivityResult for authorization to complete.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.functions.twitter.TwitterManager;
import com.lanrato.riversdk.functions.twitter.callback.LoginCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

/**
 * TwitterAuthHandlder: </br>
 * <pre class="prettyprint">
 *     Twitter Auth处理类
 * </pre>
 */
@RiverRoute(path = "/twitter/auth")
public class TwitterAuthHandlder extends AuthHandler {

    public static final String TAG = "TwitterAuthHandlder";

    /**
     * This is set only when setup receives a non-null config. Until then, every authorize call
     * runs setup again.
     */
    private boolean configured = false;

    private TwitterManager twitterManager;


    public TwitterAuthHandlder() {
        super();
        twitterManager = new TwitterManager();
    }

    @Override
    public String getName() {
        return "TwitterAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void setup(Context context, PlatformInfo.PlatformConfig platformConfig, final AuthCallback<Integer> callback) {
        LogHelper.i(TAG, "init config = " + (null == platformConfig ? "null" : platformConfig.toString()));
        // A null config leaves the handler unconfigured and never calls the callback.
        if(null != platformConfig) {
            configured = true;

            // The cast requires a PlatformAppConfig; any other subtype of PlatformConfig throws
            // ClassCastException.
            PlatformInfo.PlatformAppConfig appConfig = (PlatformInfo.PlatformAppConfig) platformConfig;
            twitterManager.initialize(context,
                    appConfig.getAppKey(),
                    appConfig.getAppSecret(),
                    appConfig.debug);
            if (null != callback) {
                // Success is reported as 1. This method has no failure path.
                callback.onSuccess(1);
            }
        }
    }

    @Override
    public void prepare(Context context) {

    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        // Delegates to the other overload with an empty Bundle.
        authorize(activity, config, authType, new Bundle(), callback);
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        LogHelper.d(TAG, "auth type = " + authType + " config = " + (null == config ? "null" : config.toString()));

        if (null == twitterManager) {
            return;
        }

        // This setup is given no callback, so its outcome is not reported to the caller.
        if(!configured) {
            //没初始化将在这里进行初始化;
            setup(activity.getApplicationContext(), config, null);
        }

        // 0: 登录, 1: 注销, 2: 获取用户资料
        switch(authType) {
            case 0:
                loginWithTwitter(activity, callback);
                break;
            case 1:
                logout(callback);
                break;
            // A profile request is answered with code -2. Any other unlisted authType returns
            // without calling the callback.
            case 2:
                if (null != callback) {
                    callback.onFailure(-2, "TWITTER NOT SUPPORT GET_PROFILE!!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * loginWithTwitter
     * @param activity
     * @param callback
     */
    private void loginWithTwitter(Activity activity, final AuthCallback<Bundle> callback) {
        // With a null callback, no login is started at all.
        if (null != callback) {
            twitterManager.login(activity, new LoginCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    callback.onSuccess(bundle);
                }

                @Override
                public void onFailed(String msg) {
                    // Every login failure maps to code -1 and carries the SDK message.
                    callback.onFailure(-1, msg);
                }
            });
        }
    }

    /**
     * logout
     * @param callback
     */
    private void logout(AuthCallback<Bundle> callback) {
        // Logout always reports success with an empty Bundle once the session is cleared.
        twitterManager.logout();
        if (null != callback) {
            callback.onSuccess(new Bundle());
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results go to TwitterManager, which passes on only those with its auth client's request
        // code.
        if (null != twitterManager) {
            twitterManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

}
