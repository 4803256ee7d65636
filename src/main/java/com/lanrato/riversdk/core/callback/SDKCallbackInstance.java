/*
 * Process-wide registry of the game's callbacks, one slot per SDKCallbackType. Code that starts an
 * action stores the callback, and the code that finishes it reads the slot back and casts it. Both
 * methods are synchronized on the single instance, so a set on one thread is seen by a get on
 * another.
 */
package com.lanrato.riversdk.core.callback;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds one registered callback per type; a later set replaces the earlier one.
 */
public class SDKCallbackInstance {

    public enum SDKCallbackType {
        LOGIN, LOGOUT, BIND, UNBIND, SWITCH, PURCHASE, SHARE, WEBVIEW
    }

    private static final SDKCallbackInstance INSTANCE = new SDKCallbackInstance();

    /**
     * Values are stored as Object, so whoever reads a slot has to cast it to the type that was put
     * there.
     */
    private final Map<SDKCallbackType, Object> callbacks = new EnumMap<>(SDKCallbackType.class);

    public static SDKCallbackInstance getInstance() {
        return INSTANCE;
    }

    /** cb is an SDKCallback or a ShowViewCallback. */
    public synchronized void setCallback(SDKCallbackType type, Object cb) {
        callbacks.put(type, cb);
    }

    /** null when nothing is registered for the type. */
    public synchronized Object getCallback(SDKCallbackType type) {
        return callbacks.get(type);
    }
}
