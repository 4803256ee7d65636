/*
 * Shows the login choices and routes a successful login to the game's registered callback.
 * onCreate records whether a user was already logged in, registers the activity with LoginManager,
 * and fills the buttons container. Each button gets this activity as its LoginListener plus one
 * shared result callback. A press comes back through onLogin, which hands the type to
 * LoginManager, and results from other screens come back through onActivityResult, which forwards
 * them to LoginManager.
 */
package com.lanrato.riversdk.core.login.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.login.listener.LoginListener;
import com.lanrato.riversdk.global.login.manager.LoginManager;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.support.LoginButtonFactory;

import java.util.Map;

/**
 * The SDK's login screen: a guest button and one per entry of g1_sdk_third_login_type_array that
 * has a button. A login reaches the registered LOGIN callback, or the SWITCH callback when a user
 * was already logged in (account switch), and closes the screen; a failure is toasted.
 */
public class SDKLoginActivity extends Activity implements LoginListener {

    public static final String TAG = "SDKLoginActivity";

    /**
     * Read once in onCreate, so a login made here counts as an account switch whenever someone was
     * logged in when the screen opened.
     */
    private boolean switching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "g1_sdk_login_activity"));
        switching = UserSession.getInstance().isLoggedIn();
        LoginManager.getInstance().setLoginView(this);

        ResultCallback<Map<String, String>> callback = new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                Object switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH);
                // Falls back to the LOGIN callback when not switching or when no SWITCH callback
                // is registered; the chosen object is cast, so whatever is registered for these
                // types must be an SDKCallback.
                Object callback = switching && null != switchCallback ? switchCallback
                        : SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                LoginManager.getInstance().handleLoginResult(result, (SDKCallback) callback);
                // Only success closes the screen; a failure leaves it open so the user can try
                // again.
                finish();
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "login failed " + statusCode + " " + msg);
                ToastUtil.toastByData(SDKLoginActivity.this, msg);
            }

            @Override
            public void onError(int statusCode, String msg) {
                onFailure(statusCode, msg);
            }
        };
        ViewGroup buttons = (ViewGroup) findViewById(ResourceUtils.getResourceId(this, "g1_sdk_login_buttons"));
        // The guest button is always added first, ahead of every array entry.
        buttons.addView(LoginButtonFactory.createLoginButton(UserType.ANYNOMOUS_TYPE, this, this, callback));
        for (String type : getResources().getStringArray(ResourceUtils.getArrayId(this, "g1_sdk_third_login_type_array"))) {
            // Entries must match a UserType constant name exactly, e.g. "GOOGLE_TYPE"; an unknown
            // name, or a type the factory builds no button for, is skipped.
            UserType userType = UserType.toUserType(type);
            BaseAuthorizedLoginButton button = null == userType ? null : LoginButtonFactory.createLoginButton(userType, this, this, callback);
            if (null != button) {
                buttons.addView(button);
            }
        }
    }

    @Override
    public void onLogin(UserType userType, ResultCallback<Map<String, String>> callback) {
        // The null third argument and the callback built in onCreate go straight to LoginManager
        // with this activity.
        LoginManager.getInstance().loginWithType(this, userType, null, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
}
