/*
 * Stores push state under fixed keys in the preferences file named by PREFS_NAME, through
 * PrefsUtils. This covers the permission-prompt time and count, the FCM token, and the cached
 * notification JSON. The getters fall back to 0 or an empty string when a key has never been
 * written.
 */
package com.lanrato.riversdk.core.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PreferenceStore;

public class PushPreferences implements PreferenceStore {

	private static final String LOG_TAG = PushPreferences.class.getSimpleName();

	// SharePreferences存储文件名(用于存储FCM Token)
	protected static String PREFS_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";
	
	public void setLastPermissionDialogTime(Context context, long currentTime) {
		PrefsUtils.putLong(context, PREFS_NAME, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", currentTime);
	}
	
	/**
	 * Defaults to 0, so with no stored time, the current time minus this value exceeds any
	 * interval.
	 */
	public long getLastPermissionDialogTime(Context context) {
		return PrefsUtils.getLong(context, PREFS_NAME, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0L);
	}
	
	public void setPermissionDialogCount(Context context, int count) {
		PrefsUtils.putInt(context, PREFS_NAME, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", count);
	}
	
	/**
	 * Defaults to 0, which GameLaunchHandler.checkPermissionStatus treats as a first prompt due
	 * immediately.
	 */
	public int getPermissionDialogCount(Context context) {
		return PrefsUtils.getInt(context, PREFS_NAME, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
	}
	
	// 保存FCMToken
	public void setFcmToken(Context context, String newToken) {
        PrefsUtils.putString(context, PREFS_NAME, "PREF_FCM_TOKEN", newToken);
    }

	public String getFcmToken(Context context) {
		return PrefsUtils.getString(context, PREFS_NAME, "PREF_FCM_TOKEN", "");
	}

	public void setNotificationData(Context context, String json) {
		PrefsUtils.putString(context, PREFS_NAME, "PREF_NOTIFICATION_DATA", json);
	}

	/**
	 * The empty default matches the value processBundle writes after delivery, so "never stored"
	 * and "already delivered" look the same to reportServerCode.
	 */
	public String getNotificationData(Context context) {
		return PrefsUtils.getString(context, PREFS_NAME, "PREF_NOTIFICATION_DATA", "");
	}
	
	@Override
    public void putBoolean(Context context, String key, boolean value) {

    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defValue) {
        return false;
    }

    @Override
    public void putString(Context context, String key, String value) {

    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return null;
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return 0;
    }

	@Override
    public void putInt(Context context, String key, int value) {

    }

	@Override
    public void putBundle(Context context, Bundle bundleExtra) {

    }
}
