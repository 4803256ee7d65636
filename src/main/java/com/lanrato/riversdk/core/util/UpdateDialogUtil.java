/*
 * Asks a server with a GET carrying packageName and versionName whether a newer version exists.
 * Only when the answer has result 1 and data.update 1 does it post a dialog to the UI thread,
 * whose button opens the store page for this package. Every other answer, and any request error,
 * is only logged.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.http.HttpRequestManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Version check: asks the server whether a newer version than this app's exists
 * (answer data.update == 1) and then offers the store page in a dialog.
 */
public class UpdateDialogUtil {

    private static final String TAG = "UpdateDialogUtil";

    public static void showUpdateDialog(final Activity activity, String checkVersionUrl, final String dialogText,
                                        final String message, final String buttonText) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", activity.getPackageName());
        try {
            // If the package info lookup fails, the request is still sent, just without
            // versionName.
            params.put("versionName", activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (Exception e) {
            LogHelper.w(TAG, "versionName unavailable: " + e.getMessage());
        }
        HttpRequestManager.getInstance().doGetRequest(activity, checkVersionUrl, params, new RequestCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // All three conditions must hold. For example, {"result":1,"data":{"update":0}} or
                // a missing "data" both stop here without showing anything.
                if (result.optInt("result") != 1 || data == null || data.optInt("update") != 1) {
                    LogHelper.i(TAG, "no update");
                    return;
                }
                // Dialogs must be created on the UI thread, whatever thread delivers the response.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The answer may arrive after the user has left. Showing a dialog on a
                        // finishing activity can fail to attach its window.
                        if (!activity.isFinishing()) {
                            show(activity, dialogText, message, buttonText);
                        }
                    }
                });
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.w(TAG, "check version failed: " + msg);
            }
        });
    }

    /**
     * Builds the dialog with only a positive button. Dismissing it another way does nothing.
     */
    private static void show(final Activity activity, String dialogText, String message, String buttonText) {
        new AlertDialog.Builder(activity)
                .setTitle(dialogText)
                .setMessage(message)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .show();
    }
}
