/*
 * Object exposed to page JavaScript. closePage finishes the host activity. switchAccount runs a
 * login of the named UserType and reports to the SWITCH callback. setActivity must be called
 * before any page calls in; setWebView stores the web view for subclasses.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.global.login.manager.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The JS bridge of the SDK pages (injected under the launcher's INJECT_OBJECT_NAME).
 */
public class SDKJSMethod {
    private static final String TAG = "SDKJSMethod";

    protected Activity activity;
    protected SDKWebView webView;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void closePage() {
        // JavascriptInterface methods are called off the UI thread, so finishing is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Logs in with the given account type (a UserType name); the result goes to the SWITCH
     * callback, and the page closes on success.
     */
    @JavascriptInterface
    public void switchAccount(final String userType) {
        LogHelper.i(TAG, "switchAccount userType=" + userType);
        final UserType type = UserType.toUserType(userType);
        final SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
        // An unknown type name or a missing SWITCH callback ends the call silently, with no report
        // to the page.
        if (type == null || callback == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().loginWithType(activity, type, null, new ResultCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(int statusCode, Map<String, String> data) {
                        // The page closes before the login result reaches the game's callback.
                        activity.finish();
                        LoginManager.getInstance().handleLoginResult(data, callback);
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        fail(statusCode, msg, callback);
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        fail(statusCode, msg, callback);
                    }
                });
            }
        });
    }

    /**
     * Failure and error both reach the SWITCH callback the same way: the status code plus a map
     * whose only key is "msg".
     */
    private static void fail(int statusCode, String msg, SDKCallback callback) {
        Map<String, String> result = new HashMap<>();
        result.put("msg", msg);
        callback.onResult(statusCode, result);
    }
}
