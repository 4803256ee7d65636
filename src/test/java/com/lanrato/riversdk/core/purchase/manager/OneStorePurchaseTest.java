/*
 * Checks that recharges from the game activity take the OneStore purchase path only when the game
 * config's RiverSDK.Store entry is exactly "oneStore", and otherwise fall back to Google Play.
 * Each test rebuilds the game activity, logs in a session and loads a modified copy of the config
 * through useStore. The config manager loads that copy by class name from Config.CONFIG, and
 * tearDown reloads SDKConfig so later tests see the unchanged rows. A purchase is started through
 * PurchaseManager or SqUtil. The intent the game started is then run as GooglePlayV3Activity so
 * the flow can finish, and results are read from the callback or from log tags.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.content.Intent;

import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.global.purchase.manager.PurchaseManager;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;
import com.onestore.iap.api.PurchaseClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    /** The game's config with RiverSDK.Store as the test sets it (absent for null). */
    public static class Config {
        /**
         * Static because loadConfig receives only a class name, so the rows must be reachable from
         * the class itself; every useStore call replaces the array.
         */
        public static String[][] CONFIG;
    }

    private AtlasPluginDemoActivity game;
    private Integer status;
    private Map<String, String> result;

    private void useStore(String store) {
        List<String[]> rows = new ArrayList<>();
        // Copies every row except RiverSDK.Store, so SDKConfig.CONFIG itself is never changed; for
        // example, useStore(null) leaves a config with no store row at all.
        for (String[] row : SDKConfig.CONFIG) {
            if (!row[0].equals("RiverSDK.Store")) {
                rows.add(row);
            }
        }
        if (store != null) {
            rows.add(new String[]{"RiverSDK.Store", store});
        }
        Config.CONFIG = rows.toArray(new String[0][]);
        SDKConfigManager.getInstance().loadConfig(game, Config.class.getName());
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        SqUtil.Init(game);
        useStore("oneStore");
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setLoginAccount("guest_os");
        UserSession.getInstance().setUserId("os1");
        // Uninstalling here and in tearDown makes each test start with no store installed, which
        // the first 10003 result in missingOrUnpaidStoreFails relies on.
        PurchaseClient.uninstall();
    }

    @After
    public void tearDown() {
        PurchaseClient.uninstall();
        SDKConfigManager.getInstance().loadConfig(game, SDKConfig.class.getName());
    }

    private void openPurchase() {
        // The purchase runs in an activity the game starts, and Robolectric does not run it on its
        // own, so this builds GooglePlayV3Activity from the game's latest started intent.
        Robolectric.buildActivity(GooglePlayV3Activity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private void buy() {
        // Reset to null so that waitFor ends on this purchase's callback, not on a status left by
        // an earlier purchase.
        status = null;
        PurchaseManager.purchase(game, new PurchaseInfo("r1", "Hero", "10", "s1", "sku1", "cp1", "", "", 1), (s, r) -> {
            status = s;
            result = r;
        });
        openPurchase();
        TestSupport.waitFor(() -> status != null);
    }

    /**
     * Joins every message logged under the tag, one per line, so an assertion can search the text
     * and its failure message shows the whole log.
     */
    private String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void paidRechargeReachesUnityOverOneStoreServerPaths() {
        PurchaseClient.install(new String[]{"sku1", "inapp", "1200"});
        PurchaseClient.setPaid(true);
        TestSupport.idleFor(500); // a purchase within 500 ms of the last one is ignored
        SqUtil.requestSDKRcharge("{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s1\","
                + "\"productId\":\"sku1\",\"cpOrderId\":\"cp1\",\"remark\":\"\"}");
        openPurchase();
        // Any Unity message containing "recha" ends the wait, so a failed recharge also ends it
        // and then fails the next assertion with the log shown.
        TestSupport.waitFor(() -> logs("Unity").contains("recha"));
        assertTrue(logs("Unity"), logs("Unity").contains("rechargeSuccess_{\"productId\":\"sku1\"}"));
        String server = logs("PurchaseRequester");
        // Both server steps, submit and callback_v5, must have logged a result under
        // PurchaseRequester.
        assertTrue(server, server.contains("/one_store/submit result") && server.contains("/one_store/callback_v5 result"));
    }

    @Test
    public void missingOrUnpaidStoreFails() {
        buy();
        // With no store installed, the purchase answers 10003 with the service-unavailable code in
        // brackets; after install, an unpaid store answers -1.
        assertEquals(10003, (int) status);
        assertTrue(result.get("msg"), result.get("msg").startsWith("[" + PurchaseClient.RESULT_SERVICE_UNAVAILABLE + "]"));

        PurchaseClient.install(new String[]{"sku1", "inapp", "1200"});
        buy();
        assertEquals(-1, (int) status);
    }

    @Test
    public void onlyExactlyOneStoreChoosesOneStoreWithItsKeys() {
        // Clearing the keys first shows that the platform keys checked at the end were loaded
        // while purchases were launched.
        PlatformInfo.setOneStoreKeys(null, null);
        for (String store : new String[]{"oneStore", "OneStore", "googlePlay", null}) {
            useStore(store);
            PurchaseManager.launchStorePurchase(game, "view", new PurchaseInfo("r1", "Hero", "10", "s1", "sku1", "cp1", "", "", 1));
            Intent intent = shadowOf(game).getNextStartedActivity();
            // Only the exact "oneStore" gives ONESTORE; "OneStore" in another case, another store
            // or no entry all give GOOGLEPLAY, and the store value is the assertion message.
            assertEquals(store, "oneStore".equals(store) ? Platform.ONESTORE : Platform.GOOGLEPLAY, intent.getSerializableExtra("PURCHASE_PLATFORM"));
        }
        // Only the store row was removed, so the game config still holds both OneStore values the
        // loaded keys must match.
        DataMap config = SDKConfigManager.getInstance().getGameConfig();
        PlatformInfo.PlatformAppConfig keys = (PlatformInfo.PlatformAppConfig) PlatformInfo.getPlatformConfig(Platform.ONESTORE);
        assertEquals(config.getStringData("ONESTORE_APPID"), keys.getAppKey());
        assertEquals(config.getStringData("ONESTORE_API_KEY"), keys.getAppSecret());
    }
}
