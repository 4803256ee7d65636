/*
 * A base button that starts a login for one fixed UserType. The button is its own click listener,
 * and it does not log in by itself: each click hands its type and callback to the LoginListener
 * given at construction. Subclasses only supply the type and the name of the string resource for
 * the label.
 */
package com.lanrato.riversdk.global.login.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.listener.LoginListener;

/**
 * A login button for one UserType: a click asks the listener to log in with that type, the result
 * going to the button's callback.
 */
public abstract class BaseAuthorizedLoginButton extends Button implements View.OnClickListener {

    private final UserType userType;
    private final LoginListener loginListener;
    private final ResultCallback resultCallback;

    protected BaseAuthorizedLoginButton(Context context, LoginListener loginListener, ResultCallback resultCallback,
                                        UserType userType, String textResName) {
        super(context);
        this.userType = userType;
        this.loginListener = loginListener;
        this.resultCallback = resultCallback;
        // The label is looked up by resource name at run time, so the string must exist under that
        // exact name.
        setText(ResourceUtils.getStringId(context, textResName));
        setOnClickListener(this);
    }

    public UserType getUserType() {
        return userType;
    }

    @Override
    public void onClick(View v) {
        // Each click calls onLogin again; nothing here stops repeated clicks from starting
        // overlapping logins.
        loginListener.onLogin(userType, resultCallback);
    }
}
