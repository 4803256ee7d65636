/*
 * Checks and requests the overlay permission for this app.
 */
package com.lanrato.riversdk.core.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay ("draw over other apps") permission. Before Android 6 it is granted at install.
 */
public class FloatPermissionHelper {

    private final Activity activity;

    public FloatPermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(Context context) {
        // The version check comes first, so below API 23 canDrawOverlays is never called and the
        // result is always true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system page where the user grants the overlay permission to this app (asked only
     * when hasPermission is false, so from Android 6 on).
     */
    public void requestPermission(Context context) {
        // The package URI opens the settings page for this app only, not the general list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // It starts from the held activity, whatever context is passed. The grant is not awaited,
        // so the caller has to check hasPermission again when the user comes back.
        activity.startActivity(intent);
    }
}
