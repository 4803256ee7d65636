/*
 * Shows a non-cancelable alert that asks for the overlay permission and reports the choice to a
 * ConfirmCallback. The positive button calls onConfirm and the negative button calls onCancel.
 * Title, message and button texts come from string resources found by name.
 */
package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * Asks the user to allow the float view over the game (overlay permission).
 */
public class PermissionDialog {
    private final Activity activity;
    private final ConfirmCallback callback;

    public PermissionDialog(Activity activity, ConfirmCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Built and shown on the UI thread, as callers may be on a network thread. */
    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built on every show, so two calls stack two dialogs.
                // setCancelable(false) means the back key or an outside tap cannot close it, so it
                // ends only through one of the two buttons, each of which answers the callback.
                new AlertDialog.Builder(activity)
                        .setTitle(ResourceUtils.getStringId(activity, "g1_sdk_float_permission_title"))
                        .setMessage(ResourceUtils.getStringId(activity, "g1_sdk_float_permission_content"))
                        .setCancelable(false)
                        .setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_float_permission_confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AlertDialog buttons dismiss the dialog after this listener
                                // returns, so the callback need not close it.
                                callback.onConfirm();
                            }
                        })
                        .setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_float_permission_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onCancel();
                            }
                        })
                        .show();
            }
        });
    }
}
