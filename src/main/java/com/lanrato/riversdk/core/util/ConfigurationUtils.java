/*
 * Builds and applies an Android Configuration whose locale comes from an SDK language id.
 * updateLanguage calls createConfiguration and then pushes the result into the activity's
 * resources.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

public class ConfigurationUtils {

    /**
     * A copy of the activity's configuration with the locale of the SDK language id; an unknown
     * id gives en-US.
     */
    public static Configuration createConfiguration(Activity activity, int iso) {
        // An id with no SDKLanguage falls back to EN_US instead of failing.
        SDKLanguage language = SDKLanguage.fromId(iso);
        if (language == null) {
            language = SDKLanguage.EN_US;
        }
        // Copying the current configuration keeps all other settings and avoids mutating the live
        // object before it is applied.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.setLocale(new Locale(language.getLanguageCode(), language.getCountry()));
        return configuration;
    }

    /** Builds the configuration for the language id and applies it to the activity's resources. */
    @SuppressWarnings("deprecation")
    public static Configuration updateLanguage(Activity activity, int languageId) {
        Configuration configuration = createConfiguration(activity, languageId);
        Resources resources = activity.getResources();
        // Changes the resources of this activity only. Text already inflated is not redrawn by
        // this call.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return configuration;
    }
}
