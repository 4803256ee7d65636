/*
 * Static key/value table that the SDK reads as its config at run time.
 */
package com.lanrato.riversdk.core.config;

/**
 * The game's SDK config, loaded by class name (SDKConfigReader). Keys starting with "RiverSDK."
 * are SDK settings, the others game and platform keys. Each row: {key, value}.
 */
public class SDKConfig {

    /**
     * Both keys and values are strings; numeric settings such as PRODUCTID and USER_MODE are kept
     * as text. Keys the code reads, such as GOOGLE_API_KEY, FACEBOOK_APP_ID and
     * RiverSDK.PublishPlatform, have to match these spellings exactly.
     */
    public static final String[][] CONFIG = {
            {"PTCODE", "global"},
            {"PRODUCTID", "1001"},
            {"GAMECODE", "kog"},
            {"SECRETKEY", "kog-secret-7f3a9c"},
            {"USER_MODE", "1"},
            // An SDKLanguage id; empty follows the device locale.
            {"LANGUAGE", ""},
            {"FACEBOOK_APP_ID", "100200300400500"},
            {"LINE_CHANNEL_ID", "1650000000"},
            {"NAVER_CLIENT_ID", "kogNaverClientId"},
            {"NAVER_CLIENT_SECRET", "kogNaverSecret"},
            {"NAVER_CLIENT_NAME", "KOG"},
            {"GOOGLE_SERVER_CLIENT_ID", "1001-kog.apps.googleusercontent.com"},
            {"TWITTER_KEY", "kogTwitterKey"},
            {"TWITTER_SECRET", "kogTwitterSecret"},
            {"ONESTORE_APPID", "OA00700001"},
            {"ONESTORE_API_KEY", "kogOneStoreApiKey"},
            {"GOOGLE_API_KEY", "kogGooglePlayPublicKey"},
            {"RiverSDK.SLD", "gamehost"},
            {"RiverSDK.PublishPlatform", "googleplay"},
            {"RiverSDK.Store", "googlePlay"},
            {"RiverSDK.ShowFloatView", "true"},
    };
}
