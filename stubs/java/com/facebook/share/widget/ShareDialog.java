// Stand-in for the Facebook Android SDK (share part), not served; only the members the SDK calls.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Posts at once, without a dialog: the post id is "<app id>_<number derived from the content>".
 * A test sets {@link #userCancels} to play a user closing the dialog.
 */
public class ShareDialog {

    public static volatile boolean userCancels;

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareLinkContent content) {
        if (!FacebookSdk.isInitialized()) {
            callback.onError(new FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first."));
        } else if (userCancels) {
            callback.onCancel();
        } else {
            // Unlike a real post id, this depends only on the content, so sharing the same link
            // twice gives the same id.
            long number = content.toString().hashCode() & 0xffffffffL;
            callback.onSuccess(new Sharer.Result(FacebookSdk.getApplicationId() + "_" + number));
        }
    }
}
