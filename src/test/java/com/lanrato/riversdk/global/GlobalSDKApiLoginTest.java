/*
 * Drives the global SDK's login, bind, unbind, logout and terms flows through the RiverSDKApi that
 * SqUtil.Init creates for the game activity. One shared callback receives every answer and saves
 * its status and result into fields. await clears result, runs a call and blocks until the
 * callback fires, so each step's assertions read that step's answer. Server answers and rule
 * styles are set through TestSupport.standin, and dialogs are driven by clicking their buttons
 * found by resource name.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.PrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.support.PrivacyManager;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import static com.lanrato.riversdk.TestSupport.idleFor;
import static com.lanrato.riversdk.TestSupport.standin;
import static com.lanrato.riversdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GlobalSDKApiLoginTest {

    private AtlasPluginDemoActivity game;
    private RiverSDKApi api;
    private int status;
    private Map<String, String> result;
    private final SDKCallback callback = (s, r) -> {
        status = s;
        result = r;
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // The field is cleared first, so the api read back afterward can only have been set by
        // this Init call.
        SqUtil.riverSDKApi = null;
        SqUtil.Init(game);
        api = SqUtil.riverSDKApi;
        idleFor(600);
    }

    private void await(Runnable call) {
        // Result, not status, is the wait signal, because the int status keeps its previous value
        // and cannot show that a new answer arrived.
        result = null;
        call.run();
        waitFor(() -> result != null);
    }

    @Test
    public void eachTypedLoginReachesTheGameAndAServerRefusalKeepsItsCode() {
        // Each login type in turn must answer 1, with its own enum name as userType and the
        // session's current user id; ANYNOMOUS_TYPE goes through the guest login.
        for (UserType type : Arrays.asList(UserType.ANYNOMOUS_TYPE, UserType.FACEBOOK_TYPE, UserType.GOOGLE_TYPE,
                UserType.TWITTER_TYPE, UserType.LINE_TYPE, UserType.NAVER_TYPE)) {
            await(() -> login(type));
            assertEquals(type + " " + result, 1, status);
            assertEquals(type.name(), result.get("userType"));
            assertEquals(UserSession.getInstance().getUserId(), result.get("userId"));
        }
        // With this standin setting, the next twitter/sdk_login request fails once with result 3,
        // and that code and the server's message must reach the callback unchanged.
        standin("fail?path=twitter/sdk_login&result=3&count=1");
        await(() -> api.sqSDKTwitterLogin(game, callback));
        assertEquals(3, status);
        assertEquals("stand-in failure for twitter/sdk_login", result.get("msg"));
    }

    @Test
    public void twitterLoginOnTheCachedSessionFindsTheUserWhoBoundTwitter() {
        await(() -> api.sqSDKTwitterLogin(game, callback)); // frees the Twitter account from any earlier login
        await(() -> api.sqSDKUnbindPlatform(game, UserType.TWITTER_TYPE, callback));
        await(() -> api.sqSDKLogout(game, callback));
        idleFor(600);
        await(() -> api.sqSDKGuestLogin(game, callback));
        String guest = result.get("userId");
        // Binding Twitter to the new guest account and then logging in with Twitter must return
        // that same guest's userId.
        await(() -> api.sqSDKBindPlatform(game, UserType.TWITTER_TYPE, callback));
        assertEquals("1", result.get("is_tw_bind"));
        idleFor(600);
        await(() -> api.sqSDKTwitterLogin(game, callback));
        assertEquals(guest, result.get("userId"));
    }

    private void login(UserType type) {
        switch (type) {
            case ANYNOMOUS_TYPE:
                api.sqSDKGuestLogin(game, callback);
                break;
            case FACEBOOK_TYPE:
                api.sqSDKFacebookLogin(game, callback);
                break;
            case GOOGLE_TYPE:
                api.sqSDKGoogleLogin(game, callback);
                // Google login starts GoogleActivity for a result. Robolectric delivers no result
                // by itself, so the test builds that activity from the request and passes its
                // result code and intent back to the game.
                Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
                Activity google = Robolectric.buildActivity(GoogleActivity.class, request).setup().get();
                shadowOf(game).receiveResult(request, shadowOf(google).getResultCode(), shadowOf(google).getResultIntent());
                break;
            case TWITTER_TYPE:
                api.sqSDKTwitterLogin(game, callback);
                break;
            case LINE_TYPE:
                api.sqSDKLineLogin(game, callback);
                break;
            default:
                api.sqSDKNaverLogin(game, callback);
        }
    }

    @Test
    public void unbindAndBindAnswerCreateBindInfosMap() {
        await(() -> api.sqSDKFacebookLogin(game, callback));
        // After a Facebook login, unbinding reports is_fb_bind "0"; binding again reports "1"
        // together with the full key set checked below.
        await(() -> api.sqSDKUnbindPlatform(game, UserType.FACEBOOK_TYPE, callback));
        assertEquals(1, status);
        assertEquals("0", result.get("is_fb_bind"));
        await(() -> api.sqSDKBindPlatform(game, UserType.FACEBOOK_TYPE, callback));
        assertEquals(1, status);
        assertEquals(new HashSet<>(Arrays.asList("userType", "msg", "userId", "device", "gameCode", "channelId",
                "is_gp_bind", "is_fb_bind", "is_tw_bind", "gp_name", "fb_name", "tw_name")), result.keySet());
        assertEquals("1", result.get("is_fb_bind"));
        assertEquals("0", result.get("is_tw_bind"));
        assertEquals("FACEBOOK_TYPE", result.get("userType"));
        assertEquals(UserSession.getInstance().getUserId(), result.get("userId"));
    }

    @Test
    public void logoutSignsOutAndClearsTheSessionThenAnswersTheLoginHint() {
        await(() -> api.sqSDKFacebookLogin(game, callback));
        // The first logout answers 1 and clears the session, the Facebook access token and the
        // stored login token. A second logout with no session answers 0 with the login hint text.
        await(() -> api.sqSDKLogout(game, callback));
        assertEquals(1, status);
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", LoginInfoManager.getInstance().getLoginToken(game));
        await(() -> api.sqSDKLogout(game, callback));
        assertEquals(0, status);
        assertEquals(game.getString(ResourceUtils.getStringId(game, "g1_toast_login_info")), result.get("msg"));
    }

    /** The server's rule style as fetched and stored on the device. */
    private void ruleStyle(int style) {
        // Sets the server's style, fetches init info and waits until the stored style matches. It
        // then sets the server back to 0, while the stored value stays for the test's own dialogs.
        standin("set?ruleStyle=" + style);
        PrivacyManager.getInstance().fetchSdkInitInfo(game);
        waitFor(() -> LoginInfoManager.getInstance().getPrivacyRuleStyle(game) == style);
        standin("set?ruleStyle=0");
    }

    /**
     * Returns the dialog whose button was clicked, so callers can check which dialog was showing
     * before the click.
     */
    private Dialog click(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getResourceId(game, button)).performClick();
        return dialog;
    }

    @Test
    public void termsRefusedThenBackThenAcceptedLetAutoLoginGoOn() {
        ruleStyle(1);
        api.sqSDKAutoLogin(game, callback);
        // Cancel on the terms dialog opens the refusal dialog, and cancel there brings back the
        // terms dialog; no callback has fired yet.
        assertEquals(PrivacyDialog.class, click("g1_sdk_privacy_cancel").getClass());
        assertEquals(RefusePrivacyDialog.class, click("g1_sdk_privacy_cancel").getClass());
        assertNull(result);
        // Confirming the terms lets the held auto login finish with 1 and stores the acceptance.
        await(() -> assertEquals(PrivacyDialog.class, click("g1_sdk_privacy_confirm").getClass()));
        assertEquals(1, status);
        assertTrue(LoginInfoManager.getInstance().isPrivacyAccepted(game));
        idleFor(500);
        // No click is made this time, so await returning 1 shows that auto login goes on without
        // asking the terms again.
        await(() -> api.sqSDKAutoLogin(game, callback));
        assertEquals("accepted terms are not asked again", 1, status);
    }

    @Test
    public void webTermsRefusedThenBackShowNothingMore() {
        // Style 3 shows the web terms dialog. After refusing and then going back, the refusal
        // dialog stays the latest one for 300 ms and auto login never answers.
        ruleStyle(3);
        api.sqSDKAutoLogin(game, callback);
        assertEquals(GlobalWebPrivacyDialog.class, click("g1_sdk_privacy_cancel").getClass());
        Dialog refuse = click("g1_sdk_privacy_cancel");
        assertEquals(RefusePrivacyDialog.class, refuse.getClass());
        idleFor(300);
        assertSame(refuse, ShadowDialog.getLatestDialog());
        assertNull(result);
    }
}
