/*
 * Runs complete in-app purchases through SqUtil.riverSDKApi against the billing service that
 * BillingStandIn registers. The tests assert the "status map" result string, what the store still
 * owns, and the resupply entries saved in shared preferences. Every purchase goes through
 * purchase(), which waits past the fast-click window and lets BillingStandIn.play drive the buy
 * screen.
 */
package com.lanrato.riversdk.core.purchase;

import com.android.vending.billing.StandInBillingService;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.action.NewResupplyAction;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;
import com.lanrato.riversdk.global.constant.GlobalApiConstants;
import com.lanrato.sdkkog.AtlasPluginDemoActivity;
import com.lanrato.sdkkog.SqUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest {
    private AtlasPluginDemoActivity game;
    private StandInBillingService store;
    private String result;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(AtlasPluginDemoActivity.class).setup().get();
        SqUtil.Init(game);
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setLoginAccount("player1");
        store = BillingStandIn.register();
        // Lets the store binding settle before any test starts a purchase.
        TestSupport.idleFor(500);
    }

    private GooglePlayV3Activity purchase(String sku, int type) {
        TestSupport.idleFor(600); // a purchase within 500 ms of the last one is dropped as a fast click
        result = null;
        // The callback joins status and map into one string; play waits until it is set.
        SqUtil.riverSDKApi.sqSDKInAppPurchase(game, "r1", "Hero", "10", "s1", sku, "cp1", "", type, (s, r) -> result = s + " " + r);
        return BillingStandIn.play(game, () -> result != null);
    }

    private int saved() {
        // Counts the "url" keys in the stored list: two entries split into three pieces, so 3 - 1
        // = 2, while an empty string gives 1 piece and 0.
        return game.getSharedPreferences("RIVERSDK_RESUPPLY_SP_STORAGE", 0).getString("PREF_RESUPPLY_LIST", "").split("\"url\"").length - 1;
    }

    @Test
    public void subscriptionIsBoughtAndNotConsumed() {
        // setPaid(true) makes the buy screen complete as paid.
        store.setPaid(true);
        purchase("sub1", 2);
        assertEquals("1 {productId=sub1}", result);
        // The subscription is still owned afterwards, so it was not consumed.
        assertTrue(store.isOwned("sub1"));
    }

    @Test
    public void subscriptionQueryFailingTwiceGoesOnWithTheCachedDetails() {
        store.setPaid(true);
        // This inapp purchase of sku1 leaves its details cached.
        purchase("sku1", 1);
        purchase("sku1", 2); // no subscription sku1: the order id is taken on the cached details, the store refuses the buy
        assertEquals("10005 {msg=[4]:Unable to buy item (response: 4)}", result);
    }

    @Test
    public void unpaidBuyAfterAPaidOneIsCancelled() {
        store.addProduct("sku2", "inapp", "$1.99", "Coins").setPaid(true);
        purchase("sku2", 1);
        assertEquals("1 {productId=sku2}", result);
        store.setPaid(false);
        // When unpaid, the buy screen reports a cancel, which gives -1.
        purchase("sku1", 1);
        assertEquals("-1 {msg=Purchase canceled.}", result);
    }

    @Test
    public void pendingPurchaseIsConsumedAndDeliveredWithoutBuyScreen() throws Exception {
        // Leaves an owned sku1 purchase with order id GP-OLD for the next purchase to find.
        store.buy("sku1", "GP-OLD");
        // No buy screen was launched; the owned purchase was delivered and then consumed.
        assertNull(shadowOf(purchase("sku1", 1)).getLastIntentSenderRequest());
        assertEquals("1 {productId=sku1}", result);
        assertFalse(store.isOwned("sku1"));
    }

    @Test
    public void failedDeliveryIsResuppliedAtOnce() {
        store.setPaid(true);
        // The next delivery answers -1, yet the flow still reports 1, so the resupply ran within
        // the same purchase.
        TestSupport.standin("fail?path=google_play/callback&result=-1&count=1");
        purchase("sku1", 1);
        assertEquals("1 {productId=sku1}", result);
    }

    @Test
    public void severalResuppliesAreSavedThenSentOnReportServerCode() {
        BillingStandIn.Outcome outcome = new BillingStandIn.Outcome();
        String url = GlobalApiConstants.getStoreUrl() + GlobalApiConstants.GOOGLE_PLAY_CALLBACK;
        // Only the resupply action runs, given two entries; the chain ends with 10001 and both
        // entries are saved.
        new ActionChain(game, Arrays.asList(new NewResupplyAction("NewResupplyAction", null)), 0, null, BillingStandIn.context(outcome))
                .proceed(Arrays.asList(new ResupplyPurchaseInfo(url, "s", Map.of("productId", "sku1", "orderId", "GP-A")),
                        new ResupplyPurchaseInfo(url, "s", Map.of("productId", "sku1", "orderId", "GP-B"))));
        assertEquals(10001, (int) outcome.code);
        assertEquals(2, saved());
        // One of the two sends made during sqSDKReportServerCode then fails with result 0.
        TestSupport.standin("fail?path=google_play/callback&result=0&count=1");
        SqUtil.riverSDKApi.sqSDKReportServerCode(game, "s1", "r1", "Hero");
        TestSupport.waitFor(() -> saved() == 1);
        // After more time, the failed entry is still saved and has not been dropped.
        TestSupport.idleFor(1000);
        assertEquals(1, saved());
    }
}
