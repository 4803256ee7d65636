package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class ActivityUtils2 {

    /** A transparent, undimmed, full-size window for a helper activity that shows no UI of its own. */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0f);
    }
}
