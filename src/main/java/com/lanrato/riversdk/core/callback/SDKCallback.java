/*
 * Callback for results returned to the game; the result map holds string values only.
 */
package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * The game-facing result; statusCode 1 means success.
 */
public interface SDKCallback {

    void onResult(int statusCode, Map<String, String> result);
}
