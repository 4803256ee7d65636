/*
 * Picks the language tag the SDK reports by mapping a language and country through SDKLanguage,
 * and falls back to "en-US" when no mapping exists. applyLanguage takes its source in this order:
 * a non-zero language id already stored in UserSession, then the LANGUAGE game config value, then
 * the device locale. The first two sources also update the activity's Configuration through
 * ConfigurationUtils. Every branch ends in setAppLanguage, which stores the resolved tag in
 * UserSession. registerErrorMessages puts Chinese texts for three global error codes into the
 * shared MessageTable.
 */
package com.lanrato.riversdk.global.support;

import android.app.Activity;
import android.content.res.Configuration;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.LocaleUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.MessageTable;
import com.lanrato.riversdk.core.model.SDKConfigManager;
import com.lanrato.riversdk.core.model.UserSession;
import com.lanrato.riversdk.core.util.ConfigurationUtils;
import com.lanrato.riversdk.global.constant.GlobalErrorCodes;
import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

public class LanguageUtils {
    public final static String TAG = "GlobalSDKUtils";

    /**
     * Maps the device locale without touching UserSession, so an unmapped device locale yields the
     * default tag.
     */
    public static String getCurrentLanguage() {
        String app_language;

        SDKLanguage language = SDKLanguage.fromLanguage(LocaleUtils.getLanguage(), LocaleUtils.getCountry());
        if (language == null) {
            app_language = getDefaultLanguage();
        } else {
            app_language = language.getLanguage();
        }
        return app_language;
    }

    public static void applyLanguage(Activity mActivity) {
        // Zero means no language id has been stored yet, so the game config is consulted instead.
        int languageId = UserSession.getInstance().getLanguageId();
        if(languageId != 0) {
            Configuration configuration = ConfigurationUtils.updateLanguage(mActivity, languageId);
            Locale locale = configuration.locale;
            setAppLanguage(locale.getLanguage(), locale.getCountry());
        } else {
            String param = SDKConfigManager.getInstance().getGameConfig().getStringData("LANGUAGE");
            if(StringUtils.isNotEmpty(param)) {
                // A LANGUAGE value that is not numeric throws NumberFormatException out of this
                // method.
                int id = Integer.valueOf(param);
                // Storing the id means later calls take the first branch and skip the config
                // lookup.
                UserSession.getInstance().setLanguageId(id);
                Configuration configuration = ConfigurationUtils.updateLanguage(mActivity, id);
                Locale locale = configuration.locale;
                setAppLanguage(locale.getLanguage(), locale.getCountry());
            } else {
                // With neither an id nor a config value, the device locale decides, and the
                // activity's Configuration is left unchanged.
                setAppLanguage(LocaleUtils.getLanguage(), LocaleUtils.getCountry());
            }
        }
    }

    /**
     * Both branches store a tag, so UserSession always holds a language after this call; for
     * example, a pair with no SDKLanguage match stores "en-US".
     */
    public static void setAppLanguage(String language, String country) {
        String app_language;
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        SDKLanguage configLanguage = SDKLanguage.fromLanguage(language, country);
        if (configLanguage != null) {
            app_language = configLanguage.getLanguage();
            UserSession.getInstance().setLanguage(app_language);
        } else {
            app_language = getDefaultLanguage();
            UserSession.getInstance().setLanguage(app_language);
        }
    }

    public static String getDefaultLanguage() {
        return "en-US";
    }

    /**
     * Joins the raw device language and country with a dash, such as "zh" and "TW" giving "zh-TW",
     * without going through the SDKLanguage mapping.
     */
    public static String getLocaleString() {
        return LocaleUtils.getLanguage() + "-" + LocaleUtils.getCountry();
    }

    /**
     * Each put replaces any text already registered in the shared table for the same code.
     */
    public static void registerErrorMessages() {
        MessageTable.MESSAGES.put(GlobalErrorCodes.PACKAGE_NAME_ERROR, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        MessageTable.MESSAGES.put(GlobalErrorCodes.SIGNATURE_ERROR, "签名验证错误，请确保公钥正确，具体联系Example服务端技术同事");
        MessageTable.MESSAGES.put(GlobalErrorCodes.GOOGLE_SERVICE_ERROR, "请检查手机是否装有谷歌框架");
    }
}
