/*
 * A login button bound to UserType.FACEBOOK_TYPE, with its label from the string resource
 * g1_sdk_login_facebook.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.listener.LoginListener;

public class FbAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public FbAuthorizedLoginBtn(Context context, LoginListener loginListener, ResultCallback resultCallback) {
        super(context, loginListener, resultCallback, UserType.FACEBOOK_TYPE, "g1_sdk_login_facebook");
    }
}
