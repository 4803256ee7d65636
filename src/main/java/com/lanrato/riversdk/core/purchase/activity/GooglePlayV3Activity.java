/*
 * Runs one store purchase inside a short-lived activity. onCreate reads the platform and
 * PurchaseInfo extras, picks the matching PurchaseHandler, and wraps the order in a
 * PurchaseContext whose callback turns every outcome into a status and a map. It then starts an
 * ActionChain at its first action. Each outcome goes through sendResult, which passes only the
 * first one to the registered PURCHASE callback and then finishes. Store screens report back
 * through onActivityResult, and back presses only set the cancel flag.
 */
package com.lanrato.riversdk.core.purchase.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.PurchaseContext;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseRequester;
import com.lanrato.riversdk.core.purchase.action.Action;
import com.lanrato.riversdk.core.purchase.action.ActionChain;
import com.lanrato.riversdk.core.purchase.action.ConsumeAction;
import com.lanrato.riversdk.core.purchase.action.DeliverAction;
import com.lanrato.riversdk.core.purchase.action.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.action.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.InitAction;
import com.lanrato.riversdk.core.purchase.action.NewPrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.action.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.action.QueryInventoryAction;
import com.lanrato.riversdk.core.purchase.action.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.action.SubsInitAction;
import com.lanrato.riversdk.core.purchase.action.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.action.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.callback.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.handler.GooglePlayPurchaseHandler;
import com.lanrato.riversdk.core.purchase.handler.OneStorePurchaseHandler;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts one store purchase (Google Play or ONE store, by the "PURCHASE_PLATFORM" extra): runs the
 * action chain, hands the result to the PURCHASE callback and finishes.
 */
public class GooglePlayV3Activity extends Activity {
    public static final String TAG = "GooglePlayV3Activity";

    /**
     * Created in onCreate and used until onDestroy disposes it; onActivityResult forwards every
     * result to it.
     */
    private PurchaseHandler purchaseHandler;
    private PurchaseContext purchaseContext;
    /**
     * Guards against a second result, e.g. a cancel arriving after a success was already sent.
     */
    private boolean resultSent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        PlatformInfo.Platform platform = (PlatformInfo.Platform) intent.getSerializableExtra("PURCHASE_PLATFORM");
        final PurchaseInfo purchaseInfo = (PurchaseInfo) intent.getSerializableExtra("PURCHASEINFO");
        LogHelper.i(TAG, "platform = " + platform + " view = " + intent.getStringExtra("IVIEW_CLASS_PATH") + " " + purchaseInfo);

        // Anything other than ONESTORE, including a missing extra, gets the Google Play handler.
        purchaseHandler = platform == PlatformInfo.Platform.ONESTORE ? new OneStorePurchaseHandler() : new GooglePlayPurchaseHandler();
        purchaseContext = new PurchaseContext(platform, purchaseInfo, new PurchaseRequester(platform), new PurchaseCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                Map<String, String> result = new HashMap<>();
                // A resupply success carries no product id; it is the requested product.
                result.put("productId", data.getString("PRODUCT_ID", purchaseInfo.getProductId()));
                // Status 1 marks success; the map holds only productId.
                sendResult(1, result);
            }

            @Override
            public void onFailure(int code, String msg) {
                sendResult(code, msg);
            }

            @Override
            public void onCancel() {
                // Cancel is reported as status -1 with the localized r1_user_cancel text under
                // "msg".
                sendResult(-1, getString(ResourceUtils.getStringId(GooglePlayV3Activity.this, "r1_user_cancel")));
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                sendResult(code, msg);
            }
        });

        List<Action> actions = new ArrayList<>();
        actions.add(new InitAction("InitAction"));
        // Type 2 takes the subscription path; any other value takes the one-time product path,
        // which starts with QueryPurchasesAction and ends with ConsumeAction.
        if (purchaseInfo.getPurchaseType() == 2) {
            Collections.addAll(actions, new SubsInitAction("SubsInitAction"), new SubsQueryAction("SubsQueryAction"),
                    new GetOrderIdAction("GetOrderIdAction"), new SubsPurchaseAction("SubsPurchaseAction"));
        } else {
            Collections.addAll(actions, new QueryPurchasesAction("QueryPurchasesAction"), new QueryInventoryAction("QueryInventoryAction"),
                    new GetOrderIdAction("GetOrderIdAction"), new InAppPurchaseAction("InAppPurchaseAction"), new ConsumeAction("ConsumeAction"));
        }
        // Both paths share this tail of delivery and resupply actions.
        Collections.addAll(actions, new DeliverAction("DeliverAction"), new NewPrepareResupplyAction("NewPrepareResupplyAction"),
                new NewResupplyAction("NewResupplyAction", null));
        // Index 0 starts at InitAction, and proceed receives the platform's config from
        // PlatformInfo.
        new ActionChain(this, actions, 0, purchaseHandler, purchaseContext).proceed(PlatformInfo.getPlatformConfig(platform));
    }

    private void sendResult(int status, String msg) {
        Map<String, String> result = new HashMap<>();
        // Failures carry only their message, under "msg".
        result.put("msg", msg);
        sendResult(status, result);
    }

    /**
     * Only the first result of the purchase reaches the game.
     */
    private void sendResult(int status, Map<String, String> result) {
        LogHelper.i(TAG, "purchase result status = " + status + " " + result);
        // The log line runs before this check, so later results are still logged but dropped.
        if (resultSent) {
            return;
        }
        resultSent = true;
        SDKCallback callback = (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        if (callback != null) {
            // With no PURCHASE callback registered the result is lost, but the screen still
            // finishes.
            callback.onResult(status, result);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        purchaseHandler.handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Back cancels the purchase before its next step.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the screen stays until an
        // outcome reaches sendResult.
        purchaseContext.cancel();
    }

    @Override
    protected void onDestroy() {
        // The handler is released before the activity's own teardown.
        purchaseHandler.dispose();
        super.onDestroy();
    }
}
