/*
 * Wraps the store's in-app billing service: startSetup binds it and checks support, then inventory
 * queries, purchases and consumes call it. At most one asynchronous operation runs at a time,
 * tracked by a name set in flagStartAsync and cleared in flagEndAsync; a second start throws.
 * Every public operation needs setup to have succeeded first. disposeWhenFinished unbinds at once,
 * or when the running operation ends.
 */
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * In-app billing (API 3) over the store's billing service, bound like a store app binds it.
 * Queries and consumes run on a worker thread and report on the main thread; a purchase result
 * comes back through handleActivityResult.
 */
public class IabHelper {
    public static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * Codes from -1001 down are produced by this helper itself, not by the service; IabResult
     * appends them to its message like any other code.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Billing API level passed in every service call and support check.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown when an operation starts while another one still holds the async flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mPackageName;
    /**
     * Posts results from the worker threads onto the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog;
    private boolean mSetupDone;
    private boolean mSubscriptionsSupported;
    /**
     * Name of the running async operation, or null when none; read and written under this object's
     * lock.
     */
    private String mAsyncOperation;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync then disposes.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Request code, item type and listener of the pending purchase; set only once the buy screen
     * has been launched.
     */
    private int mRequestCode;
    private String mPurchasingItemType;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's licence key; purchase signatures are checked by the store
     *                        server on delivery
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the binding is not tied to the context that was passed
        // in.
        mContext = ctx.getApplicationContext();
        mPackageName = mContext.getPackageName();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            LogHelper.d(TAG, msg);
        }
    }

    /**
     * Reports synchronously when no service resolves or binding fails; otherwise it reports when
     * the connection comes up.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricted to the store's package, so only its service matches this intent.
        intent.setPackage("com.android.vending");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = service == null ? null : IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                try {
                    // In-app support is required; any other answer ends setup with the service's
                    // code.
                    int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscription support is optional: a non-OK answer only leaves the flag
                    // false.
                    mSubscriptionsSupported = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                } catch (Exception e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                    return;
                }
                // Set only after both checks pass; checkSetupDone relies on it.
                mSetupDone = true;
                logDebug("setup done, subscriptions supported: " + mSubscriptionsSupported);
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        // Checks that a billing service resolves before binding, so devices without the store fail
        // at once.
        List<?> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || !mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose will not unbind a connection that was never made.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return mSubscriptionsSupported;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            // Thrown before flagStartAsync runs, so a rejected call leaves no async flag behind.
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        // Example: starting an inventory query during a consume throws, and the message names both
        // operations.
        mAsyncOperation = operation;
    }

    private synchronized void flagEndAsync() {
        mAsyncOperation = null;
        // A deferred disposal happens here, before the finished operation's result is posted; the
        // listener still runs, but later calls find setup undone.
        if (mDisposeAfterAsync) {
            dispose();
        }
    }

    public synchronized void disposeWhenFinished() {
        // If nothing is running, dispose now; otherwise wait for flagEndAsync.
        if (mAsyncOperation == null) {
            dispose();
        } else {
            mDisposeAfterAsync = true;
        }
    }

    private void dispose() {
        // Later operations fail checkSetupDone until startSetup succeeds again.
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // Drops any pending purchase, so a later handleActivityResult is ignored.
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Service calls run off the main thread; the flag stays set until this thread finishes its
        // work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                int response;
                try {
                    // Order: owned in-app items, then their details, then subscriptions and their
                    // details only when setup found them supported; the first non-OK code stops
                    // the chain.
                    response = queryPurchases(inv, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        response = querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
                    }
                    if (response == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported) {
                        response = queryPurchases(inv, ITEM_TYPE_SUBS);
                        if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                            response = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
                        }
                    }
                } catch (Exception e) {
                    // RemoteException maps to -1001; anything else, such as purchase JSON that
                    // fails to parse, maps to -1002.
                    response = e instanceof android.os.RemoteException ? IABHELPER_REMOTE_EXCEPTION : IABHELPER_BAD_RESPONSE;
                }
                final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Inventory refresh successful." : "Error refreshing inventory.");
                // Cleared before posting, so the listener may start the next operation.
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the listener gets null, never a partial inventory.
                        listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
                    }
                });
            }
        }).start();
    }

    /**
     * Follows continuation tokens page by page, adding every purchase to the same inventory, and
     * returns the first non-OK page code.
     */
    private int queryPurchases(Inventory inv, String itemType) throws Exception {
        String continueToken = null;
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mPackageName, itemType, continueToken);
            // A missing response code counts as OK.
            int response = owned.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index; a page with no data list adds nothing.
            for (int i = 0; data != null && i < data.size(); i++) {
                inv.addPurchase(new Purchase(itemType, data.get(i), signatures.get(i)));
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, String itemType, List<String> skus) throws Exception {
        // With no SKUs to look up, this returns OK without calling the service.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // Copied into an ArrayList because the Bundle setter takes only that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = mService.getSkuDetails(API_VERSION, mPackageName, itemType, query);
        ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
        if (list == null) {
            int response = details.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            // A missing details list with an OK code still becomes -1002, so it never passes as
            // success.
            return response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response;
        }
        for (String json : list) {
            inv.addSkuDetails(new SkuDetails(json));
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
    }

    /**
     * Opens the store's buy screen; its result must reach handleActivityResult.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        // The flag stays set after a successful launch until handleActivityResult clears it; if
        // that result never arrives, every later async call throws.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        // Subscriptions fail with -1009, without a service call, when setup found them
        // unsupported.
        if (ITEM_TYPE_SUBS.equals(itemType) && !mSubscriptionsSupported) {
            result = new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE, "Subscriptions are not available.");
        } else {
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mPackageName, sku, itemType, extraData);
                int response = buyIntentBundle.getInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Stored only on a successful launch, so handleActivityResult can match the
                    // returning result.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    mPurchasingItemType = itemType;
                    logDebug("launching buy intent for " + sku + " request code " + requestCode);
                    // Returns without clearing the flag or calling the listener; both happen in
                    // handleActivityResult.
                    act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                    return;
                }
                result = new IabResult(response, "Unable to buy item");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
            }
        }
        // Failure paths end here: the flag is cleared first, then the listener gets a null
        // purchase.
        flagEndAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends the purchase flow when the result is its buy screen's.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no pending purchase, are ignored, so the host
        // may pass every result through.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return;
        }
        // The listener is copied and cleared before flagEndAsync, because a deferred dispose there
        // nulls the field; clearing it also makes a repeated delivery do nothing.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();
        IabResult result;
        Purchase purchase = null;
        // Missing data counts as -1002; a missing RESPONSE_CODE extra counts as OK.
        int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        // Example: RESULT_OK with code 0 parses the purchase; RESULT_OK with another code reports
        // that code; RESULT_CANCELED gives -1005; any other result code gives -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(mPurchasingItemType, data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (Exception e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        // Wrapped in a one-item list; the shared path then reports that list's only result to the
        // single listener.
        consumeAsync(Collections.singletonList(purchase), listener, null);
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        consumeAsync(purchases, null, listener);
    }

    private void consumeAsync(final List<Purchase> purchases, final OnConsumeFinishedListener singleListener,
                              final OnConsumeMultiFinishedListener multiListener) throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<IabResult> results = new ArrayList<>();
                // Consumed one by one in list order, so results line up by index with purchases;
                // one failure does not stop the rest.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                flagEndAsync();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (singleListener != null) {
                            // Exactly one of the two listeners is non-null, as chosen by the
                            // public overload.
                            singleListener.onConsumeFinished(purchases.get(0), results.get(0));
                        } else {
                            multiListener.onConsumeMultiFinished(purchases, results);
                        }
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Only in-app items can be consumed; subscriptions get -1010 without a service call.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        // An empty token gives -1007.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mPackageName, purchase.getToken());
            // The service's own code is passed through, with the SKU added to the message.
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
        } catch (Exception e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }
}
