/*
 * Runs the game activity under Robolectric and calls SqUtil's statics one at a time through step.
 * After each call, step pumps the main looper for about 3 s, plays every activity the SDK started
 * through open, and prints the new log lines whose tags are in SHOWN_TAGS. open builds each
 * started page, answers one store buy request with the result a device would deliver, and tears
 * the page down. The printed counter is the state shared across steps, so each log line is looked
 * at once. Init must come first, followed by login, role report, event, prices, purchase, FAQ and
 * profile, as a game orders them.
 */
package com.lanrato.examples;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.purchase.BillingStandIn;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the game's activity under Robolectric (not a test: run with mvn test -Dtest=GameStart).
 * The code below does Unity's part: it calls SqUtil's statics in the order a game would, and prints
 * the events the SDK sends back to Unity (the UnityPlayer stand-in logs them under the tag "Unity").
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    /** Unity's events, the game activity's own log lines and the AppsFlyer stand-in's. */
    private static final List<String> SHOWN_TAGS = Arrays.asList("Unity", AtlasPluginDemoActivity.TAG, "AppsFlyer");

    /**
     * Index into ShadowLog.getLogs() of the first line not yet looked at. It only grows, so lines
     * logged during an earlier step are never printed again.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        AtlasPluginDemoActivity game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        // Printed before and after Init so the two values can be compared side by side.
        System.out.println("== GetGoogleAdvertisingId before Init: \"" + SqUtil.GetGoogleAdvertisingId() + "\"");

        step("Init", () -> SqUtil.Init(game));
        System.out.println("== GetGoogleAdvertisingId after Init: \"" + SqUtil.GetGoogleAdvertisingId() + "\"");

        step("sqSDKAutoLogin", SqUtil::sqSDKAutoLogin);
        step("reportServerCode", () -> SqUtil.reportServerCode(
                "{\"serverId\":\"s1\",\"roleId\":\"r100\",\"roleName\":\"Hero\"}"));
        // Reads the role from the UserSession singleton right after reportServerCode, to show what
        // the session holds now.
        System.out.println("   role in the session: " + UserSession.getInstance().getRoleId());
        step("appsflyerUpLoad", () -> SqUtil.appsflyerUpLoad(
                "{\"eventName\":\"level\",\"eventValues\":{\"lv\":5}}"));
        // The Play Store's billing service is the stand-in (catalogue sku1, sku2), unpaid.
        BillingStandIn.register().addProduct("sku2", "inapp", "$4.99", "Chest");
        step("requireItemPrice", () -> SqUtil.requireItemPrice("[\"sku1\",\"sku2\"]"));
        // The order reuses the role r100 and server s1 reported earlier, and buys sku1, which is
        // in the catalogue set up above.
        step("requestSDKRcharge", () -> SqUtil.requestSDKRcharge("{\"roleId\":\"r100\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"10\",\"serverId\":\"s1\",\"productId\":\"sku1\",\"cpOrderId\":\"cp1\",\"remark\":\"\"}"));
        step("openFAQ", SqUtil::openFAQ);
        step("requestSDKUserProfile", SqUtil::requestSDKUserProfile);
    }

    /** Plays the device's part for an activity the SDK started: shows it, and closes a page as the user would. */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws InterruptedException {
        // An intent without a component names no class to build, so only its data, such as a
        // link's URL, is printed.
        if (intent.getComponent() == null) {
            System.out.println("   opened in the browser: " + intent.getData());
            return;
        }
        String url = intent.getStringExtra("URL");
        System.out.println("   opened " + intent.getComponent().getShortClassName() + (url == null ? "" : " with " + url));
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() runs create, start and resume with the SDK's own intent, so the page sees the
        // extras it would get on a device.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(type, intent).setup();
        boolean answered = false;
        // Up to 60 rounds of 50 ms. Each idle() runs the page's posted work, and the loop ends
        // early once the page finishes itself.
        for (int i = 0; i < 60 && !page.get().isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            // The last startIntentSenderForResult the page made stays recorded on later rounds, so
            // answered limits the reply to one.
            ShadowActivity.IntentSenderRequest buy = shadowOf(page.get()).getLastIntentSenderRequest();
            if (buy != null && !answered) {
                // The store's buy screen: its answer goes back to the page as the device would send it.
                Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // getIntExtra falls back to -1 when the store's intent carries no RESPONSE_CODE.
                System.out.println("   store buy screen answered, response code " + screen.getIntExtra("RESPONSE_CODE", -1));
                shadowOf(page.get()).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, screen);
                answered = true;
            }
        }
        // A page still open after the wait is closed by the teardown below, as if the user left
        // it.
        if (!page.get().isFinishing()) {
            System.out.println("   closing it");
        }
        // Teardown runs pause, stop and destroy in lifecycle order whether or not the page
        // finished, so its onDestroy work runs before the next intent is opened.
        page.pause().stop().destroy();
    }

    /** Runs one call, lets the SDK's requests and UI work finish, then prints what reached Unity. */
    private void step(String name, Runnable call) throws InterruptedException {
        System.out.println("== " + name);
        call.run();
        // A fixed 60 rounds of 50 ms with no early exit, because a step's network replies and UI
        // posts arrive at unknown times.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent next;
        // Started pages are taken in the order they were recorded, until the application's queue
        // is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            open(next);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // printed advances over every line, shown or not, so lines filtered out by tag never come
        // back in a later step.
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (SHOWN_TAGS.contains(item.tag)) {
                System.out.println("   " + item.tag + ": " + item.msg);
            }
        }
    }
}
