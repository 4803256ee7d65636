/*
 * Stores web cache metadata in the preference file named by storageName through PrefsUtils, each
 * value under a fixed key. The resource version is kept as an int, and the resource list and html
 * list as strings. DefaultResourceCache saves the version after each preload. Readers get 0 or an
 * empty string when nothing has been saved.
 */
package com.lanrato.riversdk.core.webveiew.storage;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PreferenceStore;

public class WebResourceDao implements PreferenceStore {
    public static final String TAG = "WebResourceDao";

    /**
     * Shared by every instance and all three keys, so they all read and write the same preference
     * file.
     */
    protected static String storageName = "RIVERSDK_WEB_STORAGE";

    public WebResourceDao() {
    }

    public void saveResourceVersion(Context context, int version) {
        PrefsUtils.put(context,storageName,"PREF_RESOURCE_VERSION",version);
    }

    /**
     * 0 doubles as the never-saved value, so a list with version 0 cannot be told apart from no
     * saved version.
     */
    public int getResourceVersion(Context context){
        return PrefsUtils.get(context,storageName,"PREF_RESOURCE_VERSION",0);
    }

    public void saveResourceList(Context context,String resourceList){
        PrefsUtils.put(context,storageName,"PREF_RESOURCE_LIST",resourceList);
    }

    public String getResourceList(Context context){
        return PrefsUtils.get(context,storageName,"PREF_RESOURCE_LIST","");
    }

    public void saveHtmlList(Context context,String htmlList){
        PrefsUtils.put(context,storageName,"PREF_HTML_LIST",htmlList);
    }

    public String getHtmlList(Context context){
        return PrefsUtils.get(context,storageName,"PREF_HTML_LIST","");
    }

    @Override
    public void putBoolean(Context context, String key, boolean value) {

    }

    @Override
    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return false;
    }

    @Override
    public void putString(Context context, String key, String value) {

    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return null;
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return 0;
    }

    @Override
    public void putInt(Context context, String key, int value) {

    }

    @Override
    public void putBundle(Context context, Bundle bundle) {

    }
}
