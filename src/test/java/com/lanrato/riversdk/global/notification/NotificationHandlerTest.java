/*
 * Drives push-notification handling through RiverSDKApi in a Robolectric activity and reads every
 * outcome from shadows: started activities, shown dialogs, toasts and log lines. A notification
 * intent is reported by its SEND_ID at once, but its link opens only once login and a server/role
 * are known. While notifications are off, a permission prompt follows a schedule that the test
 * steers by rewriting PushPreferences between handler calls. The FCM token is stored only after
 * the server accepts its upload. Each test starts from setUp's initialised SDK and logged-in user
 * n1.
 */
package com.lanrato.riversdk.global.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lanrato.riversdk.common.encrypt.BytesEncoder;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.push.dialog.NoticeDialog;
import com.lanrato.riversdk.core.storage.PushPreferences;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.lanrato.riversdk.TestSupport.idleFor;
import static com.lanrato.riversdk.TestSupport.standin;
import static com.lanrato.riversdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    private static final String LINK = "https://gevents.gamehost.example/event/e1";
    private static final String JUMP = "https://gevents.gamehost.example/event/jump";
    /**
     * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix makes the product a
     * long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * The schedule and token tests call this instance directly rather than going through
     * RiverSDKApi.
     */
    private final NotificationHandler handler = NotificationHandler.getInstance();
    /**
     * Used to move the last-prompt time back, to set the prompt count and to read back the stored
     * token.
     */
    private final PushPreferences store = new PushPreferences();
    private Activity activity;
    private RiverSDKApi api;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Overlay drawing is granted up front so that init leaves no float-permission dialog
        // behind.
        ShadowSettings.setCanDrawOverlays(true);
        api = new RiverSDKApi("global");
        api.sqSDKInit(activity, (status, result) -> { });
        // Lets init's delayed work run for 300 ms before its started activities are drained.
        idleFor(300);
        // Each getNextStartedActivity call removes one started intent, so looping until null
        // empties the queue. Later assertions then see only what the test itself caused.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what init opened
        }
        // Routing checks login first and then the role, so the session must be logged in before a
        // notification link can get as far as opening.
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUserId("n1");
        UserSession.getInstance().setLoginAccount("guest_n1");
    }

    /**
     * Builds the intent a tapped notification delivers. Extras are read as key, value pairs, so an
     * odd count would throw at extras[i + 1], and no arguments gives an intent with no extras.
     */
    private static Intent notice(String... extras) {
        Intent intent = new Intent("ACTION_OPEN_GAME_ACTIVITY");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    /**
     * True once a BusinessCallUtil log line contains a JSON field SEND_ID with this value. This is
     * how the tests see that the notification was reported.
     */
    private static boolean reported(String sendId) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BusinessCallUtil")) {
            if (item.msg.contains("\"SEND_ID\":\"" + sendId + "\"")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a string resource by name, so assertions follow the app's resources rather than
     * fixed text.
     */
    private String text(String name) {
        return activity.getString(ResourceUtils.getStringId(activity, name));
    }

    /**
     * Robolectric's shown-dialog list is never cleared here, so within a test the count is
     * cumulative.
     */
    private List<NoticeDialog> prompts() {
        List<NoticeDialog> shown = new ArrayList<>();
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NoticeDialog) {
                shown.add((NoticeDialog) dialog);
            }
        }
        return shown;
    }

    /**
     * Sets the last-prompt time daysSinceLast days back, runs the permission check and returns the
     * cumulative prompt count. For example, 8 sets the time to 8 * 86,400,000 ms before now.
     */
    private int promptAfter(long daysSinceLast) {
        store.setLastPermissionDialogTime(activity, System.currentTimeMillis() - daysSinceLast * DAY);
        handler.checkPermissionStatus();
        return prompts().size();
    }

    /**
     * Depth-first search that returns the first Button in a view tree, or null if there is none.
     * The instanceof test in the loop condition stops the descent at leaf views.
     */
    private static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        api.onDestroy(activity);
    }

    /**
     * A cold-start intent with a webview link is reported at once, but the page waits for a role
     * report. The badge extra is an int among the string extras.
     */
    @Test
    public void launchDataIsKeptUntilReportServerCodeThenOpenedOnce() {
        Intent launch = notice("SEND_ID", "s1", "FUNCTION_TYPE", "1", "FUNCTION_OPEN", "webview", "FORWARD_LINK", LINK);
        launch.putExtra("badge", 3);
        activity.setIntent(launch);
        api.onCreate(activity);
        waitFor(() -> reported("s1"));
        // The notification is reported but nothing has opened yet, because no server or role has
        // been given.
        assertNull(shadowOf(activity).getNextStartedActivity());

        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        // The opened URL is the forward link with a query appended, hence the check for LINK
        // followed by '?'.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("URL").startsWith(LINK + "?"));
        // The same report again opens nothing, so the kept launch data is used only once.
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Intents that arrive while the app runs are handled at once. Toasts name what blocks the
     * open: first login, then the role.
     */
    @Test
    public void newIntentIsHandledAtOnceByLoginRoleAndTarget() {
        UserSession.getInstance().setLoggedIn(false);
        api.onNewIntent(notice("SEND_ID", "s2", "FUNCTION_TYPE", "1", "FUNCTION_OPEN", "webview", "FORWARD_LINK", LINK));
        assertEquals(text("g1_toast_login_info"), ShadowToast.getTextOfLatestToast());
        // Even when blocked by login, the SEND_ID is still reported.
        waitFor(() -> reported("s2"));

        UserSession.getInstance().setLoggedIn(true);
        api.onNewIntent(notice("SEND_ID", "s3", "FUNCTION_TYPE", "1", "FUNCTION_OPEN", "webview", "FORWARD_LINK", LINK));
        assertEquals(text("g1_toast_choose_role_info"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        LoginInfoManager.getInstance().saveServerInfo(activity, "s1", "r1", "Hero", "");
        // With FUNCTION_TYPE 1 and FUNCTION_OPEN browser, FORWARD_LINK goes to an external
        // ACTION_VIEW intent and JUMP_URL is ignored.
        api.onNewIntent(notice("SEND_ID", "s4", "FUNCTION_TYPE", "1", "FUNCTION_OPEN", "browser", "FORWARD_LINK", LINK, "JUMP_URL", JUMP));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(LINK + "?"));

        // Without FUNCTION_TYPE, JUMP_URL opens in the SDK's page as the URL extra, even though
        // FUNCTION_OPEN says browser.
        api.onNewIntent(notice("SEND_ID", "s5", "FUNCTION_OPEN", "browser", "FORWARD_LINK", LINK, "JUMP_URL", JUMP));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("URL").startsWith(JUMP + "?"));

        api.onNewIntent(notice()); // no extras: nothing to report or open
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Notifications stay disabled, so every role report or permission check may prompt, and the
     * cumulative dialog count shows which checks did.
     */
    @Test
    public void promptWhileOffComesAtOnceThenWeeklyThriceThenMonthlyAndRestartsAfterGrant() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(manager).setNotificationsEnabled(false);
        api.sqSDKReportServerCode(activity, "s1", "r1", "Hero");
        assertEquals(1, prompts().size());
        // Trace: the first report showed prompt 1. A check after 6 days shows none and a check
        // after 8 days shows prompt 2.
        assertEquals(1, promptAfter(6));
        assertEquals(2, promptAfter(8));
        // The count is jumped to 3. The next 8-day check still prompts (3), then 29 days does not
        // and 31 days does (4).
        store.setPermissionDialogCount(activity, 3);
        assertEquals(3, promptAfter(8));
        assertEquals(3, promptAfter(29));
        assertEquals(4, promptAfter(31));

        // Once notifications are granted, even 31 days brings no prompt.
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals(4, promptAfter(31));
        shadowOf(manager).setNotificationsEnabled(false);
        // After revoking again, the prompt comes at once with 0 days since the last one.
        assertEquals(5, promptAfter(0));

        // The fifth dialog's first Button is its confirm button. Clicking it must open this
        // package's notification settings.
        Button confirm = button(prompts().get(4).getWindow().getDecorView());
        assertEquals(text("g1_sdk_notice_permission_dialog_btn_text"), confirm.getText().toString());
        confirm.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    /**
     * The token is uploaded through collect_token and stored, BytesEncoder-encoded, only on
     * success. An unchanged stored token means no request and no callback.
     */
    @Test
    public void tokenIsStoredOnlyAfterAcceptedUploadAndNotSentAgainUnchanged() {
        final List<String> results = new ArrayList<>();
        ResultCallback<String> callback = new ResultCallback<String>() {
            public void onSuccess(int statusCode, String data) {
                results.add("success");
            }

            public void onFailure(int statusCode, String msg) {
                results.add("failure");
            }

            public void onError(int statusCode, String msg) {
                results.add("error");
            }
        };
        // Makes the collect_token request fail once, so the first upload calls onError and the
        // stored token stays empty.
        standin("fail?path=game_message/collect_token&result=0&count=1");
        handler.showPermissionDialog(activity, callback);
        waitFor(() -> results.size() == 1);
        assertEquals("error", results.get(0));
        assertEquals("", store.getFcmToken(activity));

        handler.showPermissionDialog(activity, callback);
        waitFor(() -> results.size() == 2);
        assertEquals("success", results.get(1));
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The stored value equals BytesEncoder.encode of the token Firebase returns.
        assertEquals(BytesEncoder.encode(token.getBytes()), store.getFcmToken(activity));

        // Third call with the same token: after a second of idling no callback has fired, so the
        // upload was skipped.
        handler.showPermissionDialog(activity, callback);
        idleFor(1000);
        assertEquals(2, results.size());
    }
}
