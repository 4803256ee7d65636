/*
 * Declares a key-value preference store in which every read and write takes a Context and every
 * getter takes a default value; putBundle takes a whole Bundle at once.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

public interface PreferenceStore {

    void putBoolean(Context context, String key, boolean value);

    boolean getBoolean(Context context, String key, boolean defValue);

    void putString(Context context, String key, String value);

    String getString(Context context, String key, String defValue);

    int getInt(Context context, String key, int defValue);

    void putInt(Context context, String key, int value);

    void putBundle(Context context, Bundle bundle);
}
