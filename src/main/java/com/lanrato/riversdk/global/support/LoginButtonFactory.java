/*
 * Maps login types to the SDK's login button views and to short platform codes. createLoginButton
 * builds a button view for Facebook, guest, Line or Naver, passing the same context, login
 * listener and result callback to each one. getThirdLoginTypes reads the string array resource
 * g1_sdk_third_login_type_array, converts each entry to a UserType, and turns the supported types
 * into two-letter codes in the resource's order.
 */
package com.lanrato.riversdk.global.support;

import android.content.Context;
import android.content.res.Resources;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.listener.LoginListener;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录按钮工厂
 */
public class LoginButtonFactory {

    public static BaseAuthorizedLoginButton createLoginButton(UserType loginType, Context context,
                                                              LoginListener loginListener, ResultCallback resultCallback) {
        // Stays null for types without a button case, such as GOOGLE_TYPE or TWITTER_TYPE, so
        // callers must check the result before using it.
        BaseAuthorizedLoginButton loginButton = null;
        switch (loginType) {
            case FACEBOOK_TYPE:
                loginButton = new FbAuthorizedLoginBtn(context, loginListener, resultCallback);
                break;
            case ANYNOMOUS_TYPE:
                loginButton = new GuestAuthorizedLoginBtn(context, loginListener, resultCallback);
                break;
            case LINE_TYPE:
                loginButton = new LineAuthorizedLoginBtn(context, loginListener, resultCallback);
                break;
            case NAVER_TYPE:
                loginButton = new NaverAuthorizedLoginBtn(context, loginListener, resultCallback);
                break;
            default:
                break;
        }
        return loginButton;
    }

    public static List<String> getThirdLoginTypes(Context context) {
        List<String> thirdTypes = new ArrayList<>();
        try {
            Resources resources = context.getResources();
            // The array is looked up by name at runtime, so a missing resource shows up as an
            // exception that the catch below handles.
            String[] thirdLoginTypes = resources.getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
            for (String loginType : thirdLoginTypes) {
                // Entries are converted one at a time; for example, an array whose entries map to
                // FACEBOOK_TYPE and then LINE_TYPE yields ["fb", "ln"].
                UserType type = UserType.toUserType(loginType);
                switch (type) {
                    case FACEBOOK_TYPE:
                        thirdTypes.add("fb");
                        break;
                    case GOOGLE_TYPE:
                        thirdTypes.add("gp");
                        break;
                    case NAVER_TYPE:
                        thirdTypes.add("nv");
                        break;
                    case LINE_TYPE:
                        thirdTypes.add("ln");
                        break;
                    case TWITTER_TYPE:
                        thirdTypes.add("tw");
                        break;
                    case MIGRATE_CODE:
                        thirdTypes.add("mg");   //迁移账号类型
                        break;
                    default:
                        // Types without a code, such as the guest type, are skipped and add
                        // nothing to the list.
                        continue;
                }
            }
        } catch (Exception exception) {
            // Any exception stops the loop, and the codes gathered before it are still returned,
            // which can be an empty list.
            exception.printStackTrace();
        }
        return thirdTypes;
    }

}
