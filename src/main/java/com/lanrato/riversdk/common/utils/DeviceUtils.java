/*
 * Classifies the device as a phone or a tablet from the screen-size bits of the current
 * configuration.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /** A phone is a device whose screen is smaller than "large" (tablets are large or bigger). */
    public static boolean isPhone(Context context) {
        // The mask keeps only the size bits. SMALL and NORMAL fall below LARGE, XLARGE counts as a
        // tablet, and UNDEFINED (0) counts as a phone.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
