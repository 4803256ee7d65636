/*
 * Tests ActionChain directly: starting at index 0, it runs the actions in order, passes each one's
 * data to the next, and reports through the PurchaseContext's callback. The tests cover a
 * cancelled context, what the end of the chain reports for each kind of data,
 * QueryInventoryAction's retry and cache fallback, and DeliverAction collecting server answers
 * that arrive after it returns.
 */
package com.lanrato.riversdk.core.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.BillingStandIn;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseRequester;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.handler.GooglePlayPurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.ProductResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDetailsCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class ActionChainTest {
    private Activity activity;
    private BillingStandIn.Outcome outcome;
    private PurchaseContext context;
    private Object reached;
    /**
     * Records the data it receives and never calls back, so a chain stops here and reached shows
     * what got through.
     */
    private final Action<Object> next = new Action<Object>("Next") {
        @Override
        public void run(Callback2 callback2, Object data) {
            reached = data;
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        outcome = new BillingStandIn.Outcome();
        context = BillingStandIn.context(outcome);
    }

    private ActionChain chain(PurchaseHandler handler, Action... actions) {
        return new ActionChain(activity, Arrays.asList(actions), 0, handler, context);
    }

    @Test
    public void cancelStopsTheChainBeforeTheNextAction() {
        // Cancelled before proceed, the next action is skipped and the outcome is -1 with the
        // cancel message.
        context.cancel();
        chain(null, next).proceed("data");
        assertNull(reached);
        assertEquals(-1, (int) outcome.code);
        assertEquals("Purchase canceled.", outcome.msg);
    }

    @Test
    public void endOfChainReportsByTheDataLeft() {
        Bundle bundle = new Bundle();
        // One Outcome serves all three chains, so each assertion reads the latest result; a Bundle
        // at the end goes to onSuccess as the same object.
        chain(null).proceed(bundle);
        assertSame(bundle, outcome.data);
        List<String> left = Arrays.asList("purchase");
        // A List left over at the end gives 10009, with the list stored under the key
        // PURCHSEDATA_LIST.
        chain(null).proceed(left);
        assertEquals(10009, (int) outcome.code);
        assertSame(left, outcome.extra.get("PURCHSEDATA_LIST"));
        // Any other data at the end gives code 0.
        chain(null).proceed("other");
        assertEquals(0, (int) outcome.code);
    }

    @Test
    public void failedQueryIsRetriedOnceThenFallsBackToTheCache() {
        // A one-slot array, because the anonymous class can only capture effectively final locals.
        int[] queries = {0};
        // Every query fails with 10004.
        PurchaseHandler failing = new GooglePlayPurchaseHandler() {
            @Override
            public void queryInventory(Activity a, String productId, PurchaseCallback<PurchaseProductDetails> callback) {
                queries[0]++;
                callback.onFailure(10004, "down");
            }
        };
        // Two queries run, one try and one retry; with nothing cached, the failure is reported and
        // Next never runs.
        chain(failing, new QueryInventoryAction("QueryInventoryAction"), next).proceed(null);
        assertEquals(2, queries[0]);
        assertEquals(10004, (int) outcome.code);
        assertNull(reached);
        // Saves details for sku1, the product in the context's PurchaseInfo.
        PurchaseDetailsCache.save(activity, "sku1", new PurchaseProductDetails("{\"price\":\"$0.99\"}"));
        chain(failing, new QueryInventoryAction("QueryInventoryAction"), next).proceed(null);
        assertEquals(4, queries[0]);
        // The retry fails again (4 queries in all), yet Next receives the cached details.
        assertEquals("$0.99", ((PurchaseProductDetails) reached).getPrice());
    }

    @Test
    public void deliveriesAnsweredLaterEndTheFlowOnceAndPassOnTheErroredOnes() {
        // Keeps each delivery callback so the test can answer after DeliverAction has looped over
        // the list; the list grows across both chains, hence indexes 2 and 3 later.
        List<PurchaseCallback<ProductResult>> answers = new ArrayList<>();
        int[] successes = {0};
        // A requester that only stores callbacks, and an Outcome that counts onSuccess calls.
        context = new PurchaseContext(PlatformInfo.Platform.GOOGLEPLAY, context.getPurchaseInfo(), new PurchaseRequester(PlatformInfo.Platform.GOOGLEPLAY) {
            @Override
            public void deliver(Activity a, PurchaseInfo info, StorePurchaseData purchase, PurchaseCallback<ProductResult> callback) {
                answers.add(callback); // the server answers after the loop
            }
        }, new BillingStandIn.Outcome() {
            @Override
            public void onSuccess(Bundle data) {
                successes[0]++;
            }
        });
        List<StorePurchaseData> two = Arrays.asList(new StorePurchaseData("inapp", "{}", "s"), new StorePurchaseData("inapp", "{}", "s"));
        chain(null, new DeliverAction("DeliverAction"), next).proceed(two);
        answers.get(0).onSuccess(new ProductResult("sku1"));
        answers.get(1).onSuccess(new ProductResult("sku1"));
        // Two successful answers still end the flow with a single onSuccess.
        assertEquals(1, successes[0]);

        chain(null, new DeliverAction("DeliverAction"), next).proceed(two);
        // With one error and one success, Next gets a list holding only the errored purchase, and
        // onSuccess is not called again.
        answers.get(2).onError(10001, "timeout", null);
        answers.get(3).onSuccess(new ProductResult("sku1"));
        assertEquals(Arrays.asList(two.get(0)), reached);
        assertEquals(1, successes[0]);
    }
}
