/*
 * Runs every login path and reports it through ResultCallback. autoLogin reuses a saved token or,
 * if allowed, logs in as a guest; loginWithType signs guests in directly and takes other types
 * through their platform's AuthHandler before sending the platform answer to the passport server.
 * All server calls go through request, which adds the signed common fields and moves the answer to
 * the main thread. A successful login fills UserSession and saves the token and type through
 * onLoggedIn, while logout clears the session.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.callback.AuthCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Login and logout. Third-party types sign in through their AuthHandler, then the platform token
 * goes to the passport server (<platform>/sdk_login); guests use direct_login, a saved login token
 * login/dirLogin.
 */
public class LoginManager {

    public static final String TAG = "LoginManager";

    private static final LoginManager INSTANCE = new LoginManager();

    /**
     * Set by init; until then it is null, and autoLogin never falls back to a guest login.
     */
    private String userMode;
    /**
     * Weak, so a finished login screen can still be garbage collected while this singleton holds
     * the reference.
     */
    private WeakReference<Activity> loginView;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** userMode: game config USER_MODE; "1" allows a silent guest login when nothing is saved. */
    public void init(Context appContext, String userMode) {
        this.userMode = userMode;
    }

    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        String token = LoginInfoManager.getInstance().getLoginToken(activity);
        // The branch order matters: a saved token wins over guest mode, which is tried only when
        // no token is saved.
        if (StringUtils.isNotEmpty(token)) {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // The saved type string is mapped back to a UserType; when toUserType gives null, the
            // token login still runs as ANYNOMOUS_TYPE.
            UserType userType = UserType.toUserType(LoginInfoManager.getInstance().getLoginType(activity));
            login(activity, GlobalApiConstants.DIR_LOGIN, params, null == userType ? UserType.ANYNOMOUS_TYPE : userType, callback);
        } else if ("1".equals(userMode)) {
            login(activity, GlobalApiConstants.DIRECT_LOGIN, new HashMap<String, String>(), UserType.ANYNOMOUS_TYPE, callback);
        } else {
            // Code 0 with a localized no-account message, and no request is made.
            callback.onFailure(0, activity.getString(ResourceUtils.getStringId(activity, "g1_sdk_login_no_account")));
        }
    }

    public void showLoginView(Activity activity) {
        activity.startActivity(new Intent(activity, SDKLoginActivity.class));
    }

    /** Set by the login screen while it is shown. */
    public void setLoginView(Activity activity) {
        // Passing null clears the tracked screen.
        loginView = null == activity ? null : new WeakReference<>(activity);
    }

    public void dismissLoginView(Activity activity) {
        Activity view = null == loginView ? null : loginView.get();
        // The isFinishing check keeps an activity from being finished twice, and the reference is
        // dropped either way.
        if (null != view && !view.isFinishing()) {
            view.finish();
        }
        loginView = null;
    }

    /** Hands a successful login's map to the game (status 1). */
    public void handleLoginResult(Map<String, String> result, SDKCallback callback) {
        if (null != callback) {
            // A null callback is skipped, so the result is dropped.
            callback.onResult(1, result);
        }
    }

    public void loginWithType(final Activity activity, final UserType userType, Bundle extra, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "loginWithType " + userType);
        // Guests skip platform sign-in and go straight to direct_login with only the common
        // fields.
        if (userType == UserType.ANYNOMOUS_TYPE) {
            login(activity, GlobalApiConstants.DIRECT_LOGIN, new HashMap<String, String>(), userType, callback);
            return;
        }
        authorize(activity, userType, 0, extra, new AuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // The platform answer becomes server params: for GOOGLE_TYPE, userId, token and
                // name are posted as openId, accessToken and name to "google/sdk_login".
                login(activity, platformOf(userType) + "/sdk_login", platformParams(result), userType, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Sign-in failures keep the handler's code, such as -2 for a type with no handler
                // or -1 for a failed Google sign-in.
                callback.onFailure(code, msg);
            }
        });
    }

    /** Signs out of the platform (when given an Activity) and forgets the user; status 1. */
    public void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback) {
        AuthHandler handler = AuthHandler.get(platformOf(userType));
        // Without a handler, or with a context that is not an Activity, the platform sign-out is
        // skipped, but the session is still cleared.
        if (null != handler && context instanceof Activity) {
            // authType 1 is sign-out; its outcome is only logged and never changes the result sent
            // to the caller.
            handler.authorize((Activity) context, configOf(userType), 1, new AuthCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle result) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(TAG, "platform logout failed " + code + " " + msg);
                }
            });
        }
        Map<String, String> result = new HashMap<>();
        result.put("userType", String.valueOf(userType));
        // userId is read before clear, so the result still names the user who logged out.
        result.put("userId", UserSession.getInstance().getUserId());
        result.put("msg", "logout");
        UserSession.getInstance().clear();
        callback.onSuccess(1, result);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results go to AuthHandler.dispatchActivityResult, and GoogleAuthHandler answers
        // its pending sign-in only from its own handleActivityResult.
        AuthHandler.dispatchActivityResult(activity, requestCode, resultCode, data);
    }

    /** Platform sign-in (authType 0 login, 1 logout); -2 for a type without handler. */
    void authorize(Activity activity, UserType userType, int authType, Bundle extra, AuthCallback<Bundle> callback) {
        AuthHandler handler = AuthHandler.get(platformOf(userType));
        if (null == handler) {
            // A type with no handler fails here with -2, and no request is made.
            callback.onFailure(-2, "unsupported login type " + userType);
            return;
        }
        // A null extra becomes an empty Bundle, so handlers can read it without null checks.
        handler.authorize(activity, configOf(userType), authType, null == extra ? new Bundle() : extra, callback);
    }

    static String platformOf(UserType userType) {
        // null maps to null, as do ANYNOMOUS_TYPE and any other type not listed below.
        if (null == userType) {
            return null;
        }
        switch (userType) {
            case FACEBOOK_TYPE:
                return "facebook";
            case GOOGLE_TYPE:
                return "google";
            case TWITTER_TYPE:
                return "twitter";
            case LINE_TYPE:
                return "line";
            case NAVER_TYPE:
                return "naver";
            default:
                return null;
        }
    }

    private static PlatformInfo.PlatformConfig configOf(UserType userType) {
        DataMap config = SDKConfigManager.getInstance().getGameConfig();
        // Every type not listed, guests included, gets the Naver client id and secret as its
        // config.
        switch (userType) {
            case FACEBOOK_TYPE:
                return new PlatformInfo.PlatformAppConfig(config.getStringData("FACEBOOK_APP_ID"), null);
            case GOOGLE_TYPE:
                // For Google the app key is the server client id, which GoogleAuthHandler puts
                // into GoogleActivity's intent.
                return new PlatformInfo.PlatformAppConfig(config.getStringData("GOOGLE_SERVER_CLIENT_ID"), null);
            case TWITTER_TYPE:
                return new PlatformInfo.PlatformAppConfig(config.getStringData("TWITTER_KEY"), config.getStringData("TWITTER_SECRET"));
            case LINE_TYPE:
                return new PlatformInfo.PlatformAppConfig(config.getStringData("LINE_CHANNEL_ID"), null);
            default:
                return new PlatformInfo.PlatformAppConfig(config.getStringData("NAVER_CLIENT_ID"), config.getStringData("NAVER_CLIENT_SECRET"));
        }
    }

    /** The sign-in answer as server params: openId, accessToken, tokenSecret, name (absent ones left out). */
    static Map<String, String> platformParams(Bundle signIn) {
        Map<String, String> params = new HashMap<>();
        // Each pair is the server name followed by the Bundle key, so KEY_TOKEN's value is sent as
        // accessToken.
        String[][] keys = {{"openId", AuthHandler.KEY_USERID}, {"accessToken", AuthHandler.KEY_TOKEN},
                {"tokenSecret", AuthHandler.KEY_SECRET}, {"name", AuthHandler.KEY_USERNAME}};
        for (String[] key : keys) {
            // Only keys that are present are copied, so a Naver sign-in with just a token sends
            // only accessToken.
            if (null != signIn.getString(key[1])) {
                params.put(key[0], signIn.getString(key[1]));
            }
        }
        return params;
    }

    private void login(final Context context, String path, Map<String, String> params, final UserType userType,
                       final ResultCallback<Map<String, String>> callback) {
        request(context, path, params, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                // The server's data object goes to onLoggedIn, and the caller always gets status 1
                // with the built map.
                callback.onSuccess(1, onLoggedIn(context, userType, json.optJSONObject("data")));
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

    /** Fills the session, keeps the login token and builds the game's result map. */
    private Map<String, String> onLoggedIn(Context context, UserType userType, JSONObject data) {
        UserSession session = UserSession.getInstance();
        session.setUserId(data.optString("userId"));
        session.setUserType(userType);
        session.setLoginAccount(data.optString("loginAccount"));
        session.setSign(data.optString("sign"));
        session.setTimeStamp(data.optString("timeStamp"));
        session.setToken(data.optString("token"));
        session.setLoggedIn(true);
        // autoLogin later sends this saved token to dirLogin, and the type saved next decides the
        // UserType of that login.
        LoginInfoManager.getInstance().saveLoginToken(context, data.optString("token"));
        LoginInfoManager.getInstance().saveLoginType(context, userType.toString());

        Map<String, String> result = new HashMap<>();
        result.put("userType", userType.toString());
        result.put("userId", session.getUserId());
        result.put("sign", session.getSign());
        result.put("timeStamp", session.getTimeStamp());
        result.put("device", SDKConfigManager.getInstance().getDevice());
        result.put("gameCode", SDKConfigManager.getInstance().getGameConfig().getStringData("GAMECODE"));
        result.put("channelId", SDKConfigManager.getInstance().getChannelCode());
        // Bind flags default to "0" when the server leaves them out, so the game always gets all
        // three keys.
        result.put("is_gp_bind", data.optString("IS_BIND_GP", "0"));
        result.put("is_fb_bind", data.optString("IS_BIND_FB", "0"));
        result.put("is_tw_bind", data.optString("IS_BIND_TW", "0"));
        return result;
    }

    /**
     * POSTs to the passport server with the common fields gameId, gameCode, timeStamp, device and
     * sign (gameId + gameCode + timeStamp + secret key). result 1 gives the answer with code 1, another
     * result that code with "msg", a transport error 10001; the callback runs on the main thread.
     */
    void request(Context context, String path, Map<String, String> extra, final ResultCallback<JSONObject> callback) {
        DataMap config = SDKConfigManager.getInstance().getGameConfig();
        String gameId = config.getStringData("PRODUCTID");
        String gameCode = config.getStringData("GAMECODE");
        String timeStamp = ActivityUtils.getTimeStamp();
        // The caller's map is copied, so adding the common fields never changes it, and a caller
        // key with a common field's name is overwritten.
        Map<String, String> params = new HashMap<>(extra);
        params.put("gameId", gameId);
        params.put("gameCode", gameCode);
        params.put("timeStamp", timeStamp);
        params.put("device", SDKConfigManager.getInstance().getDevice());
        // The sign joins gameId, gameCode, timeStamp and the secret key in that order, so
        // reordering them changes every sign value.
        params.put("sign", Encrypter.encrypt(gameId + gameCode + timeStamp + config.getStringData("SECRETKEY")));
        HttpRequestManager.getInstance().doPostRequest(context, GlobalApiConstants.getPassportUrl() + path, params, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(final JSONObject json) {
                onMain(() -> {
                    // A missing result field reads as 0 and counts as failure, reported with code
                    // 0 and the server's msg.
                    int result = json.optInt("result");
                    if (result == 1) {
                        callback.onSuccess(1, json);
                    } else {
                        callback.onFailure(result, json.optString("msg"));
                    }
                });
            }

            @Override
            public void callbackError(final String error) {
                // Transport errors always use code 10001 and reach onError rather than onFailure,
                // so callers can tell them from server rejections.
                onMain(() -> callback.onError(10001, error));
            }
        });
    }

    /** Answers arrive on the network thread; the login flow goes on where it may toast and open views. */
    private static void onMain(Runnable step) {
        // Each call makes a new Handler on the main looper, and steps run in the order they were
        // posted, after work already queued on the main thread.
        new Handler(Looper.getMainLooper()).post(step);
    }
}
