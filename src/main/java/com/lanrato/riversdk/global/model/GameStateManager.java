/*
 * Holds the most recently resumed activity in a single shared slot that clear() empties.
 */
package com.lanrato.riversdk.global.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the game activity last resumed; cleared when the game activity is destroyed.
 */
public class GameStateManager {

    private static final GameStateManager INSTANCE = new GameStateManager();
    /**
     * A weak reference, so this slot does not keep a finished activity in memory; it may read as
     * null once the activity is collected.
     */
    private WeakReference<Activity> currentActivity;

    public static GameStateManager getInstance() {
        return INSTANCE;
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void clear() {
        currentActivity = null;
    }
}
