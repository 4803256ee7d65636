/*
 * Drives SqUtil's login paths and reads results from the JSON logged with each Unity event. It
 * covers auto-login with its fast-click drop, reuse of the saved token, the login view opened
 * after a failed auto-login, account switching from a web-page bridge, and role reporting. setUp
 * re-initialises SqUtil, clears the session and idles past the 500 ms click guard, so the first
 * login in each test is accepted.
 */
package com.lanrato.sdkkog;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lanrato.riversdk.TestSupport.idleFor;
import static com.lanrato.riversdk.TestSupport.standin;
import static com.lanrato.riversdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SqUtilLoginTest {

    private AtlasPluginDemoActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        SqUtil.riverSDKApi = null;
        SqUtil.Init(game);
        UserSession.getInstance().clear();
        // 600 ms exceeds the 500 ms window in which a repeated login is dropped.
        idleFor(600);
    }

    /** The JSON of each Unity event with this name, in order. */
    private static List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        // A Unity line holds 'sqEvent ', the event name, an underscore and the JSON, so the JSON
        // starts right after this prefix.
        String prefix = "sqEvent " + name + "_";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            int at = item.msg.indexOf(prefix);
            try {
                if (at >= 0) {
                    found.add(new JSONObject(item.msg.substring(at + prefix.length())));
                }
            } catch (JSONException e) {
                // Unparseable JSON fails the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    @Test
    public void autoLoginSendsLoginSuccessOnceAndLaterUsesTheSavedToken() throws JSONException {
        SqUtil.sqSDKAutoLogin();
        // The second call comes immediately, inside the 500 ms window, so it must be dropped.
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> events("loginSuccess").size() == 1);
        // The extra idle gives a late second event time to appear before the count is checked.
        idleFor(300);
        assertEquals("second call within 500 ms is dropped", 1, events("loginSuccess").size());
        JSONObject event = events("loginSuccess").get(0);
        for (String key : "userType userId sign timeStamp device gameCode channelId is_gp_bind is_fb_bind is_tw_bind".split(" ")) {
            assertFalse(key, event.optString(key).isEmpty());
        }
        assertEquals("autoLogin", event.getString("fun"));
        assertEquals("ANYNOMOUS_TYPE", event.getString("userType"));

        // a restart with the saved token: login/dirLogin, while direct_login would refuse
        UserSession.getInstance().clear();
        // direct_login now fails once, so a second success shows the saved token was used, and the
        // matching userId shows it is the same account.
        standin("fail?path=direct_login&result=0&count=1");
        idleFor(500);
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> events("loginSuccess").size() == 2);
        standin("fail?path=direct_login&count=0");
        assertEquals(event.getString("userId"), events("loginSuccess").get(1).getString("userId"));
    }

    @Test
    public void failedAutoLoginToastsAndOpensTheLoginViewWhoseGuestButtonLogsIn() throws JSONException {
        // When direct_login fails, auto-login toasts the server message and starts
        // SDKLoginActivity.
        standin("fail?path=direct_login&result=0&count=1");
        SqUtil.sqSDKAutoLogin();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("stand-in failure for direct_login", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());

        Activity view = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        ViewGroup buttons = view.findViewById(ResourceUtils.getResourceId(view, "g1_sdk_login_buttons"));
        // Four buttons, with guest first, matching the types LoginButtonFactory builds buttons
        // for.
        assertEquals("guest, Facebook, LINE, Naver", 4, buttons.getChildCount());
        // The guest click logs in with fun autoLogin, finishes the login view and sends no
        // loginFail.
        buttons.getChildAt(0).performClick();
        waitFor(() -> events("loginSuccess").size() == 1);
        assertEquals("autoLogin", events("loginSuccess").get(0).getString("fun"));
        assertTrue(view.isFinishing());
        assertTrue(events("loginFail").isEmpty());
    }

    @Test
    public void switchFromTheAccountPageClosesItAndTheHelperAndReachesUnity() throws JSONException {
        // A live helper activity and a plain activity for the account page, which the bridge is
        // bound to.
        Activity helper = Robolectric.buildActivity(GameHelperActivity.class).setup().get();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        SDKJSMethod bridge = new SDKJSMethod();
        bridge.setActivity(page);
        // Switching through the JS bridge must finish both activities. It must report fun
        // switchAcoountLogin with the new type and the current userId.
        bridge.switchAccount("FACEBOOK_TYPE");
        waitFor(() -> events("loginSuccess").size() == 1);
        JSONObject event = events("loginSuccess").get(0);
        assertEquals("switchAcoountLogin", event.getString("fun"));
        assertEquals("FACEBOOK_TYPE", event.getString("userType"));
        assertEquals(UserSession.getInstance().getUserId(), event.getString("userId"));
        assertTrue(page.isFinishing());
        assertTrue(helper.isFinishing());
    }

    @Test
    public void reportServerCodeSavesTheRoleAndPostsAddServer() {
        ShadowSettings.setCanDrawOverlays(true); // no float-permission dialog left open for later tests
        // Logs in as guest and waits for the session before reporting the role.
        SqUtil.riverSDKApi.sqSDKGuestLogin(game, (status, result) -> { });
        waitFor(() -> UserSession.getInstance().isLoggedIn());
        // The role id lands in UserSession, while the server id and role name are persisted
        // through LoginInfoManager.
        SqUtil.reportServerCode("{\"serverId\":\"s7\",\"roleId\":\"r7\",\"roleName\":\"Hero\"}");
        assertEquals("r7", UserSession.getInstance().getRoleId());
        assertEquals("s7", LoginInfoManager.getInstance().getServerId(game));
        assertEquals("Hero", LoginInfoManager.getInstance().getRoleName(game));
        // The server post is asynchronous, and its success shows only as a GlobalSDKApi log line.
        waitFor(() -> ShadowLog.getLogsForTag("GlobalSDKApi").stream()
                .anyMatch(item -> item.msg.equals("sqSDKReportServerCode onSuccess")));
    }
}
