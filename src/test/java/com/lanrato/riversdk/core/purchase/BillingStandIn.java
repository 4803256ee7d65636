/*
 * Sets up Google Play billing for purchase tests. register makes StandInBillingService the service
 * reached by binding the store's billing intent, and play drives a started GooglePlayV3Activity
 * through its buy screen. context and Outcome build a PurchaseContext whose results can be
 * asserted. register must run before a purchase starts, and play only after the host has started
 * the purchase page.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.StandInBillingService;
import com.lanrato.riversdk.TestSupport;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test setup: the billing stand-in bound as the store's service; the purchase page played as a device would. */
public final class BillingStandIn {

    public static StandInBillingService register() {
        Application app = RuntimeEnvironment.getApplication();
        StandInBillingService svc = new StandInBillingService(app)
                .addProduct("sku1", "inapp", "$0.99", "Gems").addProduct("sub1", "subs", "$4.99", "VIP");
        // A bind with this action and package is what the two registrations below answer.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "Billing";
        // Lets package-manager queries for the bind intent resolve to a service.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Makes bindService with that intent connect to svc.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), svc);
        return svc;
    }

    /** Opens the purchase page host started, hands the store's buy screen back to it, waits until done. */
    public static GooglePlayV3Activity play(Activity host, BooleanSupplier done) {
        // getNextStartedActivity takes the intent the host started, and the page is built from it;
        // a second call would no longer see that intent.
        GooglePlayV3Activity page = Robolectric.buildActivity(GooglePlayV3Activity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Stops waiting when either the flow has already finished without a buy screen, or the
        // page has launched one through an IntentSender.
        TestSupport.waitFor(() -> done.getAsBoolean() || shadowOf(page).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buy = shadowOf(page).getLastIntentSenderRequest();
        if (buy != null) {
            // Plays the buy screen by reporting RESULT_OK to the page, with the intent the
            // application started next as the data.
            shadowOf(page).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        TestSupport.waitFor(done);
        return page;
    }

    public static PurchaseContext context(Outcome outcome) {
        // The purchase fields match the sku1 purchase the tests make; the requester is null.
        return new PurchaseContext(PlatformInfo.Platform.GOOGLEPLAY, new PurchaseInfo("r1", "Hero", "10", "s1", "sku1", "cp1", "", "", 1), null, outcome);
    }

    /** The last outcome of a purchase chain; code 1 on success. */
    public static class Outcome implements PurchaseCallback<Bundle> {
        /**
         * Stays null until a result arrives; every field holds only the last call.
         */
        public Integer code;
        public String msg;
        public Bundle data;
        public Map<String, Object> extra;

        public void onSuccess(Bundle data) {
            code = 1;
            this.data = data;
        }

        /**
         * Failures go through onError with a null extra, so extra is cleared as well.
         */
        public void onFailure(int code, String msg) {
            onError(code, msg, null);
        }

        public void onCancel() {
            code = -1;
        }

        public void onError(int code, String msg, Map<String, Object> extra) {
            this.code = code;
            this.msg = msg;
            this.extra = extra;
        }
    }
}
