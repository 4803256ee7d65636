/*
 * Keeps the store keys set at init in statics and turns them into a fresh PlatformAppConfig each
 * time a platform's config is asked for. PlatformConfig is the empty base type that the auth
 * handlers accept.
 */
package com.lanrato.riversdk.component.core.model;

/**
 * Store and social platforms, and their per-platform config.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY, ONESTORE, FACEBOOK
    }

    public static class PlatformConfig {
    }

    public static class PlatformAppConfig extends PlatformConfig {
        private final String appKey;
        private final String appSecret;
        /**
         * The constructor leaves debug false. The field is public, so callers can switch it after
         * creating the config.
         */
        public boolean debug;

        public PlatformAppConfig(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        @Override
        public String toString() {
            // appSecret is left out of toString, so printing a config does not show it.
            return "PlatformAppConfig{appKey=" + appKey + ", debug=" + debug + "}";
        }
    }

    /**
     * These keys are process-wide and stay null until the setters run, so a config built before
     * then carries null keys.
     */
    private static String oneStoreAppId;
    private static String oneStoreApiKey;
    private static String googleApiKey;

    public static void setOneStoreKeys(String appId, String apiKey) {
        oneStoreAppId = appId;
        oneStoreApiKey = apiKey;
    }

    public static void setGoogleApiKey(String apiKey) {
        googleApiKey = apiKey;
    }

    /**
     * The store's keys as last set: ONESTORE (app id, api key), GOOGLEPLAY (api key, null);
     * null for other platforms.
     */
    public static PlatformConfig getPlatformConfig(Platform platform) {
        // A null platform makes the switch throw NullPointerException. FACEBOOK falls through to
        // the default and gets null.
        switch (platform) {
            case ONESTORE:
                // A new object is built on each call, so a config fetched earlier keeps the old
                // keys after the setter runs again.
                return new PlatformAppConfig(oneStoreAppId, oneStoreApiKey);
            case GOOGLEPLAY:
                return new PlatformAppConfig(googleApiKey, null);
            default:
                return null;
        }
    }
}
