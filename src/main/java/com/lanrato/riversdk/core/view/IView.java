/*
 * Base for SDK pages that live inside a host activity and receive that activity's lifecycle calls
 * through ActivityLifecycleListener.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Intent;

import com.lanrato.riversdk.core.lifecycle.ActivityLifecycleListener;

/**
 * A view or presenter hosted by an SDK activity, which forwards its lifecycle here.
 */
public abstract class IView implements ActivityLifecycleListener {

    private Activity activity;

    public IView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Does nothing by default. The host activity passes back presses only here, so back is ignored
     * unless a subclass overrides this.
     */
    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
        // Replaces the activity's intent so that later getIntent calls see the new extras rather
        // than the launch ones.
        activity.setIntent(intent);
    }
}
