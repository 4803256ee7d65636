/*
 * Reuses the two-button wiring of PrivacyDialog with the layout g1_sdk_privacy_refuse_dialog.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * Asks whether to quit after the terms were refused: quit -> onConfirm, back -> onCancel.
 */
public class RefusePrivacyDialog extends PrivacyDialog {

    public RefusePrivacyDialog(Activity activity, ConfirmCallback callback) {
        super(activity, callback, "g1_sdk_privacy_refuse_dialog");
    }
}
