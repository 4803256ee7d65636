/*
 * Checks when the floating button appears in the game's window and what the game helper screen it
 * opens lists. A shown float view needs a logged-in session, a reported role whose function list
 * has sdk_state 1 and at least one entry, ShowFloatView turned on and overlay permission. setUp
 * initializes and logs in as a guest on a new game activity, while the FloatViewManager singleton
 * is shared by all tests. role() reports a server code and waits until the manager's FunctionInfo
 * object is replaced. The view is found among the window manager's views by its red-point child,
 * and GameHelperActivity is built from the intent the game started.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatViewManagerTest {

    private final GlobalSDKApi api = new GlobalSDKApi();
    private final FloatViewManager manager = FloatViewManager.getInstance();
    private Activity game;
    private ActivityController<GameHelperActivity> helper;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        api.onDestroy(game); // the game activity of an earlier test is gone
        // Overlay permission is granted by default; only the permission test turns it off.
        ShadowSettings.setCanDrawOverlays(true);
        api.sqSDKInit(game, (s, m) -> { });
        login();
    }

    @After
    public void tearDown() {
        api.onDestroy(game);
    }

    private void login() {
        api.sqSDKGuestLogin(game, (s, m) -> { });
        TestSupport.waitFor(() -> UserSession.getInstance().isLoggedIn());
    }

    /** Reports the role and waits for the function list it loads. */
    private void role() {
        FunctionInfo before = manager.getFunctionInfo();
        api.sqSDKReportServerCode(game, "s1", "r1", "Hero");
        // The check compares references, so any new FunctionInfo object ends the wait, even one
        // equal to the previous one.
        TestSupport.waitFor(() -> manager.getFunctionInfo() != before);
        TestSupport.idleFor(100);
    }

    /**
     * Edits SDKConfig.CONFIG rows in place, so the change lasts until it is set back. It takes
     * effect through the next sqSDKInit, and callers restore "true" in finally.
     */
    private static void showFloatView(String value) {
        for (String[] row : SDKConfig.CONFIG) {
            if (row[0].equals("RiverSDK.ShowFloatView")) {
                row[1] = value;
            }
        }
    }

    /** The float view in the game's window, or null. */
    private View floatView() {
        // Only views added to the game's window manager are searched, and the one holding
        // iv_float_red_point is taken as the float view.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            if (v.findViewById(ResourceUtils.getResourceId(game, "iv_float_red_point")) != null) {
                return v;
            }
        }
        return null;
    }

    private boolean shown() {
        // A float view still attached but not VISIBLE counts as hidden, which is the state after
        // onPause.
        return floatView() != null && floatView().getVisibility() == View.VISIBLE;
    }

    private void openHelper() {
        api.sqSDKOpenGameHelper(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GameHelperActivity.class.getName(), intent.getComponent().getClassName());
        helper = Robolectric.buildActivity(GameHelperActivity.class, intent).setup();
    }

    /** Row i of the helper's list, or its view with the given id. */
    private View row(int i, String id) {
        RecyclerView rv = helper.get().findViewById(ResourceUtils.getResourceId(game, "rv_funtions"));
        // The RecyclerView creates child rows only after measure and layout, so a 1000 by 2000
        // layout is forced first; rows outside that area would give a null child.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        View row = rv.getChildAt(i);
        return id == null ? row : row.findViewById(ResourceUtils.getResourceId(game, id));
    }

    @Test
    public void shownAfterLoginAndRoleHiddenOnPauseTapOpensHelperReleasedOnLogout() {
        role();
        assertTrue(shown());
        // Pausing hides the float view within 50 ms of idle time, and resuming shows it again
        // right away.
        api.onPause(game);
        TestSupport.idleFor(50);
        assertFalse(shown());
        api.onResume(game);
        assertTrue(shown());
        floatView().performClick();
        assertEquals(GameHelperActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Logout removes the view and clears the function info both in the manager and in the copy
        // stored by LoginInfoManager.
        api.sqSDKLogout(game, (s, m) -> { });
        assertFalse(shown());
        assertNull(manager.getFunctionInfo());
        assertNull(LoginInfoManager.getInstance().getFunctionInfo(game));
    }

    @Test
    public void notShownWithoutRoleOrLoginWhenDisabledStateZeroOrListEmpty() {
        // Five cases in turn leave the view hidden: no role, sdk_state 0, an empty list, a role
        // reported while logged out, and ShowFloatView turned off.
        api.onResume(game);
        TestSupport.idleFor(100);
        assertFalse("no role", shown());

        TestSupport.standin("set?sdkState=0");
        try {
            role();
        } finally {
            TestSupport.standin("set?sdkState=1");
        }
        assertFalse("sdk_state 0", shown());

        // Set directly, so the list is empty while sdk_state is 1, and only the empty list can be
        // the reason the view stays hidden.
        manager.setFunctionInfo(new Gson().fromJson("{\"sdk_state\":\"1\",\"function_lists\":[]}", FunctionInfo.class));
        api.onResume(game);
        assertFalse("empty list", shown());

        api.sqSDKLogout(game, (s, m) -> { });
        api.sqSDKReportServerCode(game, "s1", "r1", "Hero");
        api.onResume(game);
        TestSupport.idleFor(500);
        assertFalse("not logged in", shown());

        showFloatView("false");
        try {
            api.sqSDKInit(game, (s, m) -> { });
            login();
            role();
        } finally {
            showFloatView("true");
        }
        assertFalse("ShowFloatView off", shown());
    }

    @Test
    public void withoutPermissionDialogAskedOnceAndConfirmOpensSettings() {
        ShadowSettings.setCanDrawOverlays(false);
        // Without permission, reporting the role twice and resuming must raise exactly one dialog.
        // Its positive button opens the overlay settings, and after permission is granted a resume
        // shows the view.
        role();
        api.onResume(game);
        api.sqSDKReportServerCode(game, "s1", "r1", "Hero");
        TestSupport.idleFor(300);
        assertFalse(shown());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idleFor(50);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(game).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        api.onResume(game);
        assertTrue(shown());
    }

    @Test
    public void gameHelperNeedsLoginAndRoleAndListsAllButBindAward() {
        api.sqSDKOpenGameHelper(game);
        // Before any role is reported, the helper only shows the choose-role toast and opens
        // nothing.
        assertEquals(game.getString(ResourceUtils.getStringId(game, "g1_toast_choose_role_info")), ShadowToast.getTextOfLatestToast());

        role();
        SDKCallback onSwitch = (s, m) -> { };
        api.sqSDKSetSwitchAccountCallback(onSwitch);
        openHelper();
        List<String> names = new ArrayList<>();
        // The count comes from the adapter, while the name of each row is read from its laid-out
        // child view.
        for (int i = 0; i < ((RecyclerView) row(0, null).getParent()).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i, "tv_function_name")).getText().toString());
        }
        // The exact names and their order are asserted.
        assertEquals("[Support, Account, Terms]", names.toString());
        helper.get().findViewById(ResourceUtils.getResourceId(game, "btn_close")).performClick();
        assertTrue(helper.get().isFinishing());
        helper.destroy(); // the game's switch callback is registered again, not the closed screen's wrapper
        assertSame(onSwitch, SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.SWITCH));

        api.sqSDKLogout(game, (s, m) -> { });
        api.sqSDKOpenGameHelper(game);
        // After logout the helper shows the login toast instead of the choose-role toast.
        assertEquals(game.getString(ResourceUtils.getStringId(game, "g1_toast_login_info")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuClickClearsRedPointAndOpensLink() {
        role();
        openHelper();
        // The first row starts with its red point shown. Clicking it opens the URL passed in the
        // "URL" extra, and after a pause and resume the point is gone and the stored flag is "0".
        assertEquals(View.VISIBLE, row(0, "iv_red_point").getVisibility());
        row(0, null).performClick();
        String url = shadowOf(helper.get()).getNextStartedActivity().getStringExtra("URL");
        assertTrue(url, url.startsWith("https://gsupport.gamehost.example/platform/support.html"));
        helper.pause().resume();
        assertEquals(View.GONE, row(0, "iv_red_point").getVisibility());
        assertEquals("0", LoginInfoManager.getInstance().getFunctionInfo(game).getFunction_lists().get(0).getHAS_RED_POINT());

        row(2, null).performClick();
        // The third row opens its link as the intent's data, not as an extra.
        url = shadowOf(helper.get()).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://gpassport.gamehost.example/center/servicePrivicy/service"));

        // Reporting the role again reloads the list, and the cleared red point must stay "0" in
        // the manager's new copy.
        role();
        assertEquals("0", manager.getFunctionInfo().getFunction_lists().get(0).getHAS_RED_POINT());
    }
}
