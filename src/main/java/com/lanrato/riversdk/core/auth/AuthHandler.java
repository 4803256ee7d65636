/*
 * Base type for third-party sign-in providers, plus their registry. get loads the listed classes
 * once and keeps one instance per @RiverRoute path. dispatchActivityResult passes every activity
 * result to all loaded handlers. A handler is driven through setup, then authorize with an
 * authType, and its results come back through handleActivityResult on that same instance. Both
 * statics hold the class lock, so the registry is never built twice or read while half built.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * One third-party sign-in provider. Handlers are found by their @RiverRoute(path = "/<platform>/auth").
 * authType: 0 login, 1 logout, 2 get profile.
 */
public abstract class AuthHandler {

    public static final String TAG = "AuthHandler";

    /** Sign-in result keys, the same as TwitterManager's KEY_LOGIN_*. */
    public static final String KEY_TOKEN = "LOGIN_TOKEN";
    public static final String KEY_SECRET = "LOGIN_SECRET";
    public static final String KEY_USERID = "LOGIN_USERID";
    public static final String KEY_USERNAME = "LOGIN_USERNAME";

    /** Handler classes scanned for their route; a missing class is skipped. */
    private static final String[] HANDLER_CLASSES = {
            "com.lanrato.riversdk.functions.twitter.handler.TwitterAuthHandlder",
            "com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler",
            "com.lanrato.riversdk.functions.googleplay.handler.GoogleAuthHandler",
            "com.lanrato.riversdk.functions.line.handler.LineAuthHandler",
            "com.lanrato.riversdk.functions.naver.handler.NaverAuthHandler"
    };

    /**
     * Null until the first get, then the same map for the rest of the process; it is never
     * rebuilt.
     */
    private static Map<String, AuthHandler> handlers;

    /**
     * The handler routed at "/<platform>/auth", or null. One instance per route, so a sign-in and
     * its activity result meet the same handler.
     */
    public static synchronized AuthHandler get(String platform) {
        if (handlers == null) {
            handlers = new HashMap<>();
            for (String className : HANDLER_CLASSES) {
                try {
                    Class<?> clazz = Class.forName(className);
                    // A class without @RiverRoute, or one that is not an AuthHandler, is skipped
                    // silently. When two classes share a path, the later one stays in the map.
                    RiverRoute route = clazz.getAnnotation(RiverRoute.class);
                    if (route != null && AuthHandler.class.isAssignableFrom(clazz)) {
                        // Class.newInstance needs an accessible no-argument constructor. A failure
                        // here, like a missing class, is caught for that class alone, so the other
                        // handlers still load.
                        handlers.put(route.path(), (AuthHandler) clazz.newInstance());
                    }
                } catch (Exception e) {
                    LogHelper.w(TAG, "auth handler not loaded: " + className + " " + e);
                }
            }
        }
        // Example: get("twitter") looks up "/twitter/auth". A provider whose class was missing
        // gives null.
        return handlers.get("/" + platform + "/auth");
    }

    /** Forwards an activity result to every loaded handler; each checks its own request code. */
    public static synchronized void dispatchActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Before the first get there are no handlers, so a result is dropped. Once loaded, each
        // handler also receives results meant for the others.
        if (handlers != null) {
            for (AuthHandler handler : handlers.values()) {
                handler.handleActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public abstract String getName();

    public void init(Context context) {
    }

    /** Handlers whose SDK is initialised at SDK init need no setup of their own. */
    public void setup(Context context, PlatformInfo.PlatformConfig platformConfig, AuthCallback<Integer> callback) {
        if (null != callback) {
            // Reports 1 at once, on the calling thread. A handler that overrides this must still
            // answer the callback itself.
            callback.onSuccess(1);
        }
    }

    public void prepare(Context context) {
    }

    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthCallback<Bundle> callback) {
        // Passes a fresh empty Bundle, so the five-argument authorize never gets a null extra from
        // this path.
        authorize(activity, config, authType, new Bundle(), callback);
    }

    /** A login (authType 0) answers a Bundle with the KEY_* values it has. */
    public abstract void authorize(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extra, AuthCallback<Bundle> callback);

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
