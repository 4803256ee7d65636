/*
 * Links or unlinks a third-party account for the signed-in user in two asynchronous steps. First
 * it runs a platform sign-in through LoginManager.authorize. Then it sends a server request whose
 * path is the platform's prefix plus the action suffix. The sign-in result, joined by the
 * session's userId and loginAccount, becomes the request parameters, and the server reply is
 * flattened into a string map for the caller. Both public methods share one private path and
 * differ only in that suffix.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserSession;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds / unbinds a third-party account to the logged-in user: platform sign-in, then
 * <platform>/sdk_bind or sdk_unbind. The result map holds msg, IS_BIND_GP/FB/TW and GP/FB/TW_NAME.
 */
public class PlatformBindManager {

    /**
     * A single shared instance; the class keeps no fields of its own.
     */
    private static final PlatformBindManager INSTANCE = new PlatformBindManager();

    public static PlatformBindManager getInstance() {
        return INSTANCE;
    }

    public void bindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        bind(activity, userType, "/sdk_bind", callback);
    }

    public void unbindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        bind(activity, userType, "/sdk_unbind", callback);
    }

    private void bind(final Activity activity, final UserType userType, final String action, final ResultCallback<Map<String, String>> callback) {
        LoginManager.getInstance().authorize(activity, userType, 0, null, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The session's ids are put after the sign-in parameters, so they replace any
                // same-named keys that came from the Bundle.
                Map<String, String> params = LoginManager.platformParams(result);
                params.put("userId", UserSession.getInstance().getUserId());
                params.put("loginAccount", UserSession.getInstance().getLoginAccount());
                // The path is the platform prefix followed by the action, so binding and unbinding
                // reach sibling endpoints of the same platform.
                LoginManager.getInstance().request(activity, LoginManager.platformOf(userType) + action, params, new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject json) {
                        JSONObject data = json.optJSONObject("data");
                        Map<String, String> bindInfo = new HashMap<>();
                        bindInfo.put("msg", json.optString("msg"));
                        for (String key : new String[]{"IS_BIND_GP", "IS_BIND_FB", "IS_BIND_TW", "GP_NAME", "FB_NAME", "TW_NAME"}) {
                            // optString gives an empty string for a key missing from data, so all
                            // seven entries are always present, as empty strings when absent.
                            bindInfo.put(key, data.optString(key));
                        }
                        // Success is reported with code 1 whatever status the server returned;
                        // failures and errors below keep their own codes.
                        callback.onSuccess(1, bindInfo);
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        callback.onFailure(statusCode, msg);
                    }

                    @Override
                    public void onError(int statusCode, String msg) {
                        callback.onError(statusCode, msg);
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed sign-in ends the flow here, and no server request is made.
                callback.onFailure(code, msg);
            }
        });
    }
}
