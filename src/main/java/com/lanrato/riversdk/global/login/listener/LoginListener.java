/*
 * Asks the login screen to log in with the chosen user type and report the result.
 */
package com.lanrato.riversdk.global.login.listener;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * Implemented by the login screen: a login button asks it to log in with the button's type.
 */
public interface LoginListener {

    void onLogin(UserType userType, ResultCallback<Map<String, String>> callback);
}
