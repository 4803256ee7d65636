/*
 * Exercises the SDK's web pages from the demo game activity after setUp's auto-login. Each test
 * asks SqUtil, RiverSDKApi or WebViewLauncher for a page. openPage then builds the started
 * SDKWebActivity from its intent, checks that the web view loaded the URL extra, and closes it.
 * Page callbacks and openings are logged under the game's tag, so events() shows show before the
 * page and dismiss after it. URL checks cover the base address, route fragment, session
 * parameters, language and sign.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.common.encrypt.Encrypter;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.webveiew.activity.SDKWebActivity;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;
import com.lanrato.riversdk.global.webview.launcher.WebViewLauncher;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private AtlasPluginDemoActivity game;
    /**
     * Logs link callbacks under the game's tag so that events() orders them with the page
     * openings. sqSDKOpenLink uses it.
     */
    private final ShowViewCallback callback = new ShowViewCallback() {
        @Override
        public void onViewShow() {
            Log.i(AtlasPluginDemoActivity.TAG, "link onViewShow");
        }

        @Override
        public void onViewDismiss() {
            Log.i(AtlasPluginDemoActivity.TAG, "link onViewDismiss");
        }
    };

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        SqUtil.Init(game);
        // Clears Init's logs so that the loginSuccess wait and events() see only this test's
        // output.
        ShadowLog.clear();
        TestSupport.idleFor(500); // a login within 500 ms of the last one is dropped as a fast click
        SqUtil.sqSDKAutoLogin();
        // Waits until Unity is told of a successful login, so every test starts logged in.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("Unity").toString().contains("loginSuccess"));
    }

    /** Opens the page the SDK started as the device would, checks its web view loads the URL, closes it. */
    private String openPage() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(SDKWebActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the page through create, start and resume, as a device launch would.
        ActivityController<SDKWebActivity> page = Robolectric.buildActivity(SDKWebActivity.class, intent).setup();
        // The web view is the first child of the g1_sdk_web_container group.
        ViewGroup box = page.get().findViewById(ResourceUtils.getResourceId(game, "g1_sdk_web_container"));
        String url = intent.getStringExtra("URL");
        assertEquals(url, shadowOf((WebView) box.getChildAt(0)).getLastLoadedUrl());
        Log.i(AtlasPluginDemoActivity.TAG, "page open");
        // Closing the page here puts the dismiss callback after 'page open' in events().
        page.pause().stop().destroy();
        return url;
    }

    /** The page callbacks (SqUtil's and this test's) and page openings, in order. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AtlasPluginDemoActivity.TAG)) {
            // Keeps SqUtil's ' onView' lines and this class's 'page open' line, and drops the
            // game's other logs.
            if (item.msg.contains(" onView") || item.msg.equals("page open")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    /**
     * A page URL must begin with the start address followed by ?gameId=, end with the route, and
     * carry the current userId between other parameters.
     */
    private static void assertPage(String url, String start, String route) {
        assertTrue(url, url.startsWith(start + "?gameId=") && url.endsWith(route));
        assertTrue(url, url.contains("&userId=" + UserSession.getInstance().getUserId() + "&"));
    }

    @Test
    public void pagesNeedLogin() {
        SqUtil.riverSDKApi.sqSDKLogout(game, (s, m) -> { });
        TestSupport.waitFor(() -> !UserSession.getInstance().isLoggedIn());
        SqUtil.requestSDKUserProfile();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        // Resetting the toast means the second assertion cannot pass on the first toast.
        ShadowToast.reset();
        SqUtil.openFAQ();
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(events().isEmpty());
    }

    @Test
    public void userCentreOpensAccountPage() {
        SqUtil.requestSDKUserProfile();
        assertPage(openPage(), GlobalApiConstants.getPassportUrl() + "platform/passport.html", "#/home");
        assertEquals(Arrays.asList("UserCenter onViewShow", "page open", "UserCenter onViewDismiss"), events());
    }

    @Test
    public void faqOpensSupportPage() {
        SqUtil.openFAQ();
        assertPage(openPage(), GlobalApiConstants.getSupportUrl() + "platform/support.html", "#/mylist");
        assertEquals(Arrays.asList("faq: onViewShow", "page open", "faq: onViewDismiss"), events());
    }

    /** The link's sign over its own loginAccount, userId, gameCode and timeStamp parameters. */
    private static void assertSignedAsWritten(String url) {
        Uri uri = Uri.parse(url);
        assertEquals(Encrypter.encrypt(uri.getQueryParameter("loginAccount") + uri.getQueryParameter("userId") + uri.getQueryParameter("gameCode")
                + uri.getQueryParameter("timeStamp") + SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY")),
                uri.getQueryParameter("sign"));
    }

    @Test
    public void openLinkAddsSignedSessionParametersAlsoWhenLoggedOut() {
        // The link's own query and fragment are kept. SDK parameters join the existing query with
        // & and the fragment stays last.
        SqUtil.riverSDKApi.sqSDKOpenLink(game, "https://gsupport.gamehost.example/news.html?id=7#/top", callback);
        String url = openPage();
        assertTrue(url, url.startsWith("https://gsupport.gamehost.example/news.html?id=7&gameId=") && url.endsWith("#/top"));
        assertEquals(Arrays.asList("link onViewShow", "page open", "link onViewDismiss"), events());
        assertEquals(UserSession.getInstance().getLoginAccount(), Uri.parse(url).getQueryParameter("loginAccount"));
        assertSignedAsWritten(url);
        SqUtil.riverSDKApi.sqSDKLogout(game, (s, m) -> { });
        TestSupport.waitFor(() -> !UserSession.getInstance().isLoggedIn());
        // When logged out, userId and loginAccount are still added, empty, and the sign is
        // computed over the empty values.
        SqUtil.riverSDKApi.sqSDKOpenLink(game, "https://gsupport.gamehost.example/news.html", callback);
        url = openPage();
        assertTrue(url, url.contains("&userId=&loginAccount=&"));
        assertSignedAsWritten(url);
    }

    @Test
    public void pagesCarryTheSessionLanguage() {
        // Language 4 gives ko-KR. The out-of-range 999 gives en-US.
        SqUtil.riverSDKApi.sqSDKSetLocalLanguage(game, 4);
        SqUtil.requestSDKUserProfile();
        assertEquals("ko-KR", Uri.parse(openPage()).getQueryParameter("language"));
        SqUtil.riverSDKApi.sqSDKSetLocalLanguage(game, 999);
        SqUtil.openFAQ();
        assertEquals("en-US", Uri.parse(openPage()).getQueryParameter("language"));
    }

    @Test
    public void menuAndNotificationPagesOpenInAppOrBrowser() {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://gsupport.gamehost.example/platform/bind_award.html");
        // FLOATVIEW_MENU opens the bundle's url in the SDK page with session parameters and no
        // route.
        WebViewLauncher.openWebView(game, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        assertPage(openPage(), "https://gsupport.gamehost.example/platform/bind_award.html", "");
        // openBrowser with NOTIFICATION_FUNCTION sends the same decorated URL to an ACTION_VIEW
        // intent.
        WebViewLauncher.openBrowser(game, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertPage(browser.getDataString(), "https://gsupport.gamehost.example/platform/bind_award.html", "");
        // A bundle without url opens nothing.
        WebViewLauncher.openBrowser(game, WebViewUtil.WebType.NOTIFICATION_FUNCTION, new Bundle());
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
