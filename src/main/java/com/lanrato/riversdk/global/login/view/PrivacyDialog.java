/*
 * A titleless, non-cancelable dialog that closes only through its two buttons, so the
 * ConfirmCallback always receives exactly one of onConfirm or onCancel. Subclasses reuse the same
 * wiring with another layout, which must hold both button ids.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * The SDK's terms dialog: agree -> onConfirm, disagree -> onCancel. Not cancelable otherwise.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Activity activity, ConfirmCallback callback) {
        this(activity, callback, "g1_sdk_privacy_dialog");
    }

    /** layoutName: a layout with the buttons g1_sdk_privacy_confirm and g1_sdk_privacy_cancel. */
    protected PrivacyDialog(Activity activity, final ConfirmCallback callback, String layoutName) {
        super(activity);
        // Android requires window features to be requested before setContentView; in the other
        // order the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(activity, layoutName));
        // This blocks the back key and outside touches, so the dialog cannot close without running
        // a callback.
        setCancelable(false);
        findViewById(ResourceUtils.getResourceId(activity, "g1_sdk_privacy_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback can show
                // another dialog without this one still on screen.
                dismiss();
                callback.onConfirm();
            }
        });
        findViewById(ResourceUtils.getResourceId(activity, "g1_sdk_privacy_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onCancel();
            }
        });
    }
}
