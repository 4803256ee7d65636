/*
 * Turns bytes into standard Base64 text with Android's Base64, using NO_WRAP so no line breaks are
 * added.
 */
package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

public class BytesEncoder {

    /** Base64, on one line. */
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
