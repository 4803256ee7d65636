/*
 * Keeps the process-wide SDK configuration and device identity in one singleton. loadConfig reads
 * the config class, splits its entries by key prefix into the SDK and game maps, and records the
 * application context. getDevice, getDeviceInfo and getAppCode need that context, so loadConfig
 * must run before them. Other classes read the game map for keys such as SECRETKEY and the SDK map
 * for the publishing channel.
 */
package com.lanrato.riversdk.core.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.SDKConfigReader;
import com.lanrato.riversdk.common.utils.StringUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The config loaded from the config class: the SDK settings ("RiverSDK.*" keys) and the game
 * config (every other key: game, secret and platform keys), plus the device and locale.
 */
public class SDKConfigManager {
    public static final String TAG = "SDKConfigManager";

    private static final String PREFS_NAME = "RIVERSDK_LOGIN_SP_STORAGE";
    private static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";

    private static final SDKConfigManager INSTANCE = new SDKConfigManager();

    private Context appContext;
    /**
     * Both maps start empty, so before loadConfig the getters return a DataMap that answers null
     * for every key.
     */
    private DataMap sdkConfig = new DataMap(new HashMap<String, String>());
    private DataMap gameConfig = new DataMap(new HashMap<String, String>());
    private String locale;
    private String device;

    public static SDKConfigManager getInstance() {
        return INSTANCE;
    }

    public void loadConfig(Activity activity, String configClassName) {
        appContext = activity.getApplicationContext();
        Map<String, String> sdk = new HashMap<>();
        Map<String, String> game = new HashMap<>();
        for (Map.Entry<String, String> entry : SDKConfigReader.getConfig(configClassName).entrySet()) {
            (entry.getKey().startsWith("RiverSDK.") ? sdk : game).put(entry.getKey(), entry.getValue());
        }
        // A second load replaces both maps wholesale rather than merging them.
        sdkConfig = new DataMap(sdk);
        gameConfig = new DataMap(game);
        LogHelper.i(TAG, "loadConfig " + configClassName + ": " + sdk.size() + " sdk, " + game.size() + " game keys");
    }

    public DataMap getSdkConfig() {
        return sdkConfig;
    }

    public DataMap getGameConfig() {
        return gameConfig;
    }

    /** The locale tag, e.g. "en-US". */
    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * A stable id for this install: ANDROID_ID, or a random UUID when there is none, kept in the
     * preferences so it never changes.
     */
    public synchronized String getDevice() {
        // Looked up once per process; after that the cached field is returned without reading
        // preferences.
        if (device == null) {
            device = PrefsUtils.getString(appContext, PREFS_NAME, PREF_DEVICE_ID, "");
            if (StringUtils.isEmpty(device)) {
                device = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (StringUtils.isEmpty(device)) {
                    device = UUID.randomUUID().toString();
                }
                // Written only when the stored value was empty, so the first id found or generated
                // is the one kept from then on.
                PrefsUtils.putString(appContext, PREFS_NAME, PREF_DEVICE_ID, device);
            }
        }
        return device;
    }

    /** The device id with model, OS and locale. */
    public JSONObject getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("device_id", getDevice());
            info.put("model", Build.MODEL);
            info.put("brand", Build.BRAND);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            // org.json removes a key put with null, so "locale" is absent until setLocale has run.
            info.put("locale", locale);
        } catch (Exception e) {
        }
        return info;
    }

    /** The publishing channel (RiverSDK.PublishPlatform). */
    public String getChannelCode() {
        return sdkConfig.getStringData("RiverSDK.PublishPlatform");
    }

    /** The app's package name. */
    public String getAppCode() {
        return appContext.getPackageName();
    }
}
