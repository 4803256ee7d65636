/*
 * Callbacks mirroring Activity lifecycle steps plus onActivityResult, each receiving the Activity
 * concerned, so components can follow their host Activity.
 */
package com.lanrato.riversdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;

public interface ActivityLifecycleListener {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);
}
