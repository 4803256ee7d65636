/*
 * Checks side effects of global SDK init on a plain Activity with a RiverSDKApi built for
 * "global": the update dialog, the stored privacy rule style, and how the stored language id and
 * the config's LANGUAGE pick the session language. It also checks how request failures are split
 * between onFailure and onError. Server values are changed through TestSupport.standin inside
 * try/finally, so the server is reset even when a wait fails. tearDown resets the language id and
 * reloads SDKConfig so that JapaneseConfig does not carry over to later tests.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.global.login.manager.LoginInfoManager;
import com.lanrato.riversdk.global.support.BusinessCallUtil;
import com.lanrato.riversdk.global.support.LanguageUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    /** A game config whose LANGUAGE is 5 (ja-JP). */
    public static class JapaneseConfig {
        /**
         * loadConfig is given this class's name and reads its CONFIG rows.
         */
        public static final String[][] CONFIG = {{"LANGUAGE", "5"}};
    }

    private Activity activity;
    private final RiverSDKApi api = new RiverSDKApi("global");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UserSession.getInstance().setLanguageId(0);
        SDKConfigManager.getInstance().loadConfig(activity, "com.lanrato.riversdk.core.config.SDKConfig");
    }

    private void init() {
        // The init answer is ignored; the tests watch logs, dialogs or stored values instead.
        api.sqSDKInit(activity, (status, result) -> { });
    }

    @Test
    public void theVersionDialogShowsOnlyWhenTheServerHasANewerVersion() {
        init();
        // Any UpdateDialogUtil log is taken as a sign that the version check ran; with the
        // server's default version, no alert dialog may follow.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("UpdateDialogUtil").size() > 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The server now reports version 2.0, so init must show the update dialog with the title,
        // message and button asserted below.
        TestSupport.standin("set?version=2.0");
        try {
            init();
            TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            TestSupport.standin("set?version=1.0.0");
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update available", shadowOf(dialog).getTitle());
        assertEquals("A new version of the game is available. Please update to continue.", shadowOf(dialog).getMessage());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void initStoresThePrivacyRuleStyleFromSdkInit() {
        TestSupport.standin("set?ruleStyle=3");
        try {
            init();
            TestSupport.waitFor(() -> LoginInfoManager.getInstance().getPrivacyRuleStyle(activity) == 3);
        } finally {
            TestSupport.standin("set?ruleStyle=0");
        }
    }

    @Test
    public void theStoredLanguageIdWinsOverConfigAndAnUnknownPairGivesEnUs() {
        UserSession session = UserSession.getInstance();
        // With language id 0, applyLanguage takes the config's LANGUAGE 5, stores it as the id and
        // sets the language to ja-JP.
        session.setLanguageId(0);
        SDKConfigManager.getInstance().loadConfig(activity, JapaneseConfig.class.getName());
        LanguageUtils.applyLanguage(activity);
        assertEquals(5, session.getLanguageId());
        assertEquals("ja-JP", session.getLanguage());

        // Setting id 4 gives ko-KR at once. A later applyLanguage keeps ko-KR even though the
        // config still says 5, and it sets the resource locale to ko.
        api.sqSDKSetLocalLanguage(activity, 4);
        assertEquals("ko-KR", session.getLanguage());
        LanguageUtils.applyLanguage(activity);
        assertEquals("ko-KR", session.getLanguage());
        assertEquals("ko", activity.getResources().getConfiguration().locale.getLanguage());

        // An unknown id such as 99 gives en-US, and so does an unknown language and country pair
        // passed to setAppLanguage.
        api.sqSDKSetLocalLanguage(activity, 99);
        assertEquals("en-US", session.getLanguage());
        LanguageUtils.setAppLanguage("xx", "YY");
        assertEquals("en-US", session.getLanguage());
    }

    @Test
    public void aRefusedRequestReachesOnFailureAndATransportErrorOnError() {
        List<String> results = new ArrayList<>();
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            public void onSuccess(int code, JSONObject data) {
                results.add("success " + code);
            }

            public void onFailure(int code, String msg) {
                results.add("failure " + code + " " + msg);
            }

            public void onError(int code, String msg) {
                results.add("error " + code + " " + msg);
            }
        };
        // Each request waits for its answer before the next standin setting, so the results list
        // stays in order. Result 0 from add_server goes to onFailure with the server's code and
        // message, while -1 comes back as onError 10001 with an HTTP 500 message.
        TestSupport.standin("fail?path=add_server&result=0&count=1");
        BusinessCallUtil.reportServerCode(activity, "s1", "r1", "Hero", callback);
        TestSupport.waitFor(() -> results.size() == 1);
        TestSupport.standin("fail?path=add_server&result=-1&count=1");
        BusinessCallUtil.reportServerCode(activity, "s1", "r1", "Hero", callback);
        TestSupport.waitFor(() -> results.size() == 2);
        assertEquals("failure 0 stand-in failure for add_server", results.get(0));
        assertTrue(results.get(1), results.get(1).startsWith("error 10001 HTTP 500"));
    }
}
