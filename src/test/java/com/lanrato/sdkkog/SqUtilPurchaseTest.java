/*
 * Runs SqUtil purchases and price queries against BillingStandIn and reads outcomes from the last
 * Unity message for each event name. setUp initialises the SDK for logged-in account player1.
 * recharge() clears the logs, starts a purchase and lets BillingStandIn play the store until a
 * success or failure event reaches Unity. It returns that event as 'success ...' or 'fail ...'.
 */
package com.lanrato.sdkkog;

import com.android.vending.billing.StandInBillingService;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.purchase.BillingStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SqUtilPurchaseTest {

    private static final String RECHARGE = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\",\"serverId\":\"s1\","
            + "\"productId\":\"sku1\",\"cpOrderId\":\"cp1\",\"remark\":\"\"}";
    private AtlasPluginDemoActivity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        SqUtil.Init(game);
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setLoginAccount("player1");
        TestSupport.idleFor(500);
    }

    /** The last message Unity got for the event, or null. */
    private static String unity(String event) {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("Unity".equals(item.tag) && item.msg.startsWith("AndroidBright sqEvent " + event + "_")) {
                // The payload starts after the first underscore. Neither the prefix nor these
                // event names contain one, so the cut falls right after the name.
                last = item.msg.substring(item.msg.indexOf('_') + 1);
            }
        }
        return last;
    }

    private String recharge() {
        ShadowLog.clear();
        SqUtil.requestSDKRcharge(RECHARGE);
        BillingStandIn.play(game, () -> unity("rechargeSuccess") != null || unity("rechageFail") != null);
        // The extra idle lets any second event arrive before the last one is read.
        TestSupport.idleFor(500);
        return unity("rechargeSuccess") != null ? "success " + unity("rechargeSuccess") : "fail " + unity("rechageFail");
    }

    @Test
    public void rechargeNeedsLogin() {
        UserSession.getInstance().clear();
        SqUtil.requestSDKRcharge(RECHARGE);
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void rechargeEndsAsTheStoreAnswers() {
        // With no billing service registered, the purchase fails with the service-unavailable
        // message.
        assertEquals("fail {\"msg\":\"[3]:Billing service unavailable on device. (response: 3)\"}", recharge());
        StandInBillingService store = BillingStandIn.register();
        // A registered store without payment cancels, and after setPaid(true) the same recharge
        // succeeds with the product id.
        assertEquals("fail {\"msg\":\"Purchase canceled.\"}", recharge());
        store.setPaid(true);
        assertEquals("success {\"productId\":\"sku1\"}", recharge());
    }

    @Test
    public void priceQuerySendsEachSkuPrice() throws Exception {
        // Only sku2 is added here, yet the registered store also answers sku1 with $0.99.
        BillingStandIn.register().addProduct("sku2", "inapp", "$4.99", "Chest");
        SqUtil.requireItemPrice("[\"sku1\",\"sku2\"]");
        TestSupport.waitFor(() -> unity("requireItemPriceSuccess") != null);
        JSONObject prices = new JSONObject(unity("requireItemPriceSuccess"));
        assertEquals(2, prices.length());
        assertEquals("$0.99", prices.getString("sku1"));
        assertEquals("$4.99", prices.getString("sku2"));
    }

    @Test
    public void priceQueryFailures() {
        SqUtil.requireItemPrice("[\"sku1\"]");
        TestSupport.waitFor(() -> unity("requireItemPriceFail") != null);
        // Without a store the failure is 10003, and a store lacking product nope gives 10004.
        // Input that is not a JSON array sends nothing to Unity.
        assertEquals("10003", unity("requireItemPriceFail"));
        ShadowLog.clear();
        BillingStandIn.register();
        SqUtil.requireItemPrice("[\"sku1\",\"nope\"]");
        TestSupport.waitFor(() -> unity("requireItemPriceFail") != null);
        assertEquals("10004", unity("requireItemPriceFail"));
        ShadowLog.clear();
        SqUtil.requireItemPrice("sku1");
        TestSupport.idleFor(1000);
        assertTrue(ShadowLog.getLogsForTag("Unity").isEmpty());
    }
}
