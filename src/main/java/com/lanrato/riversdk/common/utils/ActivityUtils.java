/*
 * Static helpers for checking activities, dismissing dialogs, throttling clicks, reading the sign
 * key and preparing helper windows. isFastClick keeps a single timestamp shared by every caller in
 * the process.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.lanrato.riversdk.core.model.SDKConfigManager;

public class ActivityUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Time of the last click that was let through. Callers share it, so a tap on one button also
     * throttles a tap on another within 500 ms.
     */
    private static long lastClickTime;

    /** Alive and not finishing, so windows (dialogs, float views) can still be shown on it. */
    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity) && !activity.isFinishing();
    }

    /** Not yet destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isDestroyed();
    }

    public static void dismissDialog(Dialog dialog) {
        // The isShowing check makes dismissing twice, or dismissing a dialog never shown, do
        // nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Seconds since the epoch. */
    public static String getTimeStamp() {
        // Integer division drops the milliseconds: 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** True when called again within FAST_CLICK_INTERVAL ms of the last accepted call. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // Example: a call accepted at t=1000, then a call at 1400 returns true and leaves
        // lastClickTime at 1000, so a call at 1500 is accepted. Rejected calls do not push the
        // window forward.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The game's secret key, used to sign purchase payloads. */
    public static String getSignKey() {
        // Looked up on every call, so it reflects the game config as it is at that moment.
        return SDKConfigManager.getInstance().getGameConfig().getStringData("SECRETKEY");
    }

    /** A transparent, undimmed, full-size window for a helper activity that shows no UI of its own. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A zero dim amount keeps the game beneath from being darkened while this window is on
        // top.
        window.setDimAmount(0f);
    }
}
