/*
 * Reads the language and country of the default locale at call time, so a later locale change is
 * seen.
 */
package com.lanrato.riversdk.common.utils;

import java.util.Locale;

public class LocaleUtils {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
