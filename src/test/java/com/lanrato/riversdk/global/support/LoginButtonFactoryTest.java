/*
 * Checks LoginButtonFactory against the app's resources. The third-party login types come from an
 * array resource in its order, and createLoginButton returns a button only for some UserTypes,
 * each reporting the type it was made for.
 */
package com.lanrato.riversdk.global.support;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginButtonFactoryTest {

    @Test
    public void thirdLoginTypesFollowTheArrayResourceInOrder() {
        assertEquals(Arrays.asList("fb", "gp", "tw", "ln", "nv"),
                LoginButtonFactory.getThirdLoginTypes(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void onlyGuestFacebookLineAndNaverGetAButtonOfTheirType() {
        StringBuilder buttons = new StringBuilder();
        for (UserType type : UserType.values()) {
            BaseAuthorizedLoginButton button = LoginButtonFactory.createLoginButton(type, RuntimeEnvironment.getApplication(), null, null);
            // One token per UserType in values() order: the simple class name, '-' for null, or
            // '?' when getUserType differs. The expected string therefore fixes which types get
            // buttons and in what order.
            buttons.append(null == button ? "-" : button.getUserType() == type ? button.getClass().getSimpleName() : "?").append(' ');
        }
        assertEquals("GuestAuthorizedLoginBtn FbAuthorizedLoginBtn - - LineAuthorizedLoginBtn NaverAuthorizedLoginBtn - ",
                buttons.toString());
    }
}
